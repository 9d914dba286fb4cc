/*
 * Base for solids drawn inside a box. The shape is always rebuilt from the stored left, top, right
 * and bottom, not from the corner points. Drawing and preview go through drawBox, which strokes
 * the visible edges with the given paint and the hidden edges with a dashed copy of it. Wiping,
 * redrawing inside a rect, outline filling and hit tests instead use getBoxPath, which puts both
 * edge sets into one path under a single paint. A drag moves one corner the way a rectangle's
 * corner moves, then updates the range so the redrawn solid follows.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the solids (cube, cylinder, cone): the shape fills its bounding box, whose four corners
 * are the drag points (0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom) and move like a
 * rectangle's. Each solid gives its visible and its hidden (dashed) edges for a box.
 */
public abstract class HWBoxShapeDrawable extends HWAbsBaseEditDrawable {

    /**
     * Every drawBox call reuses this paint. Paint.set copies the caller's paint over it each time,
     * path effect included, so a dash left from an earlier call does not survive into a wiping
     * draw.
     */
    private final Paint mHiddenPaint = new Paint();

    public HWBoxShapeDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /** Adds the visible edges of the solid in the box to path. */
    protected abstract void addVisibleEdges(Path path, float left, float top, float right, float bottom);

    /** Adds the hidden edges of the solid in the box to path. */
    protected abstract void addHiddenEdges(Path path, float left, float top, float right, float bottom);

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float left, float top,
                                               float right, float bottom) {
        List<PointInfo> points = new ArrayList<>(4);
        points.add(obtainGeometryPoint(left, top, 0));
        points.add(obtainGeometryPoint(right, top, 1));
        points.add(obtainGeometryPoint(right, bottom, 2));
        points.add(obtainGeometryPoint(left, bottom, 3));
        editPathInfo.pointsList = points;
        editPathInfo.left = left;
        editPathInfo.top = top;
        editPathInfo.right = right;
        editPathInfo.bottom = bottom;
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo info, PointInfo pointInfo, float moveX,
                                               float moveY, boolean isExtraDragPoint) {
        // When isDragViewCanNotMove rejects the move, with HWGlobalConfig.sDragPointDiameter2 as
        // its limit, nothing changes and false is returned.
        if (isDragViewCanNotMove(info, pointInfo, moveX, moveY, HWGlobalConfig.sDragPointDiameter2)) {
            return false;
        }
        // Updating the range is needed for the edit to show, because drawPathInfoInner and
        // getBoxPath read only left, top, right and bottom.
        updateRecPointInfo(info, pointInfo, moveX, moveY);
        updateEditPathInfoRange(info);
        return true;
    }

    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo pathInfo) {
        return updateScaleEditPathInfo(pathInfo);
    }

    private void drawBox(Canvas canvas, Paint paint, float left, float top, float right, float bottom) {
        Path visible = initGeometryPath();
        addVisibleEdges(visible, left, top, right, bottom);
        drawPath(canvas, paint, visible);
        Path hidden = initGeometryPath();
        addHiddenEdges(hidden, left, top, right, bottom);
        drawPath(canvas, getHiddenPaint(paint), hidden);
    }

    /** The given paint, dashed. A wiping paint stays solid so the dashes are wiped whole. */
    private Paint getHiddenPaint(Paint paint) {
        mHiddenPaint.set(paint);
        if (paint.getXfermode() == null) {
            // Dash and gap are each three stroke widths, with the width at least 1. A width of 4
            // gives 12 on and 12 off, and a hairline of 0 gives 3 on and 3 off.
            final float width = Math.max(paint.getStrokeWidth(), 1f);
            mHiddenPaint.setPathEffect(new DashPathEffect(new float[]{width * 3, width * 3}, 0));
        }
        return mHiddenPaint;
    }

    /**
     * The visible and hidden edges go into one undashed path. A wipe therefore covers the dashed
     * edges completely, and the sampled outline used by hit tests includes the hidden edges.
     */
    private Path getBoxPath(Path path, PathInfo pathInfo) {
        addVisibleEdges(path, pathInfo.left, pathInfo.top, pathInfo.right, pathInfo.bottom);
        addHiddenEdges(path, pathInfo.left, pathInfo.top, pathInfo.right, pathInfo.bottom);
        return path;
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        // The offsets shift the whole box, so the solid moves with them and keeps its size.
        drawBox(canvas, paint, pathInfo.left + offsetX, pathInfo.top + offsetY, pathInfo.right + offsetX,
                pathInfo.bottom + offsetY);
    }

    @Override
    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo infoInner, Paint paint) {
        drawPathInfoInner(canvas, infoInner, paint, 0, 0);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float x1, float y1, float x2, float y2) {
        // The touch points are sorted into a box, so a drag in any direction previews the same
        // solid.
        drawBox(canvas, paint, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF rect) {
        reDrawDeletePath(getBoxPath(initGeometryPath(), pathInfo), paint, rect);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {
        deletePath(getBoxPath(initGeometryPath(), pathInfo), paint);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        getBoxPath(path, pathInfo);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float prevX, float prevY, float x, float y, float radius) {
        return checkDeleteDefault(pathInfo, prevX, prevY, x, y, radius);
    }
}
