/*
 * Caches one MotionEvent per pressure bucket, and keeps an action number for each event in static
 * maps keyed by the event's hash code.
 */
package com.zalnerex.cwpmaker.utils;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;

public class MotionEventPressureCache {
    private static SparseIntArray motionAction = new SparseIntArray();
    private static SparseArray<MotionEvent> motionEventSparseArray = new SparseArray<>();


    public static MotionEvent obtainMotionEvent(float pressure) {
        MotionEvent motionEvent;
        // Truncates pressure times 100, so 0.257 maps to 25, and later pressures in that bucket
        // reuse the event built with the first one.
        int index = (int) (pressure*100);
        motionEvent = motionEventSparseArray.get(index);
        if (motionEvent == null) {
            motionEvent = MotionEvent.obtain(
                    0L, 0L, 0, 0.0f, 0.0f, pressure, 0.0f,
                    0, 0.0f, 0.0f, 0, 0);
            motionEventSparseArray.put(index,motionEvent);
            putAction(motionEvent,0);
        }
        return motionEvent;
    }

    public static void putAction(MotionEvent motionEvent, int action) {
        motionAction.put(motionEvent.hashCode(),action);
    }

    public static int getAction(MotionEvent motionEvent) {
        // An event never passed to putAction reads as 0.
        return motionAction.get(motionEvent.hashCode());
    }

}
