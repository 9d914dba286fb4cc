/*
 * Base class for editable geometric shapes: it checks whether a proposed bounding box is allowed
 * for each shape type, creates and positions drag-handle ImageViews for a shape's points, and
 * clamps moves to an editing area inset from the configured limits. Each public interface method
 * either works directly on a GeometryEditPathInfo or hands off to an abstract "Inner" hook that a
 * subclass implements. The GeometryEditPathInfo passed in holds the shared state: points, extra
 * drag points, the current bounds and the temp bounds. Whenever bounds change they are pushed into
 * mConfig.updateRange. scaleEditPathInfo must fill the temp bounds before scaleEditPathInfoInner
 * runs, and updateScaleEditPathInfo reads those temp bounds and then copies them over the current
 * bounds.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HandWritingViewHelper;
import com.pelnotor.xh_handwriting.R;
import com.pelnotor.xh_handwriting.inner.DragPoint;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;

import java.util.ArrayList;
import java.util.List;

import static com.pelnotor.xh_handwriting.HWGlobalConfig.sCircleLimitDiameter;
import static com.pelnotor.xh_handwriting.HWGlobalConfig.sDragPointDiameter;
import static com.pelnotor.xh_handwriting.HWGlobalConfig.sDragPointDiameter2;
import static com.pelnotor.xh_handwriting.HWGlobalConfig.sDragPointRadius;
import static com.pelnotor.xh_handwriting.HWGlobalConfig.sImgBtnDiameter;
import static com.pelnotor.xh_handwriting.utils.HWLogUtils.i;
import static com.pelnotor.xh_handwriting.utils.Utils.isListEmpty;
import static com.pelnotor.xh_handwriting.utils.Utils.isListNotEmpty;

public abstract class HWAbsBaseEditDrawable extends HWAbsBaseDrawable implements HWEditDrawable {

    /**
     * Scale modes that getScaleType returns and updateRecPointInfo switches on: only x changed,
     * only y changed, or both changed.
     */
    protected static final int SCALE_X = 0;
    protected static final int SCALE_Y = 1;
    protected static final int SCALE_XY = 2;

    public HWAbsBaseEditDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /**
     * Builds a new PointInfo on every call, so each shape point is its own object and can be
     * changed in place without touching other points.
     */
    protected PointInfo obtainGeometryPoint(final float x, final float y, final int index) {
        final PointInfo arrowPoint = new PointInfo();
        arrowPoint.x = x;
        arrowPoint.y = y;
        arrowPoint.index = index;
        return arrowPoint;
    }

    /**
     * Returns true (invalid) when any edge lies outside the editing limits, or when the box is too
     * small for the given shape type. The range check uses the raw edges, but the size checks use
     * absolute width and height, so a box whose right edge is left of its left edge is judged by
     * its size. Shape types not listed are always invalid.
     */
    @Override
    public boolean isGeometryEditInvalid(DrawType drawType, float left, float top, float right, float bottom) {
        boolean invalid = false;
        final float width = right - left;
        final float height = bottom - top;
        final float uWidth = Math.abs(width);
        final float uHeight = Math.abs(height);
        final int l = getLeftLimit();
        final int t = getTopLimit();
        final int r = getRightLimit();
        final int b = getBottomLimit();
        // Limits are inclusive: an edge exactly on a limit is still in range.
        final boolean isOutRange = left < l || top < t || right > r || bottom > b;
        if (isOutRange) {
            invalid = true;
        } else {
            switch (drawType) {
                case PARALLELOGRAM: // 平行四边形
                case RECTANGLE: // 矩形
                case TRIANGLE: // 三角形
                case RHOMBUS:// 菱形
                    if (uWidth < sDragPointDiameter || uHeight < sDragPointDiameter) {
                        invalid = true;
                    }
                    break;
                // An axis only needs room in one direction, so it is invalid only when both width
                // and height are under one handle diameter.
                case COORDINATE:// 坐标轴
                    if (uWidth < sDragPointDiameter
                            && uHeight < sDragPointDiameter) {
                        invalid = true;
                    }
                    break;
                // A number axis is horizontal, so only its width is checked.
                case NUMBER_AXIS:// 数轴
                    if (uWidth < sDragPointDiameter) {
                        invalid = true;
                    }
                    break;
                case TRAPEZIUM:// 梯形
                    // Checks the top edge, which is inset by a quarter of the width on each side;
                    // its length works out to half the width. Example: width 100 gives difference
                    // 25 and a top edge of |100 - 50| = 50, so the trapezium is invalid when 50 is
                    // less than sDragPointDiameter.
                    final float difference = width / 4;
                    if (Math.abs(right - difference - (left + difference)) < sDragPointDiameter
                            || uHeight < sDragPointDiameter) {
                        invalid = true;
                    }
                    break;
                // Circles use their own minimum diameter for both sides.
                case CIRCLE:// 圆
                case CIRCLE_INCLUSIVE_CENTER:// 内置圆点的圆
                    if (uWidth < sCircleLimitDiameter
                            || uHeight < sCircleLimitDiameter) {
                        invalid = true;
                    }
                    break;
                case ARC: // 圆弧(较宽的)
                case ARC2: // 圆弧(较尖的)
                    // Arcs use the smaller radius limit and, as with the axis, fail only when both
                    // sides are too small.
                    if (uWidth < sDragPointRadius
                            && uHeight < sDragPointRadius) {
                        invalid = true;
                    }
                    break;
                case CUBE:// 正方体
                case CYLINDER:// 圆柱
                case CONE:// 圆锥
                // Solid shapes and the oval need the larger sDragPointDiameter2 on both sides.
                case OVAL: // 椭圆
                    if (uWidth < sDragPointDiameter2 || uHeight < sDragPointDiameter2) {
                        invalid = true;
                    }
                    break;
                default:
                    // 不支持编辑的图形一律视为无效
                    invalid = true;
                    break;
            }
        }
        return invalid;
    }

    /**
     * Stamps the colour and the numeric type code onto the record, then lets the subclass fill in
     * points from the temp bounds.
     */
    @Override
    public void recordGeometryPathInfo(final int color, GeometryEditPathInfo editPathInfo, final float tempLeft,
                                       final float tempTop, final float tempRight, final float tempBottom) {
        editPathInfo.color = color;
        editPathInfo.drawType = mDrawType.getCode();
        recordGeometryPathInfoInner(editPathInfo, tempLeft, tempTop, tempRight,
                tempBottom);
    }

    /**
     * Inflates a fresh handle view, tags it, adds it to dragView with margins computed from the
     * point, and wraps view, point and extra flag in a DragPoint. Each call adds one child to
     * dragView.
     */
    protected DragPoint initAddDragPoint(GeometryEditPathInfo editPathInfo, PointInfo pointInfo,
                                         ViewGroup dragView, boolean isExtraDragPoint) {
        final ImageView imageView =  (ImageView) View.inflate(dragView.getContext(), R.layout.layout_item_drag_point, null);
        imageView.setTag(getDragViewTag(pointInfo, isExtraDragPoint));
        dragView.addView(imageView, initDragViewParams(editPathInfo, pointInfo));
        return new DragPoint(imageView, pointInfo, isExtraDragPoint);
    }

    /**
     * Tag scheme: a regular point with index 2 gets "2", an extra point with index 2 gets "e_2",
     * so the two kinds stay distinct even when their indices match.
     */
    private String getDragViewTag(final PointInfo pointInfo, final boolean isExtraDragPoint) {
        return isExtraDragPoint ? "e_" + pointInfo.index : String.valueOf(pointInfo.index);
    }

    private RelativeLayout.LayoutParams initDragViewParams(GeometryEditPathInfo editPathInfo, final PointInfo pointInfo) {
        return getDragViewParams(null, editPathInfo, pointInfo);
    }
    
    /**
     * Reuses the given params when present. The handle size sDragPointDiameter is set only when
     * new params are created. The margins place the handle relative to the shape's left/top,
     * shifted by sImgBtnDiameter. Example: point x 150, left 100, sImgBtnDiameter 40 gives left
     * margin round(150 - 100 + 40) = 90.
     */
    private RelativeLayout.LayoutParams getDragViewParams(RelativeLayout.LayoutParams params, GeometryEditPathInfo editPathInfo, final PointInfo pointInfo) {
        if (params == null) {
            params = new RelativeLayout.LayoutParams(sDragPointDiameter, sDragPointDiameter);
        }
        final int x = Math.round(pointInfo.x - editPathInfo.left + sImgBtnDiameter);
        final int y = Math.round(pointInfo.y - editPathInfo.top + sImgBtnDiameter);
        params.setMargins(x, y, 0, 0);
        return params;
    }

    /**
     * Interface entry point that only forwards to the overridable inner version.
     */
    @Override
    public List<DragPoint> initAddEditDragPointView(GeometryEditPathInfo editPathInfo, ViewGroup dragView) {
        return initAddEditDragPointViewInner(editPathInfo, dragView);
    }

    /**
     * Returns null, not an empty list, when the shape has no points. Points with a negative index
     * get no handle. Every extra drag point gets a handle tagged with "e_". The list holds regular
     * handles first, in point order, then extra ones.
     */
    protected List<DragPoint> initAddEditDragPointViewInner(GeometryEditPathInfo editPathInfo, ViewGroup dragView) {
        if (isListEmpty(editPathInfo.pointsList)) {
            return null;
        }
        final List<DragPoint> dragPoints = new ArrayList<>();
        for (PointInfo pointInfo : editPathInfo.pointsList) {
            if (pointInfo.index < 0) {
                continue;
            }
            dragPoints.add(initAddDragPoint(editPathInfo, pointInfo, dragView, false));
        }
        if (isListNotEmpty(editPathInfo.extraDragPoints)) {
            for (PointInfo pointInfo : editPathInfo.extraDragPoints) {
                dragPoints.add(initAddDragPoint(editPathInfo, pointInfo, dragView, true));
            }
        }
        return dragPoints;
    }

    /**
     * Drawing is left entirely to the subclass.
     */
    @Override
    public void drawEditPathInfo(Canvas canvas, final GeometryEditPathInfo infoInner, final Paint paint) {
        drawEditPathInfoInner(canvas, infoInner, paint);
    }

    /**
     * The editing area is the configured area inset on each side by the handle radius plus the
     * image-button diameter. Example: config left 0, radius 10, button 40 gives a left limit of
     * 50.
     */
    public int getLeftLimit() {
        return mConfig.getLeftLimit() + sDragPointRadius + sImgBtnDiameter;
    }

    public int getTopLimit() {
        return mConfig.getTopLimit() + sDragPointRadius + sImgBtnDiameter;
    }

    public int getRightLimit() {
        return mConfig.getRightLimit() - sDragPointRadius - sImgBtnDiameter;
    }

    /**
     * The bottom limit is pulled in by one extra pixel compared with the other sides.
     */
    public int getBottomLimit() {
        return mConfig.getBottomLimit() - sDragPointRadius - sImgBtnDiameter - 1;
    }

    /**
     * Adds the delta, clamps the result to [left limit, right limit], and truncates it to int
     * rather than rounding. Example: tempX 30, x 5, left limit 50 gives 50.
     */
    protected int getTempX(float tempX, float x) {
        tempX += x;
        final int l = getLeftLimit();
        final int r = getRightLimit();
        if (tempX < l) {
            tempX = l;
        }
        if (tempX > r) {
            tempX = r;
        }
        return (int) tempX;
    }
    
    /**
     * Vertical counterpart of getTempX: clamps to [top limit, bottom limit] and truncates.
     */
    protected int getTempY(float tempY, float y) {
        tempY += y;
        final int t = getTopLimit();
        final int b = getBottomLimit();
        if (tempY < t) {
            tempY = t;
        }
        if (tempY > b) {
            tempY = b;
        }
        return (int) tempY;
    }

    /**
     * Uses the point's current x as the start position.
     */
    protected int getValidateDistanceX(final PointInfo info, final float distance) {
        return getValidateDistanceX(info.x, distance);
    }

    /**
     * Returns the delta, shortened so that left + delta stays inside the horizontal limits, then
     * rounded. Example: left 60, distanceX -20, left limit 50 gives -10. A delta that already fits
     * is returned unchanged apart from rounding.
     */
    protected int getValidateDistanceX(final float left, final float distanceX) {
        final float newLeft = left + distanceX;
        final int l = getLeftLimit();
        final int r = getRightLimit();
        float newDistanceX = distanceX;
        if (newLeft < l) {
            newDistanceX = l - left;
        }
        if (newLeft > r) {
            newDistanceX = r - left;
        }
        return Math.round(newDistanceX);
    }

    /**
     * Same clamping as the float overload below, using the point's current y as the start.
     */
    protected int getValidateDistanceY(final PointInfo info, final float distance) {
        float y = info.y + distance;
        float newDistance = distance;
        final int t = getTopLimit();
        final int b = getBottomLimit();
        if (y < t) {
            newDistance = t - info.y;
        }
        if (y > b) {
            newDistance = b - info.y;
        }
        return Math.round(newDistance);
    }

    /**
     * Shortens distanceY so that top + distanceY stays within [top limit, bottom limit]. Example:
     * top 400, distanceY 30, bottom limit 410 gives 10.
     */
    protected int getValidateDistanceY(final float top, final float distanceY) {
        final float newTop = top + distanceY;
        final int t = getTopLimit();
        final int b = getBottomLimit();
        float newDistanceY = distanceY;
        if (newTop < t) {
            newDistanceY = t - top;
        }
        if (newTop > b) {
            newDistanceY = b - top;
        }
        return Math.round(newDistanceY);
    }

    /**
     * True only when the point lies strictly outside the inclusive editing limits on some side.
     */
    protected boolean isOutRange(final float x, final float y) {
        return x < getLeftLimit() || x > getRightLimit() || y < getTopLimit() || y > getBottomLimit();
    }

    /**
     * Same as getOffsetPoint with offset 0, but throws NullPointerException instead of returning
     * null when the point list is empty.
     */
    protected PointInfo getPoint(final PathInfo info, int index) {
        final PointInfo pointInfo = getOffsetPoint(info, index, 0);
        if (pointInfo == null) {
            throw new NullPointerException("索引越界");
        }
        return pointInfo;
    }

    protected PointInfo getOffsetPoint(PathInfo info, PointInfo pointInfo, int offset) {
        return getOffsetPoint(info, pointInfo.index, offset);
    }

    /**
     * Returns null on an empty list. Indices that run past the end wrap around by subtracting the
     * list size repeatedly. Example: size 4, index 3, offset 2 gives 5, then 1.
     */
    protected PointInfo getOffsetPoint(PathInfo info, int index, int offset) {
        if (isListEmpty(info.pointsList)) {
            return null;
        }
        final int listSize = info.pointsList.size();
        index += offset;
        while(index >= listSize) {
            index -= listSize;
        }
        return info.pointsList.get(index);
    }

    /**
     * Returns true when moving the point by (moveX, moveY) would bring it within maxDif of its
     * opposite point, or would carry it past that point on the wrong side. For axis types the
     * opposite is the last point. Otherwise it is two steps ahead, wrapping around: with 4 points,
     * index 3 maps to 1.
     */
    protected boolean isDragViewCanNotMove(final GeometryEditPathInfo recordInfo, final PointInfo pointInfo,
                                           final float moveX, final float moveY, final int maxDif) {
        final int index = pointInfo.index;
        final int pointSize = recordInfo.pointsList.size();
        final boolean isCoordinate = mDrawType == DrawType.NUMBER_AXIS || mDrawType == DrawType.COORDINATE;
        final int oppositeIndex = isCoordinate ? pointSize - 1 : // 如果是数轴，则pointSize - 1 为这个点的对点
                (index + 2 >= pointSize ? index + 2 - pointSize : index + 2);
        final float moveEndX = pointInfo.x + moveX;
        final float moveEndY = pointInfo.y + moveY;
        PointInfo oppositePoint = recordInfo.pointsList.get(oppositeIndex);
        float oppositeX = oppositePoint.x;
        // For a trapezium the x to compare against comes from the point's horizontal partner (0
        // with 1, 2 with 3). The y still comes from the diagonal point.
        if (mDrawType == DrawType.TRAPEZIUM) { // 如果是梯形，则取相邻点的另一邻点的x坐标
            switch (index) {
                case 0:
                    oppositeX = recordInfo.pointsList.get(1).x;
                    break;
                case 1:
                    oppositeX = recordInfo.pointsList.get(0).x;
                    break;
                case 2:
                    oppositeX = recordInfo.pointsList.get(3).x;
                    break;
                case 3:
                    oppositeX = recordInfo.pointsList.get(2).x;
                    break;
                default:
                    break;
            }
        }
        final float oppositeY = oppositePoint.y;

        // true表示点不可以移动
        boolean canNotMove = isCoordinate ? // 数轴只能横向移动，坐标轴20，30点只能横向移动，其它点只能纵向移动
                (moveX == 0 ? Math.abs(oppositeY - moveEndY) < maxDif : moveY != 0 || Math.abs(oppositeX - moveEndX) < maxDif) :
                Math.abs(oppositeX - moveEndX) < maxDif || Math.abs(oppositeY - moveEndY) < maxDif; // 表示moveEnd和opposite两点重合

        // Direction checks for points 0 to 3 (left-top, right-top, right-bottom, left-bottom).
        // Each point must stay at least maxDif on its own side of the opposite. Example: index 0,
        // opposite (200, 200), maxDif 20, end (190, 150) is blocked because 190 > 180.
        if (!canNotMove) {
            switch (index) {
                case 3: {
                    if (isCoordinate) {
                        canNotMove = moveEndX > oppositeX - maxDif;
                    } else {
                        canNotMove = moveEndX > oppositeX - maxDif || moveEndY < oppositeY + maxDif;
                    }
                    break;
                }
                case 2: {
                    if (isCoordinate) {
                        canNotMove = moveEndY < oppositeY + maxDif;
                    } else {
                        canNotMove = moveEndY < oppositeY + maxDif || moveEndX < oppositeX + maxDif;
                    }
                    break;
                }
                case 1: {
                    if (isCoordinate) {
                        canNotMove = moveEndX < oppositeX + maxDif;
                    } else {
                        canNotMove = moveEndX < oppositeX + maxDif || moveEndY > oppositeY - maxDif;
                    }
                    break;
                }
                case 0: {
                    if (isCoordinate) {
                        canNotMove = moveEndY > oppositeY - maxDif;
                    } else {
                        canNotMove = moveEndY > oppositeY - maxDif || moveEndX > oppositeX - maxDif;
                    }
                    break;
                }
            }
        }
        return canNotMove;
    }

    /**
     * Expects at least four points, ordered left-top, right-top, right-bottom, left-bottom. Moving
     * one corner also moves the neighbours that share its edges, so the shape stays a rectangle.
     * Each point is clamped separately, so a clamped corner can end up out of line with its
     * neighbours.
     */
    protected void updateRecPointInfo(final GeometryEditPathInfo info, final PointInfo pointInfo,
                                   final float moveX, final float moveY) {
        final PointInfo leftTop = info.pointsList.get(0);
        final PointInfo rightTop = info.pointsList.get(1);
        final PointInfo rightBottom = info.pointsList.get(2);
        final PointInfo leftBottom = info.pointsList.get(3);
        final int tagIndex = pointInfo.index;
        // Example: moveX 5, moveY 0 gives SCALE_X, so only the dragged side's x changes. moveX 5,
        // moveY 3 gives SCALE_XY.
        final int scaleType = getScaleType(moveX, moveY);
        switch (scaleType) {
            case SCALE_XY:
                switch (tagIndex) {
                    case 0:
                        // 左上角的点，则右上角的点的y和左下角的点的x坐标都变化
                        updatePointInfo(leftTop, moveX, moveY);
                        updatePointInfo(rightTop, 0, moveY);
                        updatePointInfo(leftBottom, moveX, 0);
                        break;
                    case 1:
                        // 右上角的点，则左上角的点的y和右下角的点的x坐标都变化
                        updatePointInfo(rightTop, moveX, moveY);
                        updatePointInfo(leftTop, 0, moveY);
                        updatePointInfo(rightBottom, moveX, 0);
                        break;
                    case 2:
                        // 右下角的点，则左下角的点的y和右上角的点的x坐标都变化
                        updatePointInfo(rightBottom, moveX, moveY);
                        updatePointInfo(leftBottom, 0, moveY);
                        updatePointInfo(rightTop, moveX, 0);
                        break;
                    case 3:
                        // 左下角的点，则右下角的点的y和左上角的点的x坐标都变化
                        updatePointInfo(leftBottom, moveX, moveY);
                        updatePointInfo(rightBottom, 0, moveY);
                        updatePointInfo(leftTop, moveX, 0);
                        break;
                }
                break;
            case SCALE_X:
                // 横向缩放：拖动左侧的点（0或3）时左边两点的x坐标变化，否则右边两点的x坐标变化
                if (tagIndex == 0 || tagIndex == 3) {
                    updatePointInfo(leftTop, moveX, 0);
                    updatePointInfo(leftBottom, moveX, 0);
                } else {
                    updatePointInfo(rightTop, moveX, 0);
                    updatePointInfo(rightBottom, moveX, 0);
                }
                break;
            case SCALE_Y:
                // 纵向缩放：拖动上方的点（0或1）时上边两点的y坐标变化，否则下边两点的y坐标变化
                if (tagIndex == 0 || tagIndex == 1) {
                    updatePointInfo(leftTop, 0, moveY);
                    updatePointInfo(rightTop, 0, moveY);
                } else {
                    updatePointInfo(rightBottom, 0, moveY);
                    updatePointInfo(leftBottom, 0, moveY);
                }
                break;
        }
    }

    /**
     * Recomputes the bounds as the min/max over all points, stores them on info and passes them to
     * the config. Does nothing when there are no points.
     */
    protected void updateEditPathInfoRange(final GeometryEditPathInfo info) {
        if (isListEmpty(info.pointsList)) {
            return;
        }
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = Float.MIN_VALUE;
        float maxY = Float.MIN_VALUE;
        for (PointInfo point : info.pointsList) {
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
        }
        info.left = minX;
        info.top = minY;
        info.right = maxX;
        info.bottom = maxY;
        if (HandWritingViewHelper.DEBUG) {
            i(TAG, "updatePathRangeInfo() >>> left:" + minX + ", top:" + minY +
                    ", right:" + maxX + ", bottom:" + maxY);
        }
        mConfig.updateRange(minX, minY, maxX, maxY);
    }

    /**
     * Moves the point in place and clamps each axis to the editing limits on its own. Unlike
     * getTempX, the result stays a float.
     */
    protected void updatePointInfo(final PointInfo pointInfo, final float moveX, final float moveY) {
        float tempX = pointInfo.x + moveX;
        float tempY = pointInfo.y + moveY;
        if (HandWritingViewHelper.DEBUG) {
            i(TAG, "updateDragPointInfo() >>> tempX : " + tempX + ",tempY : " + tempY);
        }
        final int l = getLeftLimit();
        final int t = getTopLimit();
        final int r = getRightLimit();
        final int b = getBottomLimit();
        if (tempX < l) {
            tempX = l;
        }
        if (tempY < t) {
            tempY = t;
        }
        if (tempX > r) {
            tempX = r;
        }
        if (tempY > b) {
            tempY = b;
        }
        pointInfo.x = tempX;
        pointInfo.y = tempY;
    }

    /**
     * Repositions every handle from its point's current coordinates. Margins are measured from
     * editPathInfo.left/top, so this has to run after points or bounds change.
     */
    public void updateDragPoints(GeometryEditPathInfo editPathInfo, List<DragPoint> dragPoints) {
        if (isListEmpty(dragPoints)) {
            return;
        }
        for (DragPoint dragPoint : dragPoints) {
            updateDragViewParams(editPathInfo, dragPoint);
        }
    }

    /**
     * Casts the view's existing LayoutParams to RelativeLayout.LayoutParams and updates them in
     * place rather than replacing them.
     */
    private void updateDragViewParams(GeometryEditPathInfo editPathInfo, DragPoint dragPoint) {
        final ImageView moveImageView = dragPoint.getDragView();
        PointInfo pointInfo = dragPoint.getPointInfo();
        moveImageView.setLayoutParams(getDragViewParams((RelativeLayout.LayoutParams) moveImageView.getLayoutParams(), editPathInfo, pointInfo));
    }

    /**
     * A zero move returns false without calling the subclass.
     */
    @Override
    public boolean updateEditDragPoint(final GeometryEditPathInfo info, final PointInfo pointInfo,
                                       float moveX, float moveY, final boolean isExtraDragPoint) {
        if (moveX == 0 && moveY == 0) {
            return false;
        }
        return updateEditDragPointInner(info, pointInfo, moveX, moveY, isExtraDragPoint);
    }

    /**
     * Translates every point by the distance. The bounds are taken from the arguments as given,
     * not recomputed from the points, and nothing here clamps them.
     */
    @Override
    public void updateEditPathInfo(GeometryEditPathInfo pathInfo, final float distanceX,
                                   final float distanceY, float newLeft,
                                   float newTop, float newRight, float newBottom) {
        for (PointInfo pointInfo : pathInfo.pointsList) {
            pointInfo.x += distanceX;
            pointInfo.y += distanceY;
        }
        pathInfo.left = newLeft;
        pathInfo.top = newTop;
        pathInfo.right = newRight;
        pathInfo.bottom = newBottom;
        mConfig.updateRange(newLeft, newTop, newRight, newBottom);
    }

    /**
     * Maps each point from the current bounds to the temp bounds by keeping its relative position.
     * Example: left 100, width 200, x 200 gives scaleX 0.5. With temp left 100 and width 300, the
     * new x is 250. The temp bounds then become the current bounds, and the method always returns
     * true.
     */
    protected boolean updateScaleEditPathInfo(GeometryEditPathInfo pathInfo) {
        final float oWidth = pathInfo.right - pathInfo.left;
        final float oHeight = pathInfo.bottom - pathInfo.top;
        final float tWidth = pathInfo.tempRight - pathInfo.tempLeft;
        final float tHeight = pathInfo.tempBottom - pathInfo.tempTop;
        for (PointInfo pointInfo : pathInfo.pointsList) {
            final float scaleX = (pointInfo.x - pathInfo.left) / oWidth;
            final float scaleY = (pointInfo.y - pathInfo.top) / oHeight;
            final float tempX = scaleX * tWidth + pathInfo.tempLeft;
            final float tempY = scaleY * tHeight + pathInfo.tempTop;
            if (HandWritingViewHelper.DEBUG) {
                i(TAG, "scaleX = " + scaleX + ", scaleY = " + scaleY + ", tempX = " + tempX + ", tempY = " + tempY);
            }
            pointInfo.update(tempX, tempY);
        }
        updateGeometryTempRange(pathInfo);
        return true;
    }

        /**
         * Scaling keeps the left/top corner fixed and moves only right/bottom. Each of those stays
         * at least one handle diameter from left/top and no further than the limits. Example: left
         * 100, sDragPointDiameter 30 gives a minimum right of 130.
         */
        @Override
    public boolean scaleEditPathInfo(final GeometryEditPathInfo pathInfo, final float distanceX,
                                     final float distanceY) {
        final float left = pathInfo.left;
        final float top = pathInfo.top;
        final float right = pathInfo.right;
        final float bottom = pathInfo.bottom;
        int l = (int) (left + sDragPointDiameter);
        int t = (int) (top + sDragPointDiameter);
        final int r = getRightLimit();
        final int b = getBottomLimit();
        float tempRight = right + distanceX;
        float tempBottom = bottom + distanceY;
        // The upper limit is checked first, so when left + diameter exceeds the right limit, the
        // right limit wins.
        if (tempRight > r) {
            tempRight = r;
        } else if (tempRight < l) {
            tempRight = l;
        }
        if (tempBottom > b) {
            tempBottom = b;
        } else if (tempBottom < t) {
            tempBottom = t;
        }
        // Temp bounds must be set here before the subclass hook reads them.
        pathInfo.tempLeft = left;
        pathInfo.tempTop = top;
        pathInfo.tempRight = tempRight;
        pathInfo.tempBottom = tempBottom;
        return scaleEditPathInfoInner(pathInfo);
    }

    /**
     * Makes the temp bounds the current bounds and passes them to the config.
     */
    protected void updateGeometryTempRange(GeometryEditPathInfo editPathInfo) {
        editPathInfo.left = editPathInfo.tempLeft;
        editPathInfo.top = editPathInfo.tempTop;
        editPathInfo.right = editPathInfo.tempRight;
        editPathInfo.bottom = editPathInfo.tempBottom;
        mConfig.updateRange(editPathInfo.left, editPathInfo.top, editPathInfo.right, editPathInfo.bottom);
    }

    /**
     * Only when exactly one component is nonzero is it single-axis. Both nonzero, or both zero,
     * gives SCALE_XY.
     */
    protected int getScaleType(final float moveX, final float moveY) {
        int scaleType;
        if (moveX != 0 && moveY == 0) {
            scaleType = SCALE_X;
        } else if (moveY != 0 && moveX == 0) {
            scaleType = SCALE_Y;
        } else {
            scaleType = SCALE_XY;
        }
        return scaleType;
    }

    /**
     * Subclass hooks, each called only from the matching public method above, after that method's
     * own checks or set-up.
     */
    protected abstract void recordGeometryPathInfoInner(GeometryEditPathInfo editPathInfo, float tempLeft, float tempTop,
                                                        float tempRight, float tempBottom);
    protected abstract boolean updateEditDragPointInner(final GeometryEditPathInfo info, final PointInfo pointInfo,
                                                        float moveX, float moveY, final boolean isExtraDragPoint);
    protected abstract boolean scaleEditPathInfoInner(final GeometryEditPathInfo pathInfo);
    protected abstract void drawEditPathInfoInner(Canvas canvas, final GeometryEditPathInfo infoInner, final Paint paint);
}
