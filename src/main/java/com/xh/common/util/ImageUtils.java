package com.xh.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.WindowManager;

import com.xh.common.constant.Config;
import com.xh.common.util.other.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: sizes, decoding, scaling and saving.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The full display size {width, height} in pixels, system bars included, as the immersive
     * screens use the whole display.
     */
    public static int[] getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return new int[]{point.x, point.y};
    }

    /**
     * Reads only the header: {width, height} of the image, {-1, -1} if it cannot be decoded.
     */
    public static int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes the image and scales it to exactly width x height. Null if it cannot be decoded.
     */
    public static Bitmap createNewBitmap(String path, int width, int height) {
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        if (scaled != src) {
            src.recycle();
        }
        return scaled;
    }

    /**
     * Writes the bitmap to path, replacing the file: JPEG for ".jpg"/".jpeg" names, PNG otherwise.
     * A null bitmap writes nothing.
     */
    public static boolean saveBmp(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        String lower = path.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes the file at path; null if it is missing or not an image.
     */
    public static Bitmap getLocalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * A new bitmap scaled to width x height, e.g. 640x360 to 320x180.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales the bitmap to width x height, keeping each side at least minSize: if the smaller side
     * would fall below minSize, both sides grow by the same factor until it reaches minSize. With
     * keepSmall set, a bitmap already no wider than width keeps its own size (only the minSize rule
     * applies), so it is not enlarged. FloatingPictureView sets keepSmall for stickers, the
     * pictures whose path contains "Maker".
     * For example, 1000x750 to 800x600 gives 800x600; 1000x50 to 800x40 with minSize 100 gives
     * 2000x100.
     */
    public static Bitmap scaleImgToMinSize(Bitmap bitmap, int width, int height, int minSize, boolean keepSmall) {
        float targetWidth = width;
        float targetHeight = height;
        if (keepSmall && bitmap.getWidth() <= width) {
            targetWidth = bitmap.getWidth();
            targetHeight = bitmap.getHeight();
        }
        float smaller = Math.min(targetWidth, targetHeight);
        if (smaller > 0 && smaller < minSize) {
            float grow = minSize / smaller;
            targetWidth *= grow;
            targetHeight *= grow;
        }
        int w = Math.max(1, Math.round(targetWidth));
        int h = Math.max(1, Math.round(targetHeight));
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Copies a section picture into Config.imageUsedDirPath (cleared at start and exit) so it can be
     * cropped without touching the original, and returns the copy's path, e.g.
     * ".../xh_image_cache/1700000000000_a.png". Null if the copy fails.
     */
    public static String copyImageFormData(String path) {
        if (FileUtils.invalidFile(path)) {
            return null;
        }
        String target = Config.imageUsedDirPath + File.separator + System.currentTimeMillis() + "_" + new File(path).getName();
        return FileUtils.copyFile(path, target) ? target : null;
    }
}
