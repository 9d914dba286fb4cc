/*
 * A SwipeRefreshLayout that measures its height from its first RecyclerView child instead of the
 * incoming height. It also turns off the refreshing indicator whenever its window stops being
 * visible.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class WrapSwipeRefreshLayout extends SwipeRefreshLayout {
    private static final String TAG = "WrapSwipeRefreshLayout";
    public WrapSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WrapSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the lowest-index RecyclerView child, or null when there is none. Children of other
     * types are ignored.
     */
    private View ensureTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView){
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Both INVISIBLE and GONE stop the refresh animation.
        if (visibility != VISIBLE){
            setRefreshing(false);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View target = ensureTarget();
        if (target != null) {
            target.measure(widthMeasureSpec, heightMeasureSpec);
            // Keeps the parent's height mode but replaces the size with the child's measured
            // height. For example, AT_MOST 2000 with a child measuring 600 becomes AT_MOST 600.
            // Without a RecyclerView child, the incoming specs are used unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(target.getMeasuredHeight(),
                    MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
