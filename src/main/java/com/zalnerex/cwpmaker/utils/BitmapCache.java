package com.zalnerex.cwpmaker.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the pictures AsyncBitmapLoader has decoded, keyed by path and size, limited to
 * an eighth of the heap. It is made on the first put; the Maker empties it when it closes.
 */
public class BitmapCache {

    private static LruCache<String, Bitmap> sBitmapCache;

    /**
     * The cache, or null while nothing has been cached.
     */
    public static synchronized LruCache<String, Bitmap> getBitmapCache() {
        return sBitmapCache;
    }

    static synchronized Bitmap get(String key) {
        return sBitmapCache == null ? null : sBitmapCache.get(key);
    }

    static synchronized void put(String key, Bitmap bitmap) {
        if (sBitmapCache == null) {
            int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            sBitmapCache = new LruCache<String, Bitmap>(maxKb) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };
        }
        sBitmapCache.put(key, bitmap);
    }
}
