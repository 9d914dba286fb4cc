package com.velrotro.httpclient;

import android.content.Context;

/**
 * Looks resources up by name, so this library needs no R class.
 */
public class LoadRes {

    /**
     * Returns 0 when the app has no string of that name.
     */
    public static int string(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
