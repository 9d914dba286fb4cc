/*
 * Names every whiteboard action and pairs it with the string used when actions are written as
 * text. toEnum turns such a string back into a constant by scanning all constants in declaration
 * order and matching case-insensitively. Any string that matches nothing, including null, gives
 * UNKNOWN.
 */
package com.xh.player.model;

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

    /**
     * These constant names drop the WM_ prefix but their values keep it, so toEnum needs
     * "WM_MBUTTONUP", not "MBUTTONUP".
     */
    MBUTTONUP("WM_MBUTTONUP"),
    MBUTTONDOWN("WM_MBUTTONDOWN"),
    LBUTTONDBLCLK("WM_LBUTTONDBLCLK"),
    RBUTTONUP("WM_RBUTTONUP"),
    RBUTTONDBLCLK("WM_RBUTTONDBLCLK"),
    RBUTTONDOWN("WM_RBUTTONDOWN"),

    WM_VIRTUALPAUSE("WM_VIRTUALPAUSE"),

    WM_GEOMETRIC_VIEW("WM_GEOMETRIC_VIEW"),

    /**
     * Actions the PC format has no name for. Each is written under its own constant name, so
     * these only need to read back in this app.
     */
    WM_PPT_MEDIA_ACTION("WM_PPT_MEDIA_ACTION"),
    AREA_CLEAR("AREA_CLEAR"),
    AREA_COPY("AREA_COPY"),
    AREA_MOVE("AREA_MOVE"),
    CLEAR_CANVAS("CLEAR_CANVAS"),
    HANDWRITING_REVOKE("HANDWRITING_REVOKE"),
    HANDWRITING_RECOVERY("HANDWRITING_RECOVERY"),

    PDF_PEN_DOWN("PDF_PEN_DOWN"),
    PDF_PEN_MOVE("PDF_PEN_MOVE"),
    PDF_PEN_UP("PDF_PEN_UP"),
    PDF_AREA_CLEAR("PDF_AREA_CLEAR"),
    PDF_AREA_COPY("PDF_AREA_COPY"),
    PDF_AREA_MOVE("PDF_AREA_MOVE"),
    PDF_CLEAR_CANVAS("PDF_CLEAR_CANVAS"),
    PDF_GEOMETRIC_VIEW("PDF_GEOMETRIC_VIEW"),
    PDF_PIC_INSERT("PDF_PIC_INSERT"),
    PDF_PIC_DEL("PDF_PIC_DEL"),
    PDF_REVOKE("PDF_REVOKE"),
    PDF_RECOVERY("PDF_RECOVERY"),
    PDF_SCROLL("PDF_SCROLL"),
    PDF_ZOOM("PDF_ZOOM"),
    PDF_STROKES_ACTION("PDF_STROKES_ACTION"),

    VIDEO_INSERT("VIDEO_INSERT"),
    VIDEO_START("VIDEO_START"),
    VIDEO_PAUSE("VIDEO_PAUSE"),
    VIDEO_DELETE("VIDEO_DELETE"),
    VIDEO_VOLUME("VIDEO_VOLUME"),

    UNKNOWN("unknown");

    /**
     * Cached once so toEnum does not call values() on every lookup, since values() copies the
     * array each time.
     */
    public static MouseAction[] actionValues = MouseAction.values();

    private String value;

    private MouseAction(String value) {
        this.value = value;
    }

    /**
     * This is the string that BaseAction.serialize (and the older bean.Action) writes for the action.
     */
    public String getValue() {
        return value;
    }

    /**
     * The comparison uses equalsIgnoreCase, so "wm_lbuttondown" gives LBUTTONDOWN and "unknown"
     * gives UNKNOWN itself. equalsIgnoreCase(null) is false for every constant, so a null argument
     * falls through to UNKNOWN.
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
