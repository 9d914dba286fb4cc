package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * 圆柱: a top ellipse, the front half of the bottom ellipse and the two sides; the back half of
 * the bottom ellipse is dashed. Each ellipse is a fifth of the box high.
 */
public class HWCylinderDrawable extends HWBoxShapeDrawable {

    public HWCylinderDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void addVisibleEdges(Path path, float left, float top, float right, float bottom) {
        final float h = (bottom - top) / 5;
        path.addOval(new RectF(left, top, right, top + h), Path.Direction.CW);
        path.moveTo(left, top + h / 2);
        path.lineTo(left, bottom - h / 2);
        path.moveTo(right, top + h / 2);
        path.lineTo(right, bottom - h / 2);
        path.addArc(new RectF(left, bottom - h, right, bottom), 0, 180);
    }

    @Override
    protected void addHiddenEdges(Path path, float left, float top, float right, float bottom) {
        final float h = (bottom - top) / 5;
        path.addArc(new RectF(left, bottom - h, right, bottom), 180, 180);
    }
}
