package com.zalnerex.cwpcommonlibrary.utils;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.IOException;

/**
 * Size of a video file, as its container reports it (before any rotation).
 */
public class VideoUtils {

    private static final String TAG = "VideoUtils";

    /**
     * Width in pixels, 0 when the file cannot be read.
     */
    public static int getWidth(String path) {
        return readInt(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    /**
     * Height in pixels, 0 when the file cannot be read.
     */
    public static int getHeight(String path) {
        return readInt(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    private static int readInt(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(key);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot read " + path, e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
