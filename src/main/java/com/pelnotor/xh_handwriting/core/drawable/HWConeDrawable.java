package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * 圆锥: the apex at the top centre of the box, two sides down to the base ellipse (a fifth of the
 * box high) and the front half of the base; the back half of the base is dashed.
 */
public class HWConeDrawable extends HWBoxShapeDrawable {

    public HWConeDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void addVisibleEdges(Path path, float left, float top, float right, float bottom) {
        final float h = (bottom - top) / 5;
        final float midX = (left + right) / 2;
        path.moveTo(left, bottom - h / 2);
        path.lineTo(midX, top);
        path.lineTo(right, bottom - h / 2);
        path.addArc(new RectF(left, bottom - h, right, bottom), 0, 180);
    }

    @Override
    protected void addHiddenEdges(Path path, float left, float top, float right, float bottom) {
        final float h = (bottom - top) / 5;
        path.addArc(new RectF(left, bottom - h, right, bottom), 180, 180);
    }
}
