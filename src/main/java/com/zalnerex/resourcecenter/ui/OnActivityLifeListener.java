/*
 * Callback that receives an Activity with a stage code from 1 to 8; the constants below name each
 * code.
 */
package com.zalnerex.resourcecenter.ui;

import android.app.Activity;

/**
 * 生命周期监听器
 */
public interface OnActivityLifeListener {

    int ON_CREATE = 1;
    int ON_START = 2;
    int ON_RESTART = 3;
    int ON_RESUME = 4;
    int ON_PAUSE = 5;
    int ON_STOP = 6;
    int ON_DESTROY = 7;
    int ON_MY_DESTROY = 8;

    void onLifeCall(Activity activity, int lifeStage);
}
