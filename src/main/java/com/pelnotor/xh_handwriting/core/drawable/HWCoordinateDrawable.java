/*
 * Draws a pair of crossing axes inside a dragged box and keeps them editable. While the box is
 * being dragged, onDrawInner builds the axes straight from the sorted corners. Once recorded, the
 * shape is five points in the GeometryEditPathInfo, and every later draw, delete redraw, fill and
 * edit rebuilds the path from those points through getCoordinatePath. Dragging an end changes only
 * the length of that arm, so the origin stays where recording put it.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.utils.HWLogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 坐标轴: an x axis and a y axis crossing at the origin, with arrows at the right and top ends and
 * ticks every axis unit. Points: 0 top end, 1 right end, 2 bottom end, 3 left end, and last the
 * origin (no drag point), which isDragViewCanNotMove takes as the opposite of every end.
 */
public class HWCoordinateDrawable extends HWAbsBaseEditDrawable {

    public HWCoordinateDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo pathInfo, float left, float top, float right,
                                               float bottom) {
        // Each end sits at the midpoint of its box edge, so the axes cross at the box centre; box
        // 0,0,200,100 gives top end (100,0), right end (200,50) and origin (100,50).
        final float centreX = (left + right) / 2;
        final float centreY = (top + bottom) / 2;
        List<PointInfo> points = new ArrayList<>(5);
        points.add(obtainGeometryPoint(centreX, top, 0));
        points.add(obtainGeometryPoint(right, centreY, 1));
        points.add(obtainGeometryPoint(centreX, bottom, 2));
        points.add(obtainGeometryPoint(left, centreY, 3));
        // Index -1 marks the origin, and getCoordinatePath reads it as the fifth element, so this
        // order must stay fixed.
        points.add(obtainGeometryPoint(centreX, centreY, -1));
        pathInfo.pointsList = points;
        pathInfo.left = left;
        pathInfo.top = top;
        pathInfo.right = right;
        pathInfo.bottom = bottom;
    }

    /**
     * The ends of the x axis move only sideways and those of the y axis only up and down, and no
     * end may come within a drag point radius of the origin or pass it.
     */
    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo pathInfo, PointInfo pointInfo, float diffX,
                                               float diffY, boolean isExtra) {
        // Indices 1 and 3 are the ends of the x axis; zeroing the other component keeps each end
        // on its own axis line.
        final boolean horizontal = pointInfo.index == 1 || pointInfo.index == 3;
        if (horizontal) {
            diffY = 0;
        } else {
            diffX = 0;
        }
        // A drag straight across the axis leaves nothing to apply, so it reports no change.
        if (diffX == 0 && diffY == 0) {
            return false;
        }
        if (isDragViewCanNotMove(pathInfo, pointInfo, diffX, diffY, HWGlobalConfig.sDragPointRadius)) {
            return false;
        }
        updatePointInfo(pointInfo, diffX, diffY);
        updateEditPathInfoRange(pathInfo);
        return true;
    }

    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo pathInfo) {
        return updateScaleEditPathInfo(pathInfo);
    }

    private Path getCoordinatePath(Path path, float top, float right, float bottom, float left, float originX,
                                   float originY) {
        final float arrowHeight = HWGlobalConfig.AXIS_ARROW_HEIGHT;
        final float otherLength = HWGlobalConfig.AXIS_OTHER_LENGTH;
        // The unit must be positive, since the tick loops step by it and would not end at zero.
        final int unit = mConfig.getAxisUnit();
        // The x axis runs from left to right and the y axis from bottom to top, matching the
        // arrows at the right and top ends.
        obtainArrowPath(path, left, originY, right, originY, arrowHeight, otherLength);
        obtainArrowPath(path, originX, bottom, originX, top, arrowHeight, otherLength);
        // Ticks stop short of the arrowheads, and none sits on the origin.
        for (float x = originX + unit; x < right - arrowHeight; x += unit) {
            // Ticks count outward from the origin, not from the box edge: with origin x 100, right
            // 200, unit 30 and an arrow height of 20, ticks fall at 130 and 160, because 190 is
            // not below 180.
            path.moveTo(x, originY - otherLength);
            path.lineTo(x, originY);
        }
        // The left and bottom arms have no arrow, so their ticks run right up to the box edge.
        for (float x = originX - unit; x > left; x -= unit) {
            path.moveTo(x, originY - otherLength);
            path.lineTo(x, originY);
        }
        for (float y = originY - unit; y > top + arrowHeight; y -= unit) {
            path.moveTo(originX, y);
            path.lineTo(originX + otherLength, y);
        }
        for (float y = originY + unit; y < bottom; y += unit) {
            path.moveTo(originX, y);
            path.lineTo(originX + otherLength, y);
        }
        return path;
    }

    private Path getCoordinatePath(Path path, PathInfo pathInfo, float offsetX, float offsetY) {
        // Any count other than five logs an error and adds nothing to the path.
        if (pathInfo.pointsList == null || pathInfo.pointsList.size() != 5) {
            HWLogUtils.e(TAG, "Coordinate: pathInfo.pointsList.size() != 5");
            return path;
        }
        final List<PointInfo> p = pathInfo.pointsList;
        // Each end gives only the coordinate along its own axis: top and bottom come from points 0
        // and 2, left and right from points 3 and 1, and the origin from point 4, all shifted by
        // the offset.
        return getCoordinatePath(path, p.get(0).y + offsetY, p.get(1).x + offsetX, p.get(2).y + offsetY,
                p.get(3).x + offsetX, p.get(4).x + offsetX, p.get(4).y + offsetY);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        drawPath(canvas, paint, getCoordinatePath(initGeometryPath(), pathInfo, offsetX, offsetY));
    }

    @Override
    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo pathInfo, Paint paint) {
        drawPathInfoInner(canvas, pathInfo, paint, 0, 0);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float x1, float y1, float x2, float y2) {
        // The drag can run in any direction, so the corners are sorted first: x1 300 and x2 100
        // give left 100, right 300 and origin x 200, the same centre that recording picks.
        final float left = Math.min(x1, x2);
        final float right = Math.max(x1, x2);
        final float top = Math.min(y1, y2);
        final float bottom = Math.max(y1, y2);
        drawPath(canvas, paint, getCoordinatePath(initGeometryPath(), top, right, bottom, left,
                (left + right) / 2, (top + bottom) / 2));
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF rect) {
        reDrawDeletePath(getCoordinatePath(initGeometryPath(), pathInfo, 0, 0), paint, rect);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {
        deletePath(getCoordinatePath(initGeometryPath(), pathInfo, 0, 0), paint);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        getCoordinatePath(path, pathInfo, 0, 0);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float prevX, float prevY, float x, float y, float radius) {
        return checkDeleteDefault(pathInfo, prevX, prevY, x, y, radius);
    }
}
