/*
 * Holds shared constants: the slide package's entry page name and the integer codes for media
 * start, pause and seek.
 */
package com.zalnerex.cwpmaker.ppt;

public class PowerPointConstant {

    public static final String PPT_INDEX_HTML = "index.html";

    /**
     * 音/视频开始播放
     */
    public static final int MEDIA_TYPE_START = 10001;

    /**
     * 音/视频暂停播放
     */
    public static final int MEDIA_TYPE_PAUSE = 10002;

    /**
     * 音/视频快进或者快退
     */
    public static final int MEDIA_TYPE_SEEK = 10003;
}
