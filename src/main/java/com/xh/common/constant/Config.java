/*
 * Holds process-wide constants and mutable static state for the maker: intent and bundle keys,
 * directory and file names, and per-session ids and paths that other code reads and writes
 * directly. cleanUsInfo resets most of the session fields between uses, and the storage paths are
 * derived from external storage once, when the class loads.
 */
package com.xh.common.constant;

import android.os.Environment;

import java.io.File;

public class Config {

    public static String System_Interfaces_Auth_Key_Code = "";

    //压缩文件目录名称
    public static final String IMAGES_ZIP = "IMAGES_ZIP";

    public static final String ANDROID_AMR = "android_make";

    //是否使用已解压图片
    public static String imagesUnzip;
    public static int System_Interfaces_Cache_Flag;

    /**
     * Ends with the platform separator, so a file name can be appended directly.
     */
    public static final String IMAGES_ZIP_NAME = "images_unzip" + File.separator;

    public static final String COMPILE_XH_HAND_WRITE = "compile_xh_hand_write";

    /**
     * 手写插件编译后页面大小监听变量
     */
    public static boolean hasCompileXhHandwrite;

    public static String imageCacheDirPath = "";

    public static final String UNIQUE = "unique";

    public static String unique;

    /**
     * Evaluated once when the class loads. For example, VIDEO_CACHE_DIR_PATH becomes "<external
     * storage>/zalnerex/xh_video_cache".
     */
    private static final String XH_DIR_ROOT = Environment.getExternalStorageDirectory() + File.separator + "zalnerex"
            + File.separator;

    public static final String VIDEO_CACHE_DIR_PATH = XH_DIR_ROOT + "xh_video_cache";

    /**
     * Unlike VIDEO_CACHE_DIR_PATH this is not final, so the default can be replaced at runtime.
     */
    public static String imageUsedDirPath = XH_DIR_ROOT + "xh_image_cache";

    /**
     * Each of these three keys ends with a space that belongs to the value, so prefix matches must
     * include it; the first and third equal the same-named keys in Setting.
     */
    public static final String KEY_NEW_LAYER = "NewLayer ";
    public static final String KEY_STANDARD_PICTURE = "StandardPicture ";
    public static final String KEY_OBJECT_NAME = "ObjectName ";
    public static final String DIR_STANDARD_PICTURE = "StandardPicture";
    public static final String OBJECT_FILE = "ObjectFile";
    /**
     * Java charset names are case-insensitive, so this and Setting.FILE_ENCODING name the same
     * charset.
     */
    public static final String FILE_ENCODING = "gbk";

    /**
     * 音频存放目录
     */
    public static final String VOICE_ROOT = "VoiceFile";

    /**
     * 录屏存放目录
     */
    public static final String ACTION_FILE_ROOT = "VideoRecordFile";

    /**
     * 临时文件存放目录
     */
    public static final String TEMP_FILE_ROOT = "temp_file_root";

    public static final String TIME = "time";

    /**
     * 视频路径
     */
    public static final String VIDEO_PATH = "video_path";

    public static final String COURSEWARE_PATH = "courseware_path";

    public static final String CWP = "CWP";

    public static final String IMAGE = "IMAGE";

    /**
     * PPT
     */
    public static final String PPT = "PPT";

    public static final String NONE = "NONE";

    /**
     * Most session fields below start as empty strings; path starts null.
     */
    public static String coursewareType = "";
    public static String bggName = "";
    public static String hoId = "";
    public static String hwHoId = "";
    public static String usId = "";
    public static String trId = "";
    public static String sourceTrId = "";
    public static String url = "";
    public static String path;
    public static String packagename_v = "";

    public static final String COURSEWARE_RECEIVER_ACTION = "upload_broadcast_receiver";
    public static final String COURSEWARE_STICKY_BROADCAST = "courseware_sticky_broadcast";
    public static final String COURSEWARE_EXTRA_VIDEO = "extra_video";
    public static final String COURSEWARE_EXTRA_DATA = "course_extra_data";
    public static final String COURSEWARE_TYPE = "courseware_type";
    public static String uploadBroadcastReceiverStr;

    public static final String PACKAGE_NAME = "package_name";
    public static final String PATH = "path";
    public static final String COURSERWARE_DIR = "courseWare";

    /**
     * 布点对应的眼动后台 IP
     */
    public static String lykServerIp;
    public static String classRoomId;

    public static final String COURSE = "COURSE";
    public static final String TIME_MILLISECONDS = "time_milliseconds";
    public static final String SOURCE_TRID = "source_trid";
    public static final String HW_HO_ID = "hw_ho_id";
    public static final String IS_HOMEWORK = "is_homework";
    public static final String SEME_ID = "seme_id";
    public static final String CLASS_ID = "class_id";
    /**
     * Holds two names separated by a comma, not a single name.
     */
    public static final String PENSEC = "sec_e-pen,wacom_pen";
    public static final String SCREEN_CAPTURE_SYNC_LOCK = "screen_capture_sync_lock";

    public static int mFloatImageMaxWidth;

    /**
     * 是否为作业
     */
    public static boolean isHomeWork;

    public static String semeId;

    /**
     * 应用仓库编号
     */
    public static String app_tea_code;
    /**
     * 应用仓库版本名称
     */
    public static String app_tea_version_name;

    public static int classId = 0;
    public static String userId;

    /**
     * Resets the per-user session fields: ids, names, url and unique go back to empty strings,
     * isHomeWork to false, and path to null, so readers of path need a null check. coursewareType,
     * classId, userId, classRoomId and lykServerIp keep their values.
     */
    public static void cleanUsInfo() {
        usId = "";
        hoId = "";
        hwHoId = "";
        trId = "";
        sourceTrId = "";
        bggName = "";
        url = "";
        path = null;
        packagename_v = "";
        uploadBroadcastReceiverStr = "";
        isHomeWork = false;
        semeId = "";
        unique = "";
    }
}
