/*
 * Builds, edits and erases ovals and circles described by a bounding box plus four edge-midpoint
 * handles. Recording stores the box and handles. Dragging dispatches on the draw type: an oval
 * moves one edge along its own axis and re-centres the other handles. A circle first computes a
 * candidate square into the temp fields, then applies it only if that passes the size limit.
 * Scaling squares the temp box for circles before the shared scaling step. Stored shapes are
 * drawn, erased and filled as addOval over the box, and the erase hit test uses the ellipse's
 * centre and semi-axes.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.HandWritingViewHelper;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.math.MathArithmetic;
import com.pelnotor.xh_handwriting.utils.HWLogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 椭圆、圆
 *
 */
public class HWOvalDrawable extends HWAbsBaseEditDrawable {

    public HWOvalDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    private void recordGeometryOval(PathInfo pathInfo, float left, float top, float right, float bottom) {
        // Handles are the edge midpoints: 0 top, 1 right, 2 bottom, 3 left. The midpoint
        // coordinates are truncated to int here, while the box keeps its float edges.
        List<PointInfo> pointInfoList = new ArrayList<>(4);
        float another = (int) ((right + left) / 2.0F);
        pointInfoList.add(obtainGeometryPoint(another, top, 0));
        another = (int) ((bottom + top) / 2.0F);
        pointInfoList.add(obtainGeometryPoint(right, another, 1));
        another = (int) ((right + left) / 2.0F);
        pointInfoList.add(obtainGeometryPoint(another, bottom, 2));
        another = (int) ((bottom + top) / 2.0F);
        pointInfoList.add(obtainGeometryPoint(left, another, 3));

        pathInfo.pointsList = pointInfoList;
        pathInfo.left = left;
        pathInfo.top = top;
        pathInfo.right = right;
        pathInfo.bottom = bottom;
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo pathInfo, float left, float top, float right,
        float bottom) {
        recordGeometryOval(pathInfo, left, top, right, bottom);
    }

    /**
     * A null opposite handle blocks the move. Otherwise the move is refused when the dragged
     * handle would come closer than sDragPointDiameter2 to the opposite handle along its own axis:
     * y for top and bottom, x for the sides.
     */
    protected boolean isOvalDragViewCanNotMove(GeometryEditPathInfo pathInfo, PointInfo pointInfo, float diffX, float diffY) {
        PointInfo oppositePointInfo = getOffsetPoint(pathInfo, pointInfo, 2);
        if (oppositePointInfo == null) {
            return true;
        }
        float x = pointInfo.x + diffX;
        float y = pointInfo.y + diffY;
        int index = pointInfo.index;
        if (index == 0 || index == 2) {
            return Math.abs(oppositePointInfo.y - y) < HWGlobalConfig.sDragPointDiameter2;
        }
        return Math.abs(oppositePointInfo.x - x) < HWGlobalConfig.sDragPointDiameter2;
    }

    /**
     * Re-centres all four handles from the current bounds, without the int truncation used when
     * recording. It reads pathInfo's edges, so it must run after they are updated.
     */
    private void updateOvalPoints(GeometryEditPathInfo pathInfo) {
        PointInfo u = getPoint(pathInfo, 0);
        PointInfo r = getPoint(pathInfo, 1);
        PointInfo d = getPoint(pathInfo, 2);
        PointInfo l = getPoint(pathInfo, 3);
        float left = pathInfo.left;
        float top = pathInfo.top;
        float right = pathInfo.right;
        float bottom = pathInfo.bottom;

        float another = (right + left) / 2.0F;
        u.update(another, top);
        another = (bottom + top) / 2.0F;
        r.update(right, another);
        another = (right + left) / 2.0F;
        d.update(another, bottom);
        another = (bottom + top) / 2.0F;
        l.update(left, another);
    }

    private boolean updateEditOval(GeometryEditPathInfo pathInfo, PointInfo pointInfo, float diffX, float diffY) {
        // Top and bottom handles move only vertically and side handles only horizontally. A drag
        // with no motion on that axis returns false before any state changes.
        int index = pointInfo.index;
        if (index == 0 || index == 2) {
            // 只要调整高度即可
            if (diffY == 0) {
                return false;
            }
            diffX = 0;
        }
        if (index == 1 || index == 3) {
            // 只要调整宽度即可
            if (diffX == 0) {
                return false;
            }
            diffY = 0;
        }
        if (isOvalDragViewCanNotMove(pathInfo, pointInfo, diffX, diffY)) {
            return false;
        }
        // Order matters: the dragged handle moves first, then the range is refreshed, then
        // updateOvalPoints re-centres the other three handles from the new bounds.
        updatePointInfo(pointInfo, diffX, diffY);
        updateEditPathInfoRange(pathInfo);
        updateOvalPoints(pathInfo);
        return true;
    }

