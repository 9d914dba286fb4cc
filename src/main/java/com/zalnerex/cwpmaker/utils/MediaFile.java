package com.zalnerex.cwpmaker.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Media types told by file extension.
 */
public class MediaFile {

    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "3gp", "3gpp", "3g2", "webm", "mkv", "ts", "avi", "mov", "flv", "wmv", "mpg", "mpeg"));

    /**
     * True when path ends in the extension of a video format ("a/b.MP4" is one); false for null.
     */
    public static boolean isVideoFileType(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        return VIDEO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
