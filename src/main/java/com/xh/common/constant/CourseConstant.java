/*
 * Fixed names used to build courseware paths: file extensions, entry names inside a package, and
 * subdirectory names.
 */
package com.xh.common.constant;

/**
 * Each extension includes its leading dot, so it is appended straight to a base name;
 * DIRECTORY_RECORD and DIRECTORY_AUDIO hold the same values as Config.ACTION_FILE_ROOT and
 * Config.VOICE_ROOT.
 */
public class CourseConstant {

    /**
     * 配置文件扩展名
     */
    public static final String CONFIG_FILE_EXT = ".tcwe";

    /**
     * 课件包扩展名
     */
    public static final String COURSE_FILE_EXT = ".mcwp";

    /**
     * 纯记录文件扩展名
     */
    public static final String CWP_FILE_EXT = ".cwp";

    /**
     * pdf文件扩展名
     */
    public static final String PDF_FILE_EXT = ".pdf";

    /**
     * 回顾时录屏的内置序列化文件
     */
    public static final String RECORD_FILE_NAME = "recordFile";

    /**
     * 配置类型
     */
    public static final String COURSE_CONFIG_TYPE_JSON = "JSON";

    /**
     * 回顾时录屏的音频
     */
    public static final String AUDIO_FILE_NAME = "microRecordAudio";

    /**
     * 回放要录屏时进行备份的音频
     */
    public static final String BACKED_AUDIO_NAME = "TEMP.amr";

    /**
     * 录像路径文件夹
     */
    public static final String DIRECTORY_RECORD = "VideoRecordFile";

    /**
     * 音频路径文件夹
     */
    public static final String DIRECTORY_AUDIO = "VoiceFile";

    /**
     * 音频振幅路径文件夹
     */
    public static final String DIRECTORY_AUDIO_AMPLITUDE = "audioAmplitude";

    /**
     * 音频振幅key
     */
    public static final String AUDIO_AMPLITUDE = "audioAmplitudeData";

    /**
     * PDF文件路径文件夹
     */
    public static final String DIRECTORY_PDF = "pdf";

    /**
     * PDF批注文件路径文件夹
     */
    public static final String DIRECTORY_PDF_NOTE = "pdfNote";

    /**
     * Always a single line feed, whatever the platform line separator is.
     */
    public static final String NEW_LINE = "\n";

    /**
     * 缩略图文件夹
     */
    public static final String THUMBNAIL_PATH = "thumbnail";
}
