package com.zalnerex.cwpmaker.bean;

/**
 * @Description 表示鼠标等动作事件
 */
public enum MouseAction {

    /**
     * 按下事件
     */
    LBUTTONDOWN("WM_LBUTTONDOWN"),
    /**
     * 移动事件
     */
    MOUSEMOVE("WM_MOUSEMOVE"),
    /**
     * 抬起事件
     */
    LBUTTONUP("WM_LBUTTONUP"),

    /**
     * 插入视频
     */
    WM_INSERT_STANDARDVIDEO("WM_INSERT_STANDARDVIDEO"),
    WM_VSCROLL("WM_VSCROLL"),
    /**
     * 插入静态图片
     */
    WM_INSERT_STANDARDPICTURES_STATIC("WM_INSERT_STANDARDPICTURES_STATIC"),
    /**
     * 插入图片
     */
    WM_INSERT_STANDARDPICTURES("WM_INSERT_STANDARDPICTURES"),
    /**
     * 删除图片
     */
    WM_DELETE_PICTURES("WM_DELETE_PICTURES"),
    WM_CANVASBMPLOAD("WM_CANVASBMPLOAD"),
    WM_CANVASBMPLOAD_STATIC("WM_CANVASBMPLOAD_STATIC"),
    /**
     * PPT中播放动画
     */
    WM_PPT_ANIMATION("WM_PPT_ANIMATION"),
    /**
     * PPT全屏
     */
    WM_PPT_FULLSCREEN("WM_PPT_FULLSCREEN"),

    MBUTTONUP("WM_MBUTTONUP"),
    MBUTTONDOWN("WM_MBUTTONDOWN"),
    LBUTTONDBLCLK("WM_LBUTTONDBLCLK"),
    RBUTTONUP("WM_RBUTTONUP"),
    RBUTTONDBLCLK("WM_RBUTTONDBLCLK"),
    RBUTTONDOWN("WM_RBUTTONDOWN"),

    WM_VIRTUALPAUSE("WM_VIRTUALPAUSE"),

    WM_GEOMETRIC_VIEW("WM_GEOMETRIC_VIEW"),

    UNKNOWN("unknown");

    /**
     * Values are cached once so toEnum does not copy the values() array on every call.
     */
    public static MouseAction[] actionValues = MouseAction.values();

    private String value;

    private MouseAction(String value) {
        this.value = value;
    }

    /**
     * This is the string that Action.serialize writes for the action.
     */
    public String getValue() {
        return value;
    }

    /**
     * Matches the wire string, ignoring case, not the constant name, so "wm_lbuttondown" gives
     * LBUTTONDOWN. A null or unmatched string gives UNKNOWN.
     */
    public static MouseAction toEnum(String action) {
        for (MouseAction mAction : actionValues) {
            if (mAction.value.equalsIgnoreCase(action)) {
                return mAction;
            }
        }
        return UNKNOWN;
    }
}
