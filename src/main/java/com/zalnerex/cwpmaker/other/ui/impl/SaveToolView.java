/*
 * Drives a collapsible tool strip. The toggle view's selected state records whether the strip is
 * expanded, and each click on it animates the container's layout width between 0 and a full width
 * measured once at construction and kept as the container's tag. A ValueAnimator writes each
 * animated width into the layout params, and when the animation ends updateLayout sets the width
 * to the final value implied by the selected state. show, hide and showComplete re-post themselves
 * to the root view when called off the main thread. hide collapses the strip before setting the
 * root GONE.
 */
package com.zalnerex.cwpmaker.other.ui.impl;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.xh.common.base.BaseAnimatorListener;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.other.ui.ISaveToolView;
import com.zalnerex.cwpmaker.utils.ViewUtil;

public class SaveToolView extends BaseAnimatorListener implements ISaveToolView, View.OnClickListener, ValueAnimator.AnimatorUpdateListener {

    private SaveToolViewHolder viewHolder = new SaveToolViewHolder();
    private ValueAnimator animator = new ValueAnimator();
    /**
     * Gates only user clicks in onClick; closeTools, showComplete and hide still toggle the strip
     * while this is false.
     */
    private boolean clickEnable = true;
    /**
     * Kept as fields so every off-thread show or hide posts the same runnable instance.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * The toggle starts selected, so the strip begins expanded and updateLayout below gives it its
     * full measured width.
     */
    SaveToolView(ViewGroup viewRoot) {
        this.viewHolder.viewRoot = viewRoot;
        this.viewHolder.toggleToolView = viewRoot.findViewById(R.id.img_toggle_expand_tool);
        this.viewHolder.toggleToolView.setSelected(true);
        this.viewHolder.toggleToolView.setOnClickListener(this);
        this.viewHolder.containerTools = viewRoot.findViewById(R.id.layout_save_tools);
        this.animator.addListener(this);
        this.animator.addUpdateListener(this);

        // Measuring before layout gives the full width even while the container is laid out at 0;
        // it is stored as an Integer tag and read back by cast in expandToolLayout and
        // updateLayout.
        ViewUtil.measureView(this.viewHolder.containerTools);
        this.viewHolder.containerTools.setTag(this.viewHolder.containerTools.getMeasuredWidth());
        this.updateLayout();
    }

    @Override
    public void onClick(View v) {
        if (!this.clickEnable) {
            return;
        }

        switch (v.getId()) {
            case R.id.img_toggle_expand_tool:
                this.toggleToolVisible();
                break;

            default:
                break;
        }
    }

    private void toggleToolVisible() {
        if (!ViewUtil.checkMainThread()) {
            // Re-posts to the root view so the selected state and the animator are always changed
            // on the main thread.
            this.viewHolder.viewRoot.post(() -> toggleToolVisible());
            return;
        }

        // The selected state is flipped before the animation starts, so onAnimationEnd already
        // reads the new target state.
        boolean selected = this.viewHolder.toggleToolView.isSelected();
        this.viewHolder.toggleToolView.setSelected(!selected);
        if (!selected) {
            this.expandToolLayout();
        } else {
            this.closeToolLayout();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = this.viewHolder.containerTools.getLayoutParams();
        // The animator is only given int values through setIntValues, so the animated value casts
        // to int.
        layoutParams.width = (int) animation.getAnimatedValue();
        this.viewHolder.containerTools.setLayoutParams(layoutParams);
    }

    @Override
    protected void onAnimationEnd() {
        // Sets the width that matches the selected state once the animation ends, whatever the
        // last animated frame was.
        this.updateLayout();
    }

    private void updateLayout() {
        ViewGroup.LayoutParams layoutParams = this.viewHolder.containerTools.getLayoutParams();
        // Example: with a tag of 240, a selected toggle gives width 240 and an unselected one
        // gives 0.
        layoutParams.width = this.viewHolder.toggleToolView.isSelected() ? (int) this.viewHolder.containerTools.getTag() : 0;
        this.viewHolder.containerTools.setLayoutParams(layoutParams);
    }

    @Override
    public void closeTools() {
        // Only acts while expanded, so calling closeTools on a collapsed strip does not expand it.
        if (!this.viewHolder.toggleToolView.isSelected()) {
            return;
        }
        this.toggleToolVisible();
    }

    private void closeToolLayout() {
        int measuredWidth = this.viewHolder.containerTools.getWidth();
        // A width of 0 already matches the collapsed state, so no animation runs and
        // onAnimationEnd is not reached.
        if (measuredWidth == 0) {
            return;
        }
        this.startAnimator(measuredWidth, 0);
    }

    private void startAnimator(int from, int to) {
        this.animator.setIntValues(from, to);
        // Each expand or collapse takes 200 ms.
        this.animator.setDuration(200);
        this.animator.start();
    }

    private void expandToolLayout() {
        // Expansion always starts from 0, not from the current width.
        this.startAnimator(0, (int) this.viewHolder.containerTools.getTag());
    }

    private boolean checkMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void show() {
        if (!this.checkMainThread()) {
            this.viewHolder.viewRoot.post(this.showRunnable);
            return;
        }
        this.viewHolder.viewRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void showComplete() {
        if (!this.checkMainThread()) {
            this.viewHolder.viewRoot.post(new Runnable() {
                @Override
                public void run() {
                    showComplete();
                }
            });
            return;
        }
        this.show();
        // Toggles without checking the current state, so an expanded strip collapses here and a
        // collapsed one expands.
        this.toggleToolVisible();
    }

    @Override
    public void hide() {
        if (!this.checkMainThread()) {
            this.viewHolder.viewRoot.post(this.hideRunnable);
            return;
        }
        // The strip is collapsed first, leaving the toggle unselected for the next show; its
        // collapse animation starts just before the root becomes GONE.
        this.closeTools();
        this.viewHolder.viewRoot.setVisibility(View.GONE);
    }

    @Override
    public void setEnable(boolean flag) {
        this.clickEnable = flag;
    }

    private static class SaveToolViewHolder {
        private View viewRoot;
        private View toggleToolView;
        private View containerTools;
    }

    public interface CloseSaveToolViewCall {
        void closeSaveTool();
    }

}
