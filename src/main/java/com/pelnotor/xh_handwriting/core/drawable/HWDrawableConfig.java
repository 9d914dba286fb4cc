package com.pelnotor.xh_handwriting.core.drawable;

/**
 * What a drawable needs from the view that draws it: the area a shape may occupy (document
 * coordinates), where to report the edited shape's new bounds, and the axis unit.
 */
public interface HWDrawableConfig {
    int getLeftLimit();

    int getTopLimit();

    int getRightLimit();

    int getBottomLimit();

    /**
     * The edited shape now spans these bounds: the edit view follows them.
     */
    void updateRange(float left, float top, float right, float bottom);

    /**
     * Tick spacing of the number axis and the coordinate axes, in px (positive).
     */
    int getAxisUnit();
}
