/*
 * LinearLayout that calls an optional listener at the end of each measure pass, after its own size
 * is measured; since a view can be measured several times per layout, the callback can fire
 * repeatedly.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MeasureCallLinearLayout extends LinearLayout {
    public MeasureCallLinearLayout(Context context) {
        super(context);
    }

    public MeasureCallLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureCallLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so getMeasuredWidth and getMeasuredHeight already hold this
        // pass's values.
        if (null != measureListener) {
            measureListener.onMeasured();
        }
    }

    private IMeasureListener measureListener;

    public void setMeasureListener(IMeasureListener measureListener) {
        this.measureListener = measureListener;
    }

    public interface IMeasureListener {
        void onMeasured();
    }
}
