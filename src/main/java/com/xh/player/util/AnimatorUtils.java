/*
 * Fades a view in or out with its ViewPropertyAnimator and counts the fades in progress, so
 * isInAnimation stays true until every started fade has ended or been cancelled. Each new fade
 * first cancels the view's current animation, ending the earlier fade through its cancel callback.
 */
package com.xh.player.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Fades views in and out, and tells whether a fade is still running.
 */
public class AnimatorUtils {

    /**
     * Fades started but not yet finished; each fade adds one and its finish subtracts one.
     */
    private int running;

    public interface OnAnimateFinishCallback {
        void onFinish();
    }

    public boolean isInAnimation() {
        return running > 0;
    }

    /**
     * Shows the view and fades it from transparent to opaque.
     */
    public void animateFadeIn(View view, long duration, OnAnimateFinishCallback callback) {
        // Alpha is zeroed before the view is made visible, so it does not show at its old opacity
        // first.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        fade(view, 1f, duration, callback, View.VISIBLE);
    }

    /**
     * Fades the view out, then hides it (GONE).
     */
    public void animateFadeOut(View view, long duration, OnAnimateFinishCallback callback) {
        fade(view, 0f, duration, callback, View.GONE);
    }

    private void fade(View view, float alpha, long duration, OnAnimateFinishCallback callback, int endVisibility) {
        running++;
        view.animate().cancel();
        view.animate().alpha(alpha).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            private boolean done;

            @Override
            public void onAnimationCancel(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(endVisibility);
                finish();
            }

            private void finish() {
                if (done) {
                    return;
                }
                done = true;
                // Detaching the listener and the done flag stop a cancel followed by an end from
                // counting down or calling back twice.
                view.animate().setListener(null);
                running--;
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }).start();
    }
}