    /**
     * Computes, in ints, the square a circle drag would produce. It writes the result into the
     * temp fields only when both sides reach sCircleLimitDiameter, and updateEditCircle reads
     * those fields right after this returns false.
     */
    protected boolean isCircleDragViewCanNotMove(GeometryEditPathInfo pathInfo, PointInfo pointInfo, float diffX, float diffY) {
        PointInfo opposite = getOffsetPoint(pathInfo, pointInfo, 2);
        if (opposite == null) {
            return true;
        }
        int oppositeX = (int) opposite.x;
        int oppositeY = (int) opposite.y;
        int left = (int) pathInfo.left;
        int top = (int) pathInfo.top;
        int right = (int) pathInfo.right;
        int bottom = (int) pathInfo.bottom;

        // The drag is halved and truncated. The dragged edge gets an even offset and the two
        // adjacent edges get half of it in opposite directions, so both sides change by the same
        // amount. Example: diffX = 7 on the right handle gives halfX 3, an offset of 6 for right
        // and -3/+3 for top/bottom.
        int halfX = (int) (diffX / 2);
        int halfY = (int) (diffY / 2);
        int halfDiffX = halfX * 2;
        int halfDiffY = halfY * 2;
        if (HandWritingViewHelper.DEBUG) {
            HWLogUtils.i(TAG, "width = " + (right - left) + ", height = " + (bottom - top));
        }
        switch (pointInfo.index) {
            case 0:// U
                top = getTempY(top, halfDiffY);
                left = getTempX(left, halfY);
                right = getTempX(right, -halfY);
                break;
            case 1:// R
                right = getTempX(right, halfDiffX);
                top = getTempY(top, -halfX);
                bottom = getTempY(bottom, halfX);
                break;
            case 2:// D
                bottom = getTempY(bottom, halfDiffY);
                left = getTempX(left, -halfY);
                right = getTempX(right, halfY);
                break;
            case 3:// L
                left = getTempX(left, halfDiffX);
                top = getTempY(top, halfX);
                bottom = getTempY(bottom, -halfX);
                break;
        }

        // 先保持任意边长相等
        int width = right - left;
        int height = bottom - top;
        // A box that is not square is rebuilt from the opposite handle using the shorter side,
        // rounded down to an even length so each half is whole. Example: width 101 and height 96
        // give halfLength 48 and a 96 side, centred on the opposite handle across the drag axis.
        if (width != height) {
            int length = Math.min(width, height);
            int halfLength = length / 2;
            int lengthDiff = halfLength * 2;
            switch (pointInfo.index) {
                case 0:// U
                    top = getTempY(oppositeY, -lengthDiff);
                    left = getTempX(oppositeX, -halfLength);
                    right = getTempX(oppositeX, halfLength);
                    break;
                case 1:// R
                    right = getTempX(oppositeX, lengthDiff);
                    top = getTempY(oppositeY, -halfLength);
                    bottom = getTempY(oppositeY, halfLength);
                    break;
                case 2:// D
                    bottom = getTempY(oppositeY, lengthDiff);
                    left = getTempX(oppositeX, -halfLength);
                    right = getTempX(oppositeX, halfLength);
                    break;
                case 3:// L
                    left = getTempX(oppositeX, -lengthDiff);
                    top = getTempY(oppositeY, -halfLength);
                    bottom = getTempY(oppositeY, halfLength);
                    break;
            }
        }

        // 判断是否满足最小边长要求
        int height2 = bottom - top;
        // Both sides must meet the limit; a rejected drag leaves the temp fields and the shape
        // unchanged.
        int width2 = right - left;
        boolean canNotMove = height2 < HWGlobalConfig.sCircleLimitDiameter
                || width2 < HWGlobalConfig.sCircleLimitDiameter;
        if (!canNotMove) {
            // 记录临时数据
            pathInfo.tempLeft = left;
            pathInfo.tempTop = top;
            pathInfo.tempRight = right;
            pathInfo.tempBottom = bottom;
        }
        return canNotMove;
    }

