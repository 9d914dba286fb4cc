/*
 * Compound button inflated from view_preview_button with a text child and an icon child. A mode
 * attribute picks the icon at construction, setPreviewing shows exactly one of the two children,
 * setSelected reaches both children, and setEnabled reaches only the text child.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalnerex.cwpmaker.R;

public class PreviewButtonView extends FrameLayout {

    public PreviewButtonView(Context context) {
        // Passes null attrs, so the mode falls back to MODE_PREVIEW.
        this(context, null);

    }

    private static final int MODE_PREVIEW = 0;
    private static final int MODE_EDIT = 1;
    private static final int MODE_RERECORDING = 2;

    private View tvButton;
    private View ivButton;

    public PreviewButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_preview_button, this, true);
        tvButton = findViewById(R.id.tv_preview_button_view);
        ivButton = findViewById(R.id.iv_preview_button_view);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreviewButtonView);
        // Values other than 0, 1 and 2 leave the icon's background as the layout set it.
        int mode = typedArray.getInt(0, MODE_PREVIEW);

        if (mode == MODE_PREVIEW) {
            ivButton.setBackgroundResource(R.drawable.icon_preview_pause);
        } else if (mode == MODE_EDIT) {
            ivButton.setBackgroundResource(R.drawable.icon_edit_pause);
        }else if( mode == MODE_RERECORDING ){
            // Rerecording uses the preview icon and also paints the whole view with the
            // color_black_rerecord_complete color.
            ivButton.setBackgroundResource(R.drawable.icon_preview_pause);
            this.setBackgroundColor( context.getResources().getColor(R.color.color_black_rerecord_complete) );
        }
        typedArray.recycle();
    }

    public void setPreviewing(boolean previewing) {
        tvButton.setVisibility(previewing ? GONE : VISIBLE);
        ivButton.setVisibility(previewing ? VISIBLE : GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        tvButton.setSelected(selected);
        ivButton.setSelected(selected);
    }

    @Override
    public void setEnabled(boolean enabled){
        tvButton.setEnabled( enabled );
    }
}
