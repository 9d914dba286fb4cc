/*
 * Adds a centre dot to each operation of the parent circle. Each override calls the parent first,
 * then draws, wipes or redraws the dot with the same paint or rect. The centre comes from the
 * stored bounds, so after an edit it follows whatever range the parent keeps. The dot's radius is
 * fixed at half of HWGlobalConfig.AXIS_OTHER_LENGTH and does not grow with the circle.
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

/**
 * 内置圆点的圆: a circle, edited like HWOvalDrawable's circle, with a dot at its centre.
 */
public class HWCircleInclusiveCenterDrawable extends HWOvalDrawable {

    private static final float DOT_RADIUS = HWGlobalConfig.AXIS_OTHER_LENGTH / 2;

    public HWCircleInclusiveCenterDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    private Path getCentrePath(float left, float top, float right, float bottom) {
        Path path = initGeometryPath();
        // Path.Direction.CW only sets the winding of this circle and does not change how it looks.
        path.addCircle((left + right) / 2, (top + bottom) / 2, DOT_RADIUS, Path.Direction.CW);
        return path;
    }

    private Path getCentrePath(PathInfo pathInfo, float offsetX, float offsetY) {
        return getCentrePath(pathInfo.left + offsetX, pathInfo.top + offsetY, pathInfo.right + offsetX,
                pathInfo.bottom + offsetY);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        super.drawPathInfoInner(canvas, pathInfo, paint, offsetX, offsetY);
        drawPath(canvas, paint, getCentrePath(pathInfo, offsetX, offsetY));
    }

    @Override
    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo pathInfo, Paint paint) {
        super.drawEditPathInfoInner(canvas, pathInfo, paint);
        drawPath(canvas, paint, getCentrePath(pathInfo, 0, 0));
    }

    /**
     * Despite the parameter names, these are the two touch points, passed on unsorted. Their
     * midpoint is the same in either order: (100,20) and (0,120) give a dot at (50,70).
     */
    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top, float right,
                               float bottom) {
        super.onDrawInner(canvas, pathInfo, paint, left, top, right, bottom);
        drawPath(canvas, paint, getCentrePath(left, top, right, bottom));
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo deletePathInfo, Paint paint, RectF rectF) {
        super.reDrawDeletePathInner(deletePathInfo, paint, rectF);
        reDrawDeletePath(getCentrePath(deletePathInfo, 0, 0), paint, rectF);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {
        super.deletePathInfoInner(pathInfo, paint);
        deletePath(getCentrePath(pathInfo, 0, 0), paint);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        // The dot's circle is appended to the outline, so the rubber and isInRect also hit the
        // centre dot, not only the ring.
        super.fillPathInner(path, pathInfo);
        path.addPath(getCentrePath(pathInfo, 0, 0));
    }
}
