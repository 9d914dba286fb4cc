package com.pelnotor.xh_handwriting.core.drawable;

public class Bezier {

    /**
     * The point at t on the line from "from" to "to": t 0 gives from, 1 gives to, 2 goes as far
     * again past to.
     */
    public static float getLineValue(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
