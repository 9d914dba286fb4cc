package com.pelnotor.xh_handwriting.utils;

public class HandWritingCacheUtils {

    /**
     * Rounds half up to the given number of decimals: (12.345f, 1) gives 12.3.
     */
    public static float keepDecimalPoint(float value, int decimals) {
        final float factor = (float) Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }
}
