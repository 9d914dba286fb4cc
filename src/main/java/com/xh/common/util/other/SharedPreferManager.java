/*
 * Each call opens the named preference file in private mode and reads or writes one key. Writes go
 * through apply, so they return before the value reaches disk, but a read of the same file right
 * afterwards already sees the new value.
 */
package com.xh.common.util.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in named private preference files.
 */
public class SharedPreferManager {

    private SharedPreferManager() {
    }

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is missing; a key stored under another type throws
     * ClassCastException.
     */
    public static String get(Context context, String fileName, String key, String defValue) {
        return prefs(context, fileName).getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void put(Context context, String fileName, String key, String value) {
        prefs(context, fileName).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
        return prefs(context, fileName).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String fileName, String key, boolean value) {
        prefs(context, fileName).edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every key of the file.
     */
    public static void clear(Context context, String fileName) {
        prefs(context, fileName).edit().clear().apply();
    }
}
