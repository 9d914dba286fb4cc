/*
 * Turns a horizontal fling into a decaying stream of scroll offsets. onFling starts one shared
 * ValueAnimator from a velocity-derived value down to 0. Each frame reports the current value
 * through OnChangeScrollCall.changeScroll, and a run that finishes on its own reports scrollEnd. A
 * new touch-down cancels the running animation, and the cancel flag kept in the animator listener
 * stops scrollEnd for that run. A callback must be set before the first fling, since both
 * callbacks call it directly.
 */
package com.zalnerex.cwpmaker.waveview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.xh.common.listener.BaseGestureListener;

public class WaveViewGestureListener extends BaseGestureListener implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = WaveViewGestureListener.class.getSimpleName();
    private OnChangeScrollCall onChangeScrollCall;

    public void setOnChangeScrollCall(OnChangeScrollCall onChangeScrollCall) {
        this.onChangeScrollCall = onChangeScrollCall;
    }

    public interface OnChangeScrollCall {
        /**
         * 滚动
         *
         * @param scrollValue
         */
        void changeScroll(int scrollValue);

        /**
         * 滚动停止
         */
        void scrollEnd();
    }

    /**
     * One animator is reused for every fling, and the constructor attaches the interpolator and
     * listeners to it once.
     */
    private ValueAnimator valueAnimator = new ValueAnimator();

    private boolean enable = true;

    @Override
    public boolean onDown(MotionEvent e) {
        valueAnimator.cancel();
        return super.onDown(e);
    }

    public void cancel() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    public boolean isRunning() {
        return valueAnimator != null && valueAnimator.isRunning();
    }

    public WaveViewGestureListener() {
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(this);
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            // Set by a cancel, which Android follows with an end callback, and cleared after that
            // end so the next uncancelled run reports scrollEnd again.
            boolean isCancel;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isCancel) {
                    onChangeScrollCall.scrollEnd();
                }
                isCancel = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                isCancel = true;
            }
        });
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!enable) {
            return false;
        }
        // Duration and start value both scale with the X velocity: velocityX 2000 gives 500 ms and
        // a start of -20, so values run from -20 to 0. The sign is opposite to the fling
        // direction.
        long duration = (long) (Math.abs(velocityX) / 4f);
        valueAnimator.setDuration(duration);
        int start = -(int) (velocityX / 100f);
        valueAnimator.setIntValues(start, 0);
        valueAnimator.start();
        return false;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        int scrollV = (int) animation.getAnimatedValue();
        // Zero is the end value and carries no movement, so it is not forwarded.
        if (scrollV == 0) {
            return;
        }
        onChangeScrollCall.changeScroll(scrollV);
    }

    /**
     * When false, onFling ignores new flings, but an animation already running keeps going.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

}
