/*
 * FrameLayout that measures itself at exactly its layout-param height when that height is a
 * positive pixel value. Otherwise it passes the parent's height spec through unchanged.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 布局参数中给定正数高度时，按该高度精确测量
 */
public class ContainerFrameLayout extends FrameLayout {

    public ContainerFrameLayout(@NonNull Context context) {
        super(context);
    }

    public ContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int height = lp.height;
        // MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 fail this test. A height of 300 becomes
        // EXACTLY 300 even when the parent offers only AT_MOST 200.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
