package com.xh.common.listener;

import android.view.GestureDetector;

/**
 * Base for gesture listeners: every callback keeps SimpleOnGestureListener's default (nothing
 * consumed), so subclasses override only the gestures they handle.
 */
public class BaseGestureListener extends GestureDetector.SimpleOnGestureListener {
}
