/*
 * Rounds a bitmap's corners by 4 dp, converted to pixels once when the transform is built. Glide
 * uses equals, hashCode and the disk cache key to tell transforms apart, and all three come from
 * the class id string and that pixel radius, so transforms with equal radius share one cache
 * entry.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation rounding a picture's corners with a 4 dp radius.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.zalnerex.cwpmaker.widget.GlideRoundTransform";

    private final int radius;

    public GlideRoundTransform(Context context) {
        // Rounds to whole pixels: at density 2.75, 4 × 2.75 = 11.0 gives 11.
        radius = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Only the radius shapes the result; outWidth and outHeight are not read.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
