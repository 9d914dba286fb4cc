package com.xh.player.util;

import java.lang.reflect.Field;

/**
 * android.text.TextLine keeps its last few instances in a static cache, and each holds the text
 * (and so the views' spans) it last measured. Called when a screen is destroyed so that cache
 * does not keep the screen alive.
 */
public class ClearTextHoverCache {

    public static void clearTextHoverCache() {
        try {
            Class<?> textLine = Class.forName("android.text.TextLine");
            Field cached = textLine.getDeclaredField("sCached");
            cached.setAccessible(true);
            Object[] cache = (Object[]) cached.get(null);
            if (cache != null) {
                synchronized (cache) {
                    for (int i = 0; i < cache.length; i++) {
                        cache[i] = null;
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Not present on this Android version: nothing to clear
        }
    }
}