    private boolean updateEditCircle(GeometryEditPathInfo pathInfo, PointInfo pointInfo, float diffX, float diffY) {
        if (isCircleDragViewCanNotMove(pathInfo, pointInfo, diffX, diffY)) {
            return false;
        }

        // These are the square edges isCircleDragViewCanNotMove has just stored.
        float left = pathInfo.tempLeft;
        float top = pathInfo.tempTop;
        float right = pathInfo.tempRight;
        float bottom = pathInfo.tempBottom;

        // The handles are placed on the edge midpoints of the new square.
        float centerX = (left + right) / 2.0F;
        float centerY = (top + bottom) / 2.0F;

        PointInfo u = getPoint(pathInfo, 0);
        PointInfo r = getPoint(pathInfo, 1);
        PointInfo d = getPoint(pathInfo, 2);
        PointInfo l = getPoint(pathInfo, 3);
        u.update(centerX, top);
        r.update(right, centerY);
        d.update(centerX, bottom);
        l.update(left, centerY);

        // The temp square becomes the real bounds, and the same box is reported to the config's
        // range.
        pathInfo.left = left;
        pathInfo.top = top;
        pathInfo.right = right;
        pathInfo.bottom = bottom;
        mConfig.updateRange(left, top, right, bottom);
        return true;
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo pathInfo, PointInfo pointInfo, float diffX,
        float diffY, boolean precision) {
        // Only OVAL and the two circle types are handled; any other type rejects the drag.
        switch (mDrawType) {
            case OVAL:
                return updateEditOval(pathInfo, pointInfo, diffX, diffY);
            case CIRCLE:
            case CIRCLE_INCLUSIVE_CENTER:
                return updateEditCircle(pathInfo, pointInfo, diffX, diffY);
        }
        return false;
    }

    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo pathInfo) {
        switch (mDrawType) {
            case OVAL:
                return updateScaleEditPathInfo(pathInfo);
            case CIRCLE:
            case CIRCLE_INCLUSIVE_CENTER:
                return scaleCircleEditPathInfo(pathInfo);
        }
        return false;
    }

    private boolean scaleCircleEditPathInfo(GeometryEditPathInfo pathInfo) {
        // Forces the temp box into a square before the shared scaling step. The side is the
        // smaller of width and height, raised to at least sCircleLimitDiameter and anchored at
        // tempLeft/tempTop. Example: 120 by 80 becomes 80 by 80, and with a limit of 40, 30 by 50
        // becomes 40 by 40.
        float tempLeft = pathInfo.tempLeft;
        float tempTop = pathInfo.tempTop;
        float tempRight = pathInfo.tempRight;
        float tempBottom = pathInfo.tempBottom;
        float width = tempRight - tempLeft;
        float height = tempBottom - tempTop;
        float length = Math.min(width, height);
        length = Math.max(length, HWGlobalConfig.sCircleLimitDiameter);
        pathInfo.tempRight = tempLeft + length;
        pathInfo.tempBottom = tempTop + length;
        return updateScaleEditPathInfo(pathInfo);
    }

    /*------------------------------------------------------------------------------------------- getPath*/
    
    /*-------------------------------------------------------------------------PathInto对象-介绍图形的绘制路径*/
    private Path getOvalPath(PathInfo pathInfo, float offsetX, float offsetY) {
        return getOvalPath(initGeometryPath(), pathInfo, offsetX, offsetY);
    }

    private Path getOvalPath(Path path, PathInfo pathInfo, float offsetX, float offsetY) {
        // The offset shifts all four edges, so the oval moves without changing size.
        float left = pathInfo.left + offsetX;
        float top = pathInfo.top + offsetY;
        float right = pathInfo.right + offsetX;
        float bottom = pathInfo.bottom + offsetY;
        RectF rectF = new RectF(left, top, right, bottom);
        // 顺时针
        path.addOval(rectF, Path.Direction.CW);
        return path;
    }

    /*-------------------------------------------------------------------------真实对象-描述图形路线*/

    /**
     * 绘制椭圆
     *
     */
    private void drawOval(Canvas canvas, Paint paint, float left, float top, float right, float bottom) {
        // The live preview builds the oval straight from the drag rectangle rather than from
        // stored handles.
        Path path = initGeometryPath();
        RectF rectF = new RectF(left, top, right, bottom);
        path.addOval(rectF, Path.Direction.CW);
        drawPath(canvas, paint, path);
    }

    private void drawOval(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        Path path = getOvalPath(pathInfo, offsetX, offsetY);
        drawPath(canvas, paint, path);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        drawOval(canvas, pathInfo, paint, offsetX, offsetY);
    }

    @Override
    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo pathInfo, Paint paint) {
        drawOval(canvas, pathInfo, paint, 0, 0);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint
            , float left, float top, float right, float bottom) {
        drawOval(canvas, paint, left, top, right, bottom);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo deletePathInfo, Paint paint, RectF rectF) {
        // Redraw after delete, erase and fill all use the same zero-offset oval as drawing at
        // rest.
        Path path = getOvalPath(deletePathInfo, 0f, 0f);
        reDrawDeletePath(path, paint, rectF);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {
        Path path = getOvalPath(pathInfo, 0f, 0f);
        deletePath(path, paint);
    }

    
    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        getOvalPath(path, pathInfo, 0f, 0f);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float previousX, float previousY,
                                    float x, float y, float delLength) {
        // The hit test uses the stored box's semi-axes and centre; a box (0,0,200,100) gives a =
        // 100, b = 50 and a centre of (100,50). Only the current pointer position and delLength go
        // to the check.
        float a = (pathInfo.right - pathInfo.left) / 2;
        float b = (pathInfo.bottom - pathInfo.top) / 2;
        float centreX = pathInfo.left + a;
        float centreY = pathInfo.top + b;
        return MathArithmetic.checkOvalDelete(centreX, centreY, a, b, x, y, delLength);
    }

}
