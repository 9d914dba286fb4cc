package com.zalnerex.cwpmaker.utils.audio;

public class AMRConstant {
    /** 每帧0.02秒 */
    public static final int FRAME_DURATION = 20;

    /** 音频文件头的长度，AMR宽带文件头长度为9 */
    public static final byte FRAME_HEADER_LENGTH_WB = '\t';
}
