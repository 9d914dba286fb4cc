/*
 * Draws a straight segment from the first recorded point to the last and ignores any points in
 * between. Drawing, delete redraw and fill all build that segment through getLinePath. While the
 * stroke is still being dragged, the segment comes from the raw touch coordinates instead. The
 * rubber hits the line by the distance between two segments.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.math.MathArithmetic;
import com.pelnotor.xh_handwriting.utils.Utils;

/**
 * Straight line (LINE, and the dashed DASHLINE) from the first to the last point.
 */
public class HWLineDrawable extends HWAbsBaseDrawable {

    public HWLineDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    protected Path getLinePath(Path path, float x1, float y1, float x2, float y2) {
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        return path;
    }

    /**
     * A null or empty list adds nothing. With a single point, start and end are the same point.
     */
    protected Path getLinePath(Path path, PathInfo pathInfo, float offsetX, float offsetY) {
        if (Utils.isListEmpty(pathInfo.pointsList)) {
            return path;
        }
        final PointInfo start = pathInfo.pointsList.get(0);
        final PointInfo end = pathInfo.pointsList.get(pathInfo.pointsList.size() - 1);
        return getLinePath(path, start.x + offsetX, start.y + offsetY, end.x + offsetX, end.y + offsetY);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        drawPath(canvas, paint, getLinePath(initGeometryPath(), pathInfo, offsetX, offsetY));
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float x1, float y1, float x2, float y2) {
        // During the drag the points may not be stored yet, so the segment uses the touch start
        // and current position directly.
        drawPath(canvas, paint, getLinePath(initGeometryPath(), x1, y1, x2, y2));
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF rect) {
        reDrawDeletePath(getLinePath(initGeometryPath(), pathInfo, 0, 0), paint, rect);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {
        deletePath(getLinePath(initGeometryPath(), pathInfo, 0, 0), paint);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        getLinePath(path, pathInfo, 0, 0);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float prevX, float prevY, float x, float y, float radius) {
        if (Utils.isListEmpty(pathInfo.pointsList)) {
            return false;
        }
        final PointInfo start = pathInfo.pointsList.get(0);
        final PointInfo end = pathInfo.pointsList.get(pathInfo.pointsList.size() - 1);
        // This measures against the rubber's whole move from prev to current, so a fast swipe that
        // crosses the line still hits it. For example, a line from (0,0) to (10,0) and a move from
        // (5,3) to (5,8) are 3 apart, which radius 4 deletes.
        return MathArithmetic.segmentToSegment(start.x, start.y, end.x, end.y, prevX, prevY, x, y) <= radius;
    }
}
