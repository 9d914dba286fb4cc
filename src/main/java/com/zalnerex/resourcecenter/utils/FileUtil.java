package com.zalnerex.resourcecenter.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xh.common.util.Utils;

import java.io.File;

/**
 * File helpers of the resource center.
 */
public class FileUtil {

    private static final String DOWNLOAD_DIR = "download";

    /**
     * Folder for downloaded resources, created if missing, always ending in a separator so a file
     * name can be appended directly. It lies in the app's external files dir, or in its internal
     * files dir when no external storage is mounted.
     */
    public static String getDownLoadPath() {
        Context context = Utils.getContext();
        File dir = context.getExternalFilesDir(DOWNLOAD_DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), DOWNLOAD_DIR);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The last segment of a path or URL, with its extension: "http://h/res/a.zip" gives "a.zip".
     */
    public static String getFileNameWithExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
        return path.substring(index + 1);
    }

    /**
     * True only for a non-empty path naming an existing directory.
     */
    public static boolean isFolderExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    /**
     * Absolute path of the first file directly in dir whose name ends with suffix (e.g. ".tcwe"),
     * or null if there is none.
     */
    public static String findFileInDir(String dir, String suffix) {
        if (!isFolderExist(dir)) {
            return null;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffix)) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
