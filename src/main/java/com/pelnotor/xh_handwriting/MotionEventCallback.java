package com.pelnotor.xh_handwriting;

import android.view.MotionEvent;

/**
 * Receives every touch event the handwriting view handled, so the caller can record it. A PDF
 * view hands it over in document coordinates.
 */
public interface MotionEventCallback {
    void onTouchEvent(MotionEvent event);
}
