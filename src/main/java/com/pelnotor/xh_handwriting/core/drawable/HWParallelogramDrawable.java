/*
 * Edits a four-cornered shape that starts as an axis-aligned rectangle and can be reshaped into a
 * parallelogram. Dragging a corner rescales that corner, together with the points getOffsetPoint
 * returns at offsets 1 and 3, about the point at offset 2. Dragging one of the four edge-midpoint
 * handles shifts that edge's two corners by the same amount. After either kind of move, the bounds
 * are refreshed and the midpoints are recomputed from the corners. The corner list, the midpoint
 * list and the left/top/right/bottom bounds in GeometryEditPathInfo are shared state that the
 * edit, draw and erase methods read. When the corners sit on their bounding rectangle, small
 * right-angle marks are drawn inside each corner.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.xh.xhcore.common.util.DensityUtil;
import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.math.MathArithmetic;
import com.pelnotor.xh_handwriting.utils.HandWritingCacheUtils;
import com.pelnotor.xh_handwriting.utils.PaintUtils;
import com.pelnotor.xh_handwriting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 平行四边形，除四个顶点拖拽点外，还有四条边中点的额外拖拽点
 */
public class HWParallelogramDrawable extends HWAbsBaseEditDrawable {
    /**
     * Static, so one gray paint is shared by every instance for the right-angle marks.
     */
    private static Paint mRightAnglePaint = PaintUtils.getNewPathPaint(Color.GRAY);
    /**
     * Length in pixels of each arm of a right-angle mark, converted from 16dp once when the class
     * loads; a shape no more than twice this wide or tall gets no marks.
     */
    private static int mRightAngleOffset = DensityUtil.dp2px(16);

    public HWParallelogramDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /**
     * Corners are stored clockwise from top-left with indices 0 to 3 (TL, TR, BR, BL). The
     * midpoints of the top, right, bottom and left edges follow with indices 0 to 3, so extra
     * point i sits on the edge from corner i to corner i+1, wrapping to 0. For example, bounds
     * 0,0,200,100 give midpoints (100,0), (200,50), (100,100) and (0,50).
     */
    private void recordGeometryParallelogram(GeometryEditPathInfo editPathInfo, float pathLeft, float pathTop, float pathRight, float pathBottom) {
        List<PointInfo> pointInfoList = new ArrayList<>(4);
        pointInfoList.add(obtainGeometryPoint(pathLeft, pathTop, 0));
        pointInfoList.add(obtainGeometryPoint(pathRight, pathTop, 1));
        pointInfoList.add(obtainGeometryPoint(pathRight, pathBottom, 2));
        pointInfoList.add(obtainGeometryPoint(pathLeft, pathBottom, 3));
        editPathInfo.pointsList = pointInfoList;

        // 四条边中点作为额外拖拽点
        float centerX = (pathRight + pathLeft) / 2.0F;
        float centerY = (pathBottom + pathTop) / 2.0F;
        List<PointInfo> extraPointList = new ArrayList<>(4);
        extraPointList.add(obtainGeometryPoint(centerX, pathTop, 0));
        extraPointList.add(obtainGeometryPoint(pathRight, centerY, 1));
        extraPointList.add(obtainGeometryPoint(centerX, pathBottom, 2));
        extraPointList.add(obtainGeometryPoint(pathLeft, centerY, 3));
        editPathInfo.extraDragPoints = extraPointList;

        editPathInfo.left = pathLeft;
        editPathInfo.top = pathTop;
        editPathInfo.right = pathRight;
        editPathInfo.bottom = pathBottom;
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float pathLeft, float pathTop, float pathRight, float pathBottom) {
        recordGeometryParallelogram(editPathInfo, pathLeft, pathTop, pathRight, pathBottom);
    }

