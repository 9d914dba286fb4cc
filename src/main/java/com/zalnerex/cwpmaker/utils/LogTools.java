/*
 * Thin wrappers that send debug and error messages to Android Log under one fixed tag.
 */
package com.zalnerex.cwpmaker.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogTools {
    public static final String TAG = "LogTools";
    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
