/*
 * An AppCompatImageView that requests a new layout each time its selected state is set. This lets
 * the view and its parents re-measure when the drawable for the new state has a different size.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class WrapSelectorImageView extends AppCompatImageView {
    public WrapSelectorImageView(Context context) {
        super(context);
    }

    public WrapSelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapSelectorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        requestLayout();
    }
}