    /**
     * True only when both drag components move basePoint away from point; for example, base
     * (10,10), point (90,60) and drag (-5,-3) count as outward. A zero component, or a drag toward
     * point on either axis, yields false, which the caller treats as shrinking; equal coordinates
     * fall into the else branches.
     */
    protected boolean isScaleOut(PointInfo basePoint, PointInfo point, float distanceX, float distanceY) {
        if (basePoint.x < point.x) {
            if (basePoint.y < point.y) {
                if (distanceX < 0 && distanceY < 0) {
                    return true;
                }
            } else {
                if (distanceX < 0 && distanceY > 0) {
                    return true;
                }
            }
        } else {
            if (basePoint.y < point.y) {
                if (distanceX > 0 && distanceY < 0) {
                    return true;
                }
            } else {
                if (distanceX > 0 && distanceY > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true to refuse the drag and false after applying it. The point at offset 2 is the
     * fixed anchor, and the dragged corner and the points at offsets 1 and 3 are each recomputed
     * from the anchor and their own coordinates with one shared scaleFactor.
     */
    private boolean isParallelogramDragViewCanNotMove(GeometryEditPathInfo editPathInfo, PointInfo dragPoint, float distanceX, float distanceY) {
        PointInfo pointInfo = getOffsetPoint(editPathInfo, dragPoint, 1);
        PointInfo pointInfo2 = getOffsetPoint(editPathInfo, dragPoint, 2);
        PointInfo pointInfo3 = getOffsetPoint(editPathInfo, dragPoint, 3);
        if (pointInfo != null && pointInfo2 != null && pointInfo3 != null) {
            // The drag length divided by the dragged corner's distance from the anchor gives the
            // scale change. A drag of (30,40), which has length 50, against a distance of 200
            // gives 0.25, so scaleFactor is 1.25 when the drag moves away from the anchor and 0.75
            // otherwise.
            double distanceL = Math.hypot(distanceX, distanceY);
            double fullDistanceL = MathArithmetic.lineSpace(dragPoint, pointInfo2);
            float percentage = (float) ((distanceL) / fullDistanceL);
            boolean isScaleOut = isScaleOut(dragPoint, pointInfo2, distanceX, distanceY);
            float scaleFactor = isScaleOut ? percentage + 1 : 1 - percentage;

            // Coordinates are passed through keepDecimalPoint with 1 before the checks, so the
            // checks see the same values that are later stored.
            float xScale = HandWritingCacheUtils.keepDecimalPoint(Bezier.getLineValue(pointInfo2.x, dragPoint.x, scaleFactor), 1);
            float yScale = HandWritingCacheUtils.keepDecimalPoint(Bezier.getLineValue(pointInfo2.y, dragPoint.y, scaleFactor), 1);
            float xScale2 = HandWritingCacheUtils.keepDecimalPoint(Bezier.getLineValue(pointInfo2.x, pointInfo.x, scaleFactor), 1);
            float yScale2 = HandWritingCacheUtils.keepDecimalPoint(Bezier.getLineValue(pointInfo2.y, pointInfo.y, scaleFactor), 1);
            float xScale3 = HandWritingCacheUtils.keepDecimalPoint(Bezier.getLineValue(pointInfo2.x, pointInfo3.x, scaleFactor), 1);
            float yScale3 = HandWritingCacheUtils.keepDecimalPoint(Bezier.getLineValue(pointInfo2.y, pointInfo3.y, scaleFactor), 1);
            // Every rejection below returns before the first update, so a refused drag leaves all
            // points untouched.
            if (isOutRange(xScale, yScale) || isOutRange(xScale2, yScale2) || isOutRange(xScale3, yScale3)) {
                return true;
            }

            // Each moved point must stay at least sDragPointDiameter from the anchor, which stops
            // the shape from collapsing until handles overlap.
            double ll = MathArithmetic.lineSpace(pointInfo2.x, pointInfo2.y, xScale, yScale);
            if (ll < HWGlobalConfig.sDragPointDiameter) {
                return true;
            }

            double ll2 = MathArithmetic.lineSpace(pointInfo2.x, pointInfo2.y, xScale2, yScale2);
            if (ll2 < HWGlobalConfig.sDragPointDiameter) {
                return true;
            }

            double ll3 = MathArithmetic.lineSpace(pointInfo2.x, pointInfo2.y, xScale3, yScale3);
            if (ll3 < HWGlobalConfig.sDragPointDiameter) {
                return true;
            }

            // The anchor is never written, so it stays fixed while the other three points move.
            dragPoint.update(xScale, yScale);
            pointInfo.update(xScale2, yScale2);
            pointInfo3.update(xScale3, yScale3);
            return false;
        }
        // If any offset point is missing, the drag is refused.
        return true;
    }

    /**
     * Recomputes each edge midpoint as the average of its two corners, using the index pairing set
     * in recordGeometryParallelogram. It is skipped when there are no extra points and expects
     * four corners and four extra points.
     */
    private void updateParallelogramExtraPointInfo(GeometryEditPathInfo pathInfo) {
        if (Utils.isListEmpty(pathInfo.extraDragPoints)) {
            return;
        }
        PointInfo pointInfo = pathInfo.pointsList.get(0);
        PointInfo pointInfo2 = pathInfo.pointsList.get(1);
        PointInfo pointInfo3 = pathInfo.pointsList.get(2);
        PointInfo pointInfo4 = pathInfo.pointsList.get(3);
        PointInfo pointInfo5 = pathInfo.extraDragPoints.get(0);
        PointInfo pointInfo6 = pathInfo.extraDragPoints.get(1);
        PointInfo pointInfo7 = pathInfo.extraDragPoints.get(2);
        PointInfo pointInfo8 = pathInfo.extraDragPoints.get(3);
        pointInfo5.update((pointInfo.x + pointInfo2.x) * 0.5f, (pointInfo.y + pointInfo2.y) * 0.5f);

        pointInfo6.update((pointInfo2.x + pointInfo3.x) * 0.5f, (pointInfo2.y + pointInfo3.y) * 0.5f);

        pointInfo7.update((pointInfo3.x + pointInfo4.x) * 0.5f, (pointInfo3.y + pointInfo4.y) * 0.5f);

        pointInfo8.update((pointInfo4.x + pointInfo.x) * 0.5f, (pointInfo4.y + pointInfo.y) * 0.5f);
    }

    /**
     * The bounds are refreshed after the corners move and the midpoints after that, so the handles
     * and the bounds-based marks match the new corners. Returns whether the drag was applied.
     */
    private boolean updateEditParallelogram(GeometryEditPathInfo editPathInfo, PointInfo dragPoint, float distanceX, float distanceY) {
        if (isParallelogramDragViewCanNotMove(editPathInfo, dragPoint, distanceX, distanceY)) {
            return false;
        }
        updateEditPathInfoRange(editPathInfo);
        // 如果需要额外的拖拽点，需要更新
        updateParallelogramExtraPointInfo(editPathInfo);
        return true;
    }

    /**
     * An edge handle moves its two corners as one, so the move is refused unless
     * getValidateDistanceX and getValidateDistanceY return the same value for both corners of that
     * edge. Index 0 checks corners 0 and 1, index 1 checks 1 and 2, index 2 checks 2 and 3, and
     * index 3 checks 0 and 3; any other index is refused.
     */
    private boolean isParallelogramExtraDragViewCanNotMove(GeometryEditPathInfo editPathInfo, PointInfo dragPoint, float xDistanceX, float xDistanceY) {
        List<PointInfo> pointsList = editPathInfo.pointsList;
        PointInfo pointInfo = pointsList.get(0);
        PointInfo pointInfo2 = editPathInfo.pointsList.get(1);
        PointInfo pointInfo3 = editPathInfo.pointsList.get(2);
        PointInfo pointInfo4 = editPathInfo.pointsList.get(3);
        int index = dragPoint.index;
        switch (index) {
            case 0:
                if (getValidateDistanceX(pointInfo, xDistanceX) != getValidateDistanceX(pointInfo2, xDistanceX)) {
                    return true;
                }
                if (getValidateDistanceY(pointInfo, xDistanceY) != getValidateDistanceY(pointInfo2, xDistanceY)) {
                    return true;
                }
            break;
            case 1:
                if (getValidateDistanceX(pointInfo2, xDistanceX) != getValidateDistanceX(pointInfo3, xDistanceX)) {
                    return true;
                }
                if (getValidateDistanceY(pointInfo2, xDistanceY) != getValidateDistanceY(pointInfo3, xDistanceY)) {
                    return true;
                }
            break;
            case 2:
                if (getValidateDistanceX(pointInfo3, xDistanceX) != getValidateDistanceX(pointInfo4, xDistanceX)) {
                    return true;
                }
                if (getValidateDistanceY(pointInfo3, xDistanceY) != getValidateDistanceY(pointInfo4, xDistanceY)) {
                    return true;
                }
            break;
            case 3:
                if (getValidateDistanceX(pointInfo, xDistanceX) != getValidateDistanceX(pointInfo4, xDistanceX)) {
                    return true;
                }
                return getValidateDistanceY(pointInfo, xDistanceY) != getValidateDistanceY(pointInfo4, xDistanceY);
            default:
                return true;
        }
        return false;
    }

    /**
     * Shifts both corners of the dragged edge by the raw distance, then refreshes the bounds and
     * midpoints in the same order as a corner drag.
     */
    private boolean updateEditParallelogramExtra(GeometryEditPathInfo editPathInfo, PointInfo dragPoint, float distanceX, float distanceY) {
        if (isParallelogramExtraDragViewCanNotMove(editPathInfo, dragPoint, distanceX, distanceY)) {
            return false;
        }
        int index = dragPoint.index;
        // getOffsetPoint with the extra point's index and offsets 0 and 1 supplies the two corners
        // to shift; if either is null, nothing moves.
        PointInfo checkPoint = getOffsetPoint(editPathInfo, index, 0);
        PointInfo checkPoint2 = getOffsetPoint(editPathInfo, index, 1);
        if (checkPoint == null || checkPoint2 == null) {
            return false;
        }
        updatePointInfo(checkPoint, distanceX, distanceY);
        updatePointInfo(checkPoint2, distanceX, distanceY);

        updateEditPathInfoRange(editPathInfo);
        // 如果需要额外的拖拽点，需要更新
        updateParallelogramExtraPointInfo(editPathInfo);
        return true;
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo editPathInfo, PointInfo dragPoint, float distanceX, float distanceY, boolean isExtra) {
        // Extra points are the edge-midpoint handles; corner points take the scaling path instead.
        if (isExtra) {
            return updateEditParallelogramExtra(editPathInfo, dragPoint, distanceX, distanceY);
        }
        return updateEditParallelogram(editPathInfo, dragPoint, distanceX, distanceY);
    }

    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo editPathInfo) {
        // Midpoints are recomputed after the corners are scaled, and true is returned whatever
        // updateScaleEditPathInfo reports.
        updateScaleEditPathInfo(editPathInfo);
        updateParallelogramExtraPointInfo(editPathInfo);
        return true;
    }

    /**
     * The outline follows the stored corner points through getLineToPath, shifted by the offsets,
     * and is built on a fresh path from initGeometryPath.
     */
    private Path getParallelogramPath(PathInfo pathInfo, float xOffset, float yOffset) {
        Path path = initGeometryPath();
        return getLineToPath(path, pathInfo, xOffset, yOffset);
    }

    private void drawParallelogram(Canvas canvas, PathInfo pathInfo, Paint paint, float xOffset, float yOffset) {
        drawPath(canvas, paint, getParallelogramPath(pathInfo, xOffset, yOffset));
    }

    /**
     * Live preview while the shape is first drawn. The two touch points are sorted into an
     * axis-aligned rectangle so dragging in any direction works; for example, first (100,50) and
     * end (40,120) give left 40, top 50, right 100 and bottom 120.
     */
    private void drawParallelogram(Canvas canvas, Paint paint, float firstPointX, float firstPointY, float endPointX, float endPointY) {
        float pathLeft = Math.min(firstPointX, endPointX);
        float pathRight = Math.max(firstPointX, endPointX);
        float pathTop = Math.min(firstPointY, endPointY);
        float pathBottom = Math.max(firstPointY, endPointY);
        RectF rectF = new RectF(pathLeft, pathTop, pathRight, pathBottom);
        Path path = initGeometryPath();
        path.addRect(rectF, Path.Direction.CW);
        drawPath(canvas, paint, path);
    }

    /**
     * Draws a mark at each corner only while all four corners lie exactly on the corners of the
     * bounds.
     */
    private void drawParallelogramRightAngle(Canvas canvas, GeometryEditPathInfo editPathInfo) {
        if (Utils.isListEmpty(editPathInfo.pointsList)) {
            return;
        }
        List<PointInfo> pointsList = editPathInfo.pointsList;
        PointInfo pointInfo = pointsList.get(0);
        PointInfo pointInfo2 = editPathInfo.pointsList.get(1);
        PointInfo pointInfo3 = editPathInfo.pointsList.get(2);
        PointInfo pointInfo4 = editPathInfo.pointsList.get(3);
        float pathLeft = editPathInfo.left;
        float pathTop = editPathInfo.top;
        float pathRight = editPathInfo.right;
        float pathBottom = editPathInfo.bottom;
        // Both sides must be longer than two arm lengths, so marks at opposite corners cannot meet
        // or cross.
        if ((pathRight - pathLeft <= 2 * mRightAngleOffset) || (pathBottom - pathTop <= 2 * mRightAngleOffset)) {
            return;
        }
        boolean isRightAngle = pointInfo.isEquals(pathLeft, pathTop)
                && pointInfo2.isEquals(pathRight, pathTop)
                && pointInfo3.isEquals(pathRight, pathBottom)
                && pointInfo4.isEquals(pathLeft, pathBottom);
        // The snap happens after isRightAngle was computed, so the marks first appear on the
        // following draw. Only the x spread of the left edge and the y spread of the top edge are
        // checked against 1.5 pixels; for example, corner 0 at x 100.0 and corner 3 at x 101.2
        // differ by 1.2 and snap. This draw method therefore changes the stored corners and
        // midpoints.
        if (!isRightAngle) {
            // 接近直角时对齐到外接矩形，直角标记在下次绘制时显示
            float leftOffset = Math.abs(pointInfo.x - pointInfo4.x);
            float topOffset = Math.abs(pointInfo.y - pointInfo2.y);
            if (leftOffset < .5f + 1 && topOffset < .5f + 1) {
                pointInfo.update(pathLeft, pathTop);
                pointInfo2.update(pathRight, pathTop);
                pointInfo3.update(pathRight, pathBottom);
                pointInfo4.update(pathLeft, pathBottom);
                updateParallelogramExtraPointInfo(editPathInfo);
            }
        }
        if (isRightAngle) {
            // Each mark is an L of two segments with side mRightAngleOffset inside its corner, and
            // all four marks go into one path drawn with the gray paint.
            float leftRightAngleStartX = pathLeft + mRightAngleOffset;
            float topRightAngleStartY = pathTop + mRightAngleOffset;
            float rightRightAngleEndX = pathRight - mRightAngleOffset;
            float bottomRightAngleEndY = pathBottom - mRightAngleOffset;
            Path path = initGeometryPath();

            // 左上角直角
            path.moveTo(leftRightAngleStartX, pathTop);
            path.lineTo(leftRightAngleStartX, topRightAngleStartY);
            path.lineTo(pathLeft, topRightAngleStartY);
            // 右上角直角
            path.moveTo(rightRightAngleEndX, pathTop);
            path.lineTo(rightRightAngleEndX, topRightAngleStartY);
            path.lineTo(pathRight, topRightAngleStartY);
            // 右下角直角
            path.moveTo(pathRight, bottomRightAngleEndY);
            path.lineTo(rightRightAngleEndX, bottomRightAngleEndY);
            path.lineTo(rightRightAngleEndX, pathBottom);
            // 左下角直角
            path.moveTo(leftRightAngleStartX, pathBottom);
            path.lineTo(leftRightAngleStartX, bottomRightAngleEndY);
            path.lineTo(pathLeft, bottomRightAngleEndY);

            drawPath(canvas, mRightAnglePaint, path);
        }
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float dealX, float dealY) {
        // dealX and dealY shift the stored outline as it is drawn.
        drawParallelogram(canvas, pathInfo, paint, dealX, dealY);
    }

    @Override
    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo editPathInfo, Paint paint) {
        // Edit mode draws with no offset and then adds the right-angle marks, which may also snap
        // the corners.
        drawParallelogram(canvas, editPathInfo, paint, 0, 0);
        drawParallelogramRightAngle(canvas, editPathInfo);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float firstPointX, float firstPointY, float endPointX, float endPointY) {
        drawParallelogram(canvas, paint, firstPointX, firstPointY, endPointX, endPointY);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF getDelLimitRectF) {
        // Erasing and redrawing use the same corner-based outline as drawing, with no offset.
        Path path = getParallelogramPath(pathInfo, 0, 0);
        reDrawDeletePath(path, paint, getDelLimitRectF);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {
        Path path = getParallelogramPath(pathInfo, 0, 0);
        deletePath(path, paint);
    }

    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        // Appends the corner outline to the caller's path instead of building a new one.
        getLineToPath(path, pathInfo, 0, 0);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float downX, float downY, float moveX, float moveY, float eraserRadius) {
        // Hit testing for the eraser uses the default check with no shape-specific logic.
        return checkDeleteDefault(pathInfo, downX, downY, moveX, moveY, eraserRadius);
    }
}
