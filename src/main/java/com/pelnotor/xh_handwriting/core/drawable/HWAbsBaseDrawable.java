package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.math.MathArithmetic;
import com.pelnotor.xh_handwriting.utils.Utils;

import java.util.List;

/**
 * Draws, previews, erases and hit-tests one kind of stroke. Each kind supplies its outline; the
 * canvas a wipe or redraw goes to is the one handed to the public call.
 */
public abstract class HWAbsBaseDrawable {

    /** Step in px at which an outline is sampled for hit tests. */
    private static final float SAMPLE_STEP = 2f;

    protected final String TAG = getClass().getSimpleName();
    protected final DrawType mDrawType;
    protected final HWDrawableConfig mConfig;
    /** The canvas of the running deletePathInfo or reDrawDeletePathInfo call. */
    private Canvas mCanvas;

    public HWAbsBaseDrawable(DrawType drawType, HWDrawableConfig config) {
        this.mDrawType = drawType;
        this.mConfig = config;
    }

    public DrawType getDrawType() {
        return mDrawType;
    }

    /** Draws the finished stroke, shifted by the offsets. */
    public void drawPathInfo(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        drawPathInfoInner(canvas, pathInfo, paint, offsetX, offsetY);
    }

    /** Live preview while the stroke is drawn from (x1, y1) to (x2, y2). */
    public void onDraw(Canvas canvas, PathInfo pathInfo, Paint paint, float x1, float y1, float x2, float y2) {
        onDrawInner(canvas, pathInfo, paint, x1, y1, x2, y2);
    }

    /** Wipes the stroke off the canvas with a wiping paint. */
    public void deletePathInfo(Canvas canvas, PathInfo pathInfo, Paint erasePaint) {
        mCanvas = canvas;
        deletePathInfoInner(pathInfo, erasePaint);
        mCanvas = null;
    }

    /** Draws the part of the stroke inside rect again, after something over it was wiped. */
    public void reDrawDeletePathInfo(Canvas canvas, PathInfo pathInfo, Paint paint, RectF rect) {
        mCanvas = canvas;
        reDrawDeletePathInner(pathInfo, paint, rect);
        mCanvas = null;
    }

    /** Adds the stroke's outline to path. */
    public void fillPath(Path path, PathInfo pathInfo) {
        fillPathInner(path, pathInfo);
    }

    /**
     * Whether the rubber, moved from (prevX, prevY) to (x, y) with the given radius, touches the
     * stroke. Strokes whose bounds are farther away are passed over at once.
     */
    public boolean doDelete(PathInfo pathInfo, float prevX, float prevY, float x, float y, float radius) {
        final RectF bounds = new RectF(pathInfo.left - radius, pathInfo.top - radius,
                pathInfo.right + radius, pathInfo.bottom + radius);
        final RectF move = new RectF(Math.min(prevX, x), Math.min(prevY, y), Math.max(prevX, x), Math.max(prevY, y));
        if (!bounds.intersects(move.left, move.top, move.right, move.bottom) && !bounds.contains(x, y)) {
            return false;
        }
        return doDeleteInner(pathInfo, prevX, prevY, x, y, radius);
    }

    /**
     * Whether the stroke's outline passes through rect.
     */
    public boolean isInRect(PathInfo pathInfo, RectF rect) {
        if (!RectF.intersects(rect, new RectF(pathInfo.left, pathInfo.top, pathInfo.right, pathInfo.bottom))
                && !(pathInfo.left == pathInfo.right && rect.contains(pathInfo.left, pathInfo.top))) {
            return false;
        }
        if (Utils.isListNotEmpty(pathInfo.pointsList)) {
            for (PointInfo point : pathInfo.pointsList) {
                if (rect.contains(point.x, point.y)) {
                    return true;
                }
            }
        }
        final Path path = new Path();
        fillPathInner(path, pathInfo);
        final PathMeasure measure = new PathMeasure(path, false);
        final float[] pos = new float[2];
        do {
            final float length = measure.getLength();
            for (float d = 0; d <= length; d += SAMPLE_STEP) {
                if (measure.getPosTan(d, pos, null) && rect.contains(pos[0], pos[1])) {
                    return true;
                }
            }
        } while (measure.nextContour());
        return false;
    }

    protected Path initGeometryPath() {
        return new Path();
    }

    protected void drawPath(Canvas canvas, Paint paint, Path path) {
        canvas.drawPath(path, paint);
    }

    /**
     * A closed polygon through the stroke's points in list order.
     */
    protected Path getLineToPath(Path path, PathInfo pathInfo, float offsetX, float offsetY) {
        final List<PointInfo> points = pathInfo.pointsList;
        if (Utils.isListEmpty(points)) {
            return path;
        }
        path.moveTo(points.get(0).x + offsetX, points.get(0).y + offsetY);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x + offsetX, points.get(i).y + offsetY);
        }
        path.close();
        return path;
    }

    /**
     * The line from (x1, y1) to (x2, y2) and an arrowhead at (x2, y2): arrowHeight long along the
     * line, otherLength wide to each side.
     */
    protected Path obtainArrowPath(Path path, float x1, float y1, float x2, float y2, float arrowHeight,
                                   float otherLength) {
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        final double length = Math.hypot(x2 - x1, y2 - y1);
        if (length == 0) {
            return path;
        }
        final float ux = (float) ((x2 - x1) / length);
        final float uy = (float) ((y2 - y1) / length);
        final float baseX = x2 - ux * arrowHeight;
        final float baseY = y2 - uy * arrowHeight;
        path.moveTo(baseX - uy * otherLength, baseY + ux * otherLength);
        path.lineTo(x2, y2);
        path.lineTo(baseX + uy * otherLength, baseY - ux * otherLength);
        return path;
    }

    /** Draws path again, clipped to rect, on the canvas of the running redraw. */
    protected void reDrawDeletePath(Path path, Paint paint, RectF rect) {
        if (mCanvas == null) {
            return;
        }
        mCanvas.save();
        mCanvas.clipRect(rect);
        mCanvas.drawPath(path, paint);
        mCanvas.restore();
    }

    /** Wipes path off the canvas of the running delete. */
    protected void deletePath(Path path, Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawPath(path, paint);
        }
    }

    /**
     * Whether the rubber segment comes within radius of the stroke's outline, sampled along it.
     */
    protected boolean checkDeleteDefault(PathInfo pathInfo, float x1, float y1, float x2, float y2, float radius) {
        final Path path = new Path();
        fillPathInner(path, pathInfo);
        final PathMeasure measure = new PathMeasure(path, false);
        final float[] pos = new float[2];
        do {
            final float length = measure.getLength();
            for (float d = 0; d <= length; d += SAMPLE_STEP) {
                if (measure.getPosTan(d, pos, null)
                        && MathArithmetic.pointToSegment(pos[0], pos[1], x1, y1, x2, y2) <= radius) {
                    return true;
                }
            }
        } while (measure.nextContour());
        return false;
    }

    protected abstract void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX,
                                              float offsetY);

    protected abstract void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float x1, float y1,
                                        float x2, float y2);

    protected abstract void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF rect);

    protected abstract void deletePathInfoInner(PathInfo pathInfo, Paint paint);

    protected abstract void fillPathInner(Path path, PathInfo pathInfo);

    protected abstract boolean doDeleteInner(PathInfo pathInfo, float prevX, float prevY, float x, float y,
                                             float radius);
}
