package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Path;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * 正方体: a front face at the bottom-left of the box and a back face a third of the smaller side
 * up and to the right, joined at the corners; the three edges behind are dashed.
 */
public class HWCubeDrawable extends HWBoxShapeDrawable {

    public HWCubeDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    private float depth(float left, float top, float right, float bottom) {
        return Math.min(right - left, bottom - top) / 3;
    }

    @Override
    protected void addVisibleEdges(Path path, float left, float top, float right, float bottom) {
        final float d = depth(left, top, right, bottom);
        // front face
        path.addRect(left, top + d, right - d, bottom, Path.Direction.CW);
        // top face and right face, seen
        path.moveTo(left, top + d);
        path.lineTo(left + d, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom - d);
        path.lineTo(right - d, bottom);
        path.moveTo(right - d, top + d);
        path.lineTo(right, top);
    }

    @Override
    protected void addHiddenEdges(Path path, float left, float top, float right, float bottom) {
        final float d = depth(left, top, right, bottom);
        path.moveTo(left, bottom);
        path.lineTo(left + d, bottom - d);
        path.lineTo(right, bottom - d);
        path.moveTo(left + d, bottom - d);
        path.lineTo(left + d, top);
    }
}
