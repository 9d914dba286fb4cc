/*
 * Touch listener that swallows an entire press whose DOWN comes less than 500 ms after the last
 * accepted UP. Returning true consumes the events, so rapid repeat taps do not reach the view's
 * own click handling.
 */
package com.zalnerex.cwpmaker.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 设置控件的重复点击事件 间隔
 */
public class DelayContinuousTouchListener implements View.OnTouchListener {
    private static final int DELAY_TIME = 500;
    private long lastClickTime = 0;
    private final String TAG = "DelayContinuousTouchListener";
    private boolean interceptClick = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        long clickTime = System.currentTimeMillis();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The decision made on DOWN is returned for every later event of the same gesture.
                // With an accepted UP at 1000 ms, a DOWN at 1400 is blocked and lastClickTime
                // stays 1000, so a DOWN at 1600 passes. The very first press passes because
                // lastClickTime starts at 0.
                interceptClick = clickTime - lastClickTime < DELAY_TIME;
                break;
            case MotionEvent.ACTION_UP:
                if (!interceptClick) {
                    lastClickTime = clickTime;
                }
                break;
            default:
                break;
        }
        return interceptClick;
    }
}
