/*
 * Keeps an arc as three stored points (start, top, end) and builds its outline with quadratic
 * curves in getArcPath; drawing, preview, wiping, redrawing inside a rect and outline filling all
 * go through that method, so every one of them traces the same shape. recordGeometryPathInfoInner
 * lays the three points out from a box, and a drag moves one point and then updates the range. Hit
 * tests sample the filled outline through checkDeleteDefault. Only drawPathInfoInner applies
 * offsets; every other call uses the points as stored.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.utils.HWLogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆弧: an arc from the bottom-left to the bottom-right of the box through the top centre. ARC
 * (the wider one) is one smooth curve through the three points; ARC2 (the compasses, the sharper
 * one) is two curves that meet in a point at the top. Points: 0 start, 1 top, 2 end; each moves
 * freely.
 */
public class HWArcDrawable extends HWAbsBaseEditDrawable {

    public HWArcDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo pathInfo, float left, float top, float right,
                                               float bottom) {
        // The third argument is the point's index (0 start, 1 top, 2 end). The bounds are set to
        // the box itself, not to the curve.
        List<PointInfo> points = new ArrayList<>(3);
        points.add(obtainGeometryPoint(left, bottom, 0));
        points.add(obtainGeometryPoint((left + right) / 2, top, 1));
        points.add(obtainGeometryPoint(right, bottom, 2));
        pathInfo.pointsList = points;
        pathInfo.left = left;
        pathInfo.top = top;
        pathInfo.right = right;
        pathInfo.bottom = bottom;
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo pathInfo, PointInfo pointInfo, float diffX,
                                               float diffY, boolean isExtra) {
        // Any point may move, with no limit check, so this always returns true. The range is
        // updated after the move because doDelete and isInRect in the base class first filter on
        // left, top, right and bottom.
        updatePointInfo(pointInfo, diffX, diffY);
        updateEditPathInfoRange(pathInfo);
        return true;
    }

    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo pathInfo) {
        return updateScaleEditPathInfo(pathInfo);
    }

    private Path getArcPath(Path path, float sx, float sy, float tx, float ty, float ex, float ey) {
        path.moveTo(sx, sy);
        // For ARC, with start (0,100), top (50,0) and end (100,100), the control point is
        // (50,-100), and the curve at t 0.5 is (0.25·0 + 0.5·50 + 0.25·100, 0.25·100 − 0.5·100 +
        // 0.25·100) = (50,0). For ARC2 the control points are (0,50) and (100,50). The first curve
        // reaches the top heading along (50,-50) and the second leaves it along (50,50), which
        // makes the point.
        if (mDrawType == DrawType.ARC2) {
            path.quadTo(sx, (sy + ty) / 2, tx, ty);
            path.quadTo(ex, (ey + ty) / 2, ex, ey);
        } else {
            // The control point that makes the curve pass through the top point halfway.
            path.quadTo(2 * tx - (sx + ex) / 2, 2 * ty - (sy + ey) / 2, ex, ey);
        }
        return path;
    }

    private Path getArcPath(Path path, PathInfo pathInfo, float offsetX, float offsetY) {
        // Any list other than exactly three points leaves the path unchanged. Nothing is then
        // drawn or wiped for that stroke.
        if (pathInfo.pointsList == null || pathInfo.pointsList.size() != 3) {
            HWLogUtils.e(TAG, "Arc: pathInfo.pointsList.size() != 3");
            return path;
        }
        final List<PointInfo> p = pathInfo.pointsList;
        return getArcPath(path, p.get(0).x + offsetX, p.get(0).y + offsetY, p.get(1).x + offsetX,
                p.get(1).y + offsetY, p.get(2).x + offsetX, p.get(2).y + offsetY);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        drawPath(canvas, paint, getArcPath(initGeometryPath(), pathInfo, offsetX, offsetY));
    }

    @Override
    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo pathInfo, Paint paint) {
        drawPathInfoInner(canvas, pathInfo, paint, 0, 0);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float x1, float y1, float x2, float y2) {
        // The two touch points are sorted first, so a drag in any direction gives the same arc.
        // For example, (100,20) to (0,120) gives start (0,120), top (50,20) and end (100,120).
        final float left = Math.min(x1, x2);
        final float right = Math.max(x1, x2);
        final float top = Math.min(y1, y2);
        final float bottom = Math.max(y1, y2);
        drawPath(canvas, paint, getArcPath(initGeometryPath(), left, bottom, (left + right) / 2, top, right, bottom));
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF rect) {
        reDrawDeletePath(getArcPath(initGeometryPath(), pathInfo, 0, 0), paint, rect);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {
        deletePath(getArcPath(initGeometryPath(), pathInfo, 0, 0), paint);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        getArcPath(path, pathInfo, 0, 0);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float prevX, float prevY, float x, float y, float radius) {
        return checkDeleteDefault(pathInfo, prevX, prevY, x, y, radius);
    }
}
