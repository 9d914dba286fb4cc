package com.xh.common.util;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. MakerApplication calls
 * init first thing in onCreate; getContext returns null before that.
 */
public class Utils {

    private static Context sContext;

    private Utils() {
    }

    /**
     * Keeps the application context, so an activity passed here is not leaked.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
