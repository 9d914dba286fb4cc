package com.xh.common.listener;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;

/**
 * Watches the media store for new screenshots and reports each one's file path once. Register it
 * on the images uri it was built with.
 */
public class ScreenshotContentObserver extends ContentObserver {

    /**
     * Only images added within this many seconds count as new.
     */
    private static final long MAX_AGE_SECONDS = 10;

    /**
     * Screenshot files and folders carry one of these in their path, e.g.
     * ".../Pictures/Screenshots/Screenshot_20240501-093015.png".
     */
    private static final String[] KEYWORDS = {"screenshot", "截屏"};

    private final Context context;
    private final Uri uri;
    private IScreenCaptureChange screenCaptureChange;
    private String lastPath;

    public interface IScreenCaptureChange {
        void onScreenCapture(String path);
    }

    public ScreenshotContentObserver(Context context, Handler handler, Uri uri) {
        super(handler);
        this.context = context;
        this.uri = uri;
    }

    public void setScreenCaptureChange(IScreenCaptureChange screenCaptureChange) {
        this.screenCaptureChange = screenCaptureChange;
    }

    /**
     * Looks at the newest image; a store change can fire several times for one screenshot, so a
     * path already reported is skipped.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (screenCaptureChange == null) {
            return;
        }
        String path = null;
        long dateAdded = 0;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
                dateAdded = cursor.getLong(1);
            }
        } finally {
            cursor.close();
        }
        if (path == null || path.equals(lastPath) || !isScreenshot(path)) {
            return;
        }
        if (System.currentTimeMillis() / 1000 - dateAdded > MAX_AGE_SECONDS || !new File(path).isFile()) {
            return;
        }
        lastPath = path;
        screenCaptureChange.onScreenCapture(path);
    }

    private static boolean isScreenshot(String path) {
        String lower = path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
