package com.pelnotor.xh_handwriting;

/**
 * Debug switch of the handwriting views: when set, the drawables log their geometry.
 */
public class HandWritingViewHelper {
    public static boolean DEBUG = false;
}
