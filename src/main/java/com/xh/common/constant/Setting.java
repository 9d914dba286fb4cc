/*
 * Static names for the maker's working directories, file keys and result codes, several with the
 * same values as in Config.
 */
package com.xh.common.constant;

import java.io.File;

public class Setting {

    // 多层结构定义
    public final static String KEY_NEW_LAYER = "NewLayer ";

    public final static String KEY_OBJECT_NAME = "ObjectName ";

    /**
     * The trailing space is part of the key, as in the two keys above.
     */
    public final static String KEY_SCALE = "Scale ";

    // 配置文件编码
    public static String FILE_ENCODING = "GBK";
    public final static String ANDROID_AMR = "android_make";
    //成功
    public static final int TAG_SUCCESS = 1;
    //失败
    public static final int TAG_FAIL = 2;
    // 如果存在缓存的课件包进行播放，播放结束后是否继续预览课件包的页
    public static final String IF_PLAY_FINISHED_CONTINUE_PREVIEW = "ifPlayFinishedContinuePreview";

    /**
     * 视频播放界面读取信息实体类
     */
    public static final String VIDEO_PLAYER_NEED_INFO_BEAN = "videoPlayerNeedInfoBean";

    /**
     * The paths below are relative to ROOT, not absolute, and are not final. RE_MAKER_PATH ends
     * with a separator while TMP_PATH does not, so appending names to them differs.
     */
    private static final String ROOT = "xuehaimarker";

    // 临时的播放根路径
    public static String PLAYING_PATH = ROOT;

    // 制作包根路径
    public static String RE_MAKER_PATH = ROOT + File.separator + "re_maker" + File.separator;

    // 仅作为zip文件中的打包文件名字，不做配置
    public static final String PACKAGE_NAME = "CourseWare100FenPackage.tmp";

    // 临时素材路径，配置
    public static String TMP_PATH = ROOT + File.separator + "temp";

    // 课件包里面cwe文件的名字
    public static final String COURSE_WARECWE_FILE_NAME = "CourseWarecweFileName";
}
