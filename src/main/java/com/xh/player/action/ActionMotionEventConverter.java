package com.xh.player.action;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.xh.player.action.base.BasePenAction;
import com.xh.player.model.MouseAction;

/**
 * Turns a recorded pen point back into the touch event that drew it.
 */
public class ActionMotionEventConverter {

    /**
     * DOWN and UP actions (board or PDF) give ACTION_DOWN / ACTION_UP, anything else ACTION_MOVE,
     * at the action's position and pressure. The caller recycles the event.
     */
    public static MotionEvent obtainMotionEvent(BasePenAction action) {
        int motionAction;
        MouseAction mouseAction = action.getAction();
        if (mouseAction == MouseAction.LBUTTONDOWN || mouseAction == MouseAction.PDF_PEN_DOWN) {
            motionAction = MotionEvent.ACTION_DOWN;
        } else if (mouseAction == MouseAction.LBUTTONUP || mouseAction == MouseAction.PDF_PEN_UP) {
            motionAction = MotionEvent.ACTION_UP;
        } else {
            motionAction = MotionEvent.ACTION_MOVE;
        }
        long now = SystemClock.uptimeMillis();
        float pressure = action.getPressure() > 0 ? action.getPressure() : 1f;
        return MotionEvent.obtain(now, now, motionAction, action.getAxisX(), action.getAxisY(), pressure,
                1f, 0, 1f, 1f, 0, 0);
    }
}
