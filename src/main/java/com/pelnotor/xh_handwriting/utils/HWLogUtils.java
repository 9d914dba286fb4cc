/*
 * Static wrappers that pass a tag and message to Android Log at info or error level.
 */
package com.pelnotor.xh_handwriting.utils;

import android.util.Log;

public class HWLogUtils {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
