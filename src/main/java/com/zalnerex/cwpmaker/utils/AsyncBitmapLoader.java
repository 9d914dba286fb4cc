package com.zalnerex.cwpmaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Decodes local pictures for list items off the UI thread, scaled down to about the size asked
 * for, and keeps them in BitmapCache.
 */
public class AsyncBitmapLoader {

    /**
     * Returns the cached picture at once when there is one. Otherwise returns null, decodes path
     * in the background and then, on the UI thread, calls back with the picture if imageView still
     * shows path (a recycled list row may have moved on to another picture). Nothing is called
     * back when the file cannot be decoded.
     */
    public Bitmap loadBitmap(final ImageView imageView, final String path, final int reqWidth, final int reqHeight,
                             Context context, final ImageCallBack callBack) {
        final String key = path + "@" + reqWidth + "x" + reqHeight;
        imageView.setTag(key);
        Bitmap cached = BitmapCache.get(key);
        if (cached != null) {
            return cached;
        }
        final Handler handler = new Handler(context.getMainLooper());
        ExecutorServiceUtils.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, reqWidth, reqHeight);
                if (bitmap == null) {
                    return;
                }
                BitmapCache.put(key, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(imageView.getTag()) && callBack != null) {
                            callBack.imageLoad(imageView, bitmap);
                        }
                    }
                });
            }
        });
        return null;
    }

    /**
     * Halves the size while both sides stay at least the size asked for.
     */
    private static Bitmap decode(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public interface ImageCallBack {
        void imageLoad(ImageView imageView, Bitmap bitmap);
    }
}
