/*
 * Loads course-package settings from a properties file in Setting.PLAYING_PATH when the object is
 * constructed, keeping the courseware file name and the Url value. If the file cannot be read, the
 * error is logged and both values stay null. Width and height are fixed defaults with no setters.
 * The two section lists start empty and are handed out by reference, so callers fill them
 * directly.
 */
package com.zalnerex.cwpmaker.bean;

import android.util.Log;

import com.xh.common.constant.Setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CwpEntity {

    private static final String TAG="CWPEntity";
    /**
     * GBK is the charset the raw file-name bytes are finally decoded with.
     */
    private static final String FILE_ENCODING="gbk";
    /**
     * Properties.load(InputStream) reads bytes as ISO 8859-1, so this charset turns each char back
     * into exactly one original byte.
     */
    private static final String PROP_ENCODING="ISO8859-1";
    private static final String PACKAGE_NAME ="CourseWare100FenPackage.tmp";

    /**
     * 微课原稿名
     */
    private String mCourseWarecweFileName;
    private String mUrl;

    private int width = 1280;

    private int height = 1100;

    /**
     * Both section lists are returned as live references and are never copied, so changes made
     * through a getter show up here.
     */
    private List<SectionEntity> mTmpEntities = new ArrayList<>();

    private List<SectionEntity> mEntities = new ArrayList<>();

    public CwpEntity() {
        Properties properties = new Properties();
        // A missing or unreadable file ends up in the catch below, so the constructor never throws
        // and leaves the properties empty.
        try (FileInputStream in = new FileInputStream(
                new File(Setting.PLAYING_PATH, PACKAGE_NAME))) {
            properties.load(in);
        } catch (IOException e) {
            Log.e(TAG,e.getLocalizedMessage());
        }

        mCourseWarecweFileName = properties.getProperty("CourseWarecweFileName");

        if (mCourseWarecweFileName != null) {
            try {
                // Re-encoding as ISO 8859-1 recovers the file's raw bytes, and decoding those as
                // GBK yields the Chinese name the loader could not read.
                mCourseWarecweFileName = new String(mCourseWarecweFileName.getBytes(PROP_ENCODING),
                        FILE_ENCODING);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        mUrl = properties.getProperty("Url");

    }

    public String getCourseWarecweFileName() {
        return mCourseWarecweFileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<SectionEntity> getEntities() {
        return mEntities;
    }

    public List<SectionEntity> getTmpEntities() {
        return mTmpEntities;
    }

    /**
     * Only the exact value "local" counts; calling equals on the literal gives false instead of
     * throwing when Url is missing.
     */
    public boolean isLocal() {
        return "local".equals(mUrl);
    }



}
