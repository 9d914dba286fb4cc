/*
 * Keys used to pick which section dialog to configure. Each value ends with a trailing space, so
 * any lookup must match that exactly.
 */
package com.xh.common.constant;

/**
 * <b>功能描述：配置section弹框key值<br> </b>
 */
public class SectionEntityConstant {
    public static final String KEY_NEW_LAYER= "NewLayer ";//##新建图层##
    public static final String KEY_PPT_INFO = "PowerPointInfo ";//##文档信息##
    public static final String KEY_SCALE = "Scale ";//##比例##
    public static final String KEY_SCALE_INFO = "ScaleInfo ";//##比例调整##
    public static final String KEY_STANDAR_PICTURE = "StandardPicture ";//##标准图片##
}
