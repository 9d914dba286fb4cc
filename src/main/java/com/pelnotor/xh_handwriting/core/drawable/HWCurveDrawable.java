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

import java.util.List;

/**
 * Freehand pen stroke (CURVE, the dashed DASH, and any unknown type): a smooth curve through the
 * touch points.
 */
public class HWCurveDrawable extends HWAbsBaseDrawable {

    public HWCurveDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /**
     * Each point is a control point and each piece ends halfway to the next point, as the scroll
     * view draws curves; the last piece runs to the last point. A single point is a dot.
     */
    protected Path getCurvePath(Path path, PathInfo pathInfo, float offsetX, float offsetY) {
        final List<PointInfo> points = pathInfo.pointsList;
        if (Utils.isListEmpty(points)) {
            return path;
        }
        final PointInfo first = points.get(0);
        path.moveTo(first.x + offsetX, first.y + offsetY);
        if (points.size() == 1) {
            path.lineTo(first.x + offsetX, first.y + offsetY);
            return path;
        }
        for (int i = 1; i < points.size(); i++) {
            final PointInfo past = points.get(i - 1);
            final PointInfo current = points.get(i);
            path.quadTo(past.x + offsetX, past.y + offsetY,
                    (past.x + current.x) / 2 + offsetX, (past.y + current.y) / 2 + offsetY);
        }
        final PointInfo last = points.get(points.size() - 1);
        path.lineTo(last.x + offsetX, last.y + offsetY);
        return path;
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        drawPath(canvas, paint, getCurvePath(initGeometryPath(), pathInfo, offsetX, offsetY));
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float x1, float y1, float x2, float y2) {
        drawPathInfoInner(canvas, pathInfo, paint, 0, 0);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF rect) {
        reDrawDeletePath(getCurvePath(initGeometryPath(), pathInfo, 0, 0), paint, rect);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {
        deletePath(getCurvePath(initGeometryPath(), pathInfo, 0, 0), paint);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        getCurvePath(path, pathInfo, 0, 0);
    }

    /**
     * The rubber touches the stroke when it comes within radius of a piece between two points.
     */
    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float prevX, float prevY, float x, float y, float radius) {
        final List<PointInfo> points = pathInfo.pointsList;
        if (Utils.isListEmpty(points)) {
            return false;
        }
        if (points.size() == 1) {
            return MathArithmetic.pointToSegment(points.get(0).x, points.get(0).y, prevX, prevY, x, y) <= radius;
        }
        for (int i = 1; i < points.size(); i++) {
            final PointInfo a = points.get(i - 1);
            final PointInfo b = points.get(i);
            if (MathArithmetic.segmentToSegment(a.x, a.y, b.x, b.y, prevX, prevY, x, y) <= radius) {
                return true;
            }
        }
        return false;
    }
}
