package com.pelnotor.xh_handwriting;

import android.content.res.Resources;

/**
 * Sizes shared by the core and the shape drawables, in px of the system display density.
 */
public class HWGlobalConfig {

    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /** Side of a drag point view, and the least side of an editable polygon. */
    public static int sDragPointDiameter = dp(24);
    public static int sDragPointRadius = sDragPointDiameter / 2;
    /** Least side of an editable oval, cube, cylinder or cone. */
    public static int sDragPointDiameter2 = sDragPointDiameter * 2;
    /** Least side of an editable circle. */
    public static int sCircleLimitDiameter = sDragPointDiameter * 2;
    /** Side of the cancel and scale buttons at the corners of the edit view. */
    public static int sImgBtnDiameter = dp(24);

    /** Tick length and origin radius of the number axis and the coordinate axes. */
    public static final float AXIS_OTHER_LENGTH = dp(5);
    public static final float AXIS_ARROW_HEIGHT = dp(12);
    /** Pen size threshold of a stroke that stores none: the standard pen. */
    public static final float DEF_STROKE_WIDTH = 2f;

    private static int dp(float dp) {
        return (int) (dp * DENSITY + 0.5f);
    }

    public static float getDensity() {
        return DENSITY;
    }

    /** Local mode: the view draws the user's own touches (not only replayed ones). */
    public static boolean isDefLocalMode() {
        return true;
    }

    /** Async mode: full redraws are posted to the next frame instead of run at once. */
    public static boolean isDefAsync() {
        return false;
    }
}
