/*
 * Edits an axis-aligned rectangle whose four corners act as drag handles. Stored outlines are
 * built from the left/top/right/bottom bounds rather than from the corner list, so each corner
 * drag ends by refreshing the bounds with updateEditPathInfoRange. While the shape is first drawn,
 * a preview rectangle comes straight from the two touch points. Drawing, erasing and filling reuse
 * the same bounds-based path.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制矩形
 */
public class HWRectangleDrawable extends HWAbsBaseEditDrawable {

    public HWRectangleDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /**
     * 更新记录矩形测量信息
     *
     * @param editPathInfo
     * @param pathLeft
     * @param pathTop
     * @param pathRight
     * @param pathBottom
     */
    private void recordGeometryRec(PathInfo editPathInfo, float pathLeft, float pathTop, float pathRight, float pathBottom) {
        // Corners go clockwise from top-left with indices 0 to 3, and no extra drag points are
        // stored, so only the corners can be dragged.
        List<PointInfo> pointInfoList = new ArrayList<>(4);
        pointInfoList.add(obtainGeometryPoint(pathLeft, pathTop, 0));
        pointInfoList.add(obtainGeometryPoint(pathRight, pathTop, 1));
        pointInfoList.add(obtainGeometryPoint(pathRight, pathBottom, 2));
        pointInfoList.add(obtainGeometryPoint(pathLeft, pathBottom, 3));

        editPathInfo.pointsList = pointInfoList;

        editPathInfo.left = pathLeft;
        editPathInfo.top = pathTop;
        editPathInfo.right = pathRight;
        editPathInfo.bottom = pathBottom;
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float pathLeft, float pathTop, float pathRight, float pathBottom) {
        recordGeometryRec(editPathInfo, pathLeft, pathTop, pathRight, pathBottom);
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo editPathInfo, PointInfo dragPoint, float distanceX, float distanceY, boolean isExtra) {
        // 判断是否合理
        if (isDragViewCanNotMove(editPathInfo, dragPoint, distanceX, distanceY, HWGlobalConfig.sDragPointDiameter)) {
            return false;
        }
        updateRecPointInfo(editPathInfo, dragPoint, distanceX, distanceY);
        // The bounds must follow the moved corners, because every stored outline below is read
        // from them.
        updateEditPathInfoRange(editPathInfo);
        return true;
    }

    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo editPathInfo) {
        // Returns the result of updateScaleEditPathInfo unchanged.
        return updateScaleEditPathInfo(editPathInfo);
    }

    private Path getRectanglePath(PathInfo pathInfo, float xOffset, float yOffset) {
        Path path = initGeometryPath();
        return getRectanglePath(path, pathInfo, xOffset, yOffset);
    }

    /**
     * Adds the bounds, shifted by the offsets, as a clockwise rectangle to the given path, which
     * may already hold other contours.
     */
    private Path getRectanglePath(Path path, PathInfo pathInfo, float xOffset, float yOffset) {
        float left = pathInfo.left + xOffset;
        float top = pathInfo.top + yOffset;
        float right = pathInfo.right + xOffset;
        float bottom = pathInfo.bottom + yOffset;
        RectF rectF = new RectF(left, top, right, bottom);
        path.addRect(rectF, Path.Direction.CW);
        return path;
    }

    private void drawRectangle(Canvas canvas, Paint paint, float firstPointX, float firstPointY, float endPointX, float endPointY) {
        Path pathTemp = initGeometryPath();
        // The raw touch points are sorted with min and max; for example, (80,30) and (20,90) give
        // 20,30,80,90. The result is drawn straight onto the canvas with canvas.drawPath rather
        // than through drawPath.
        RectF rectF = new RectF(Math.min(firstPointX, endPointX), Math.min(firstPointY, endPointY), Math.max(firstPointX, endPointX), Math.max(firstPointY, endPointY));
        pathTemp.addRect(rectF, Path.Direction.CW);
        canvas.drawPath(pathTemp, paint);
    }

    private void drawRectangle(Canvas canvas, PathInfo pathInfo, Paint paint, float dealX, float dealY) {
        Path path = getRectanglePath(pathInfo, dealX, dealY);
        drawPath(canvas, paint, path);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float dealX, float dealY) {
        // dealX and dealY shift the stored bounds as they are drawn.
        drawRectangle(canvas, pathInfo, paint, dealX, dealY);
    }

    @Override
    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo editPathInfo, Paint paint) {
        drawRectangle(canvas, editPathInfo, paint, 0, 0);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float firstPointX, float firstPointY, float endPointX, float endPointY) {
        drawRectangle(canvas, paint, firstPointX, firstPointY, endPointX, endPointY);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF getDelLimitRectF) {
        // Erasing and redrawing use the same bounds rectangle as drawing, with no offset.
        Path pathInfoClip = getRectanglePath(pathInfo, 0, 0);
        reDrawDeletePath(pathInfoClip, paint, getDelLimitRectF);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {
        Path path = getRectanglePath(pathInfo, 0, 0);
        deletePath(path, paint);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        // Fills the caller's path with the bounds rectangle at no offset.
        getRectanglePath(path, pathInfo, 0, 0);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float downX, float downY, float moveX, float moveY, float eraserRadius) {
        // Hit testing for the eraser uses the default check with no shape-specific logic.
        return checkDeleteDefault(pathInfo, downX, downY, moveX, moveY, eraserRadius);
    }
}
