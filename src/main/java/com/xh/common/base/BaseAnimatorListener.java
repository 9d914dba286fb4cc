package com.xh.common.base;

import android.animation.Animator;

/**
 * Animator listener with empty callbacks. The end of an animation (after a cancel too) is passed
 * on to onAnimationEnd(), which subclasses such as SaveToolView override.
 */
public abstract class BaseAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onAnimationEnd();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    protected void onAnimationEnd() {
    }
}
