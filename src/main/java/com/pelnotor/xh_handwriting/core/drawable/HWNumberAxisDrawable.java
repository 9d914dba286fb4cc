/*
 * Builds and edits a number-axis shape: a horizontal line with arrow heads, a small circle at a
 * stored centre point, and tick marks every axis unit on both sides of it. Recording stores three
 * points (right end, left end, centre) and a thin band around the line as bounds. Edits only move
 * the two ends horizontally. Stored shapes are drawn, erased and filled through getNumberAxisPath,
 * while the live preview builds the same shape straight from the drag rectangle.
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
import com.pelnotor.xh_handwriting.utils.HWLogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数轴。
 * 左右两个箭头，中间为圆形。
 *
 */
public class HWNumberAxisDrawable extends HWAbsBaseEditDrawable {

    public HWNumberAxisDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    /**
     * Puts the line at the rectangle's vertical middle, with index 1 at the right end, 3 at the
     * left end and -1 at the centre that later anchors the circle and ticks. For a drag from
     * (100,40) to (400,80) the points are (400,60), (100,60) and (250,60).
     */
    private void recordGeometryNumberAxis(PathInfo pathInfo,
                                          float left, float top, float right, float bottom) {
        List<PointInfo> pointInfoList = new ArrayList<>(3);
        float midY = (top + bottom) / 2.0F;
        pointInfoList.add(obtainGeometryPoint(right, midY, 1));
        pointInfoList.add(obtainGeometryPoint(left, midY, 3));
        float centreX = (left + right) / 2.0F;
        pointInfoList.add(obtainGeometryPoint(centreX, midY, -1));

        // 记录
        top = midY - HWGlobalConfig.AXIS_OTHER_LENGTH;
        // The drag height is discarded: the stored bounds become a band of twice AXIS_OTHER_LENGTH
        // around the line.
        bottom = midY + HWGlobalConfig.AXIS_OTHER_LENGTH;
        pathInfo.pointsList = pointInfoList;
        pathInfo.left = left;
        pathInfo.top = top;
        pathInfo.right = right;
        pathInfo.bottom = bottom;
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo pathInfo,
                                               float left, float top, float right, float bottom) {
        recordGeometryNumberAxis(pathInfo, left, top, right, bottom);
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo pathInfo,
                                               PointInfo pointInfo,
                                               float diffX, float diffY, boolean precision) {
        // 只调整宽度
        if (isDragViewCanNotMove(pathInfo, pointInfo, diffX, 0, HWGlobalConfig.sDragPointRadius)) {
            return false;
        }
        // Both the limit check and this move use 0 as the vertical change, so only horizontal
        // motion counts.
        updatePointInfo(pointInfo, diffX, 0);
        // Only the end handles change the bounds; the centre point keeps its recorded place, so
        // dragging one end lengthens or shortens the axis on that side only.
        int index = pointInfo.index;
        if (index == 1) {
            pathInfo.right = pointInfo.x;
        } else if (index == 3) {
            pathInfo.left = pointInfo.x;
        }
        mConfig.updateRange(pathInfo.left, pathInfo.top, pathInfo.right, pathInfo.bottom);
        return true;
    }

    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo pathInfo) {
        // 只调整宽度
        pathInfo.tempBottom = pathInfo.bottom;
        // Copying the stored bottom into tempBottom before the shared scaling step keeps the
        // band's bottom edge at its recorded value.
        return updateScaleEditPathInfo(pathInfo);
    }

    /*------------------------------------------------------------------------------------------- getPath*/
    
    /*-------------------------------------------------------------------------PathInto对象-介绍图形的绘制路径*/
    private Path getNumberAxisPath(PathInfo pathInfo, float offsetX, float offsetY) {
        return getNumberAxisPath(initGeometryPath(), pathInfo, offsetX, offsetY);
    }

    private Path getNumberAxisPath(Path path, PathInfo pathInfo, float offsetX, float offsetY) {
        // Needs exactly the three recorded points; otherwise it logs and returns the path as
        // passed in. The circle centre comes from the third point rather than the box midpoint,
        // and coordinates are truncated to int after the offset is added.
        if (pathInfo.pointsList != null && pathInfo.pointsList.size() == 3) {
            float arrowLength = HWGlobalConfig.AXIS_ARROW_HEIGHT;
            float otherLength = HWGlobalConfig.AXIS_OTHER_LENGTH;
            PointInfo pointInfo = pathInfo.pointsList.get(2);
            path = obtainNumberAxisPath(path,
                    (int) (pathInfo.left + offsetX), (int) (pathInfo.right + offsetX),
                    (int) (pointInfo.x + offsetX), (int) (pointInfo.y + offsetY),
                    arrowLength, otherLength);
        } else {
            HWLogUtils.e(TAG, "NumberAxisPath信息封装有误，pathInfo.pointsList.size() != 3");
        }
        return path;
    }

    /*-------------------------------------------------------------------------真实对象-描述图形路线*/

    /**
     * 绘制直线：数轴
     */
    private void drawNumberAxis(Canvas canvas, Paint paint, float left, float top, float right, float bottom) {
        //给定中心点及其偏移量
        float min_left = Math.min(left, right);
        // Sorting the corners lets the preview work for drags in any direction; here the centre is
        // always the rectangle's midpoint.
        float max_left = Math.max(left, right);
        float min_top = Math.min(top, bottom);
        float max_top = Math.max(top, bottom);
        float arrowHeight = HWGlobalConfig.AXIS_ARROW_HEIGHT;
        float otherLength = HWGlobalConfig.AXIS_OTHER_LENGTH;
        Path path = initGeometryPath();
        float midX = (min_left + max_left) / 2.0F;
        float midY = (min_top + max_top) / 2.0F;
        path = obtainNumberAxisPath(path,
                min_left, max_left, midX, midY, arrowHeight, otherLength);
        drawPath(canvas, paint, path);
    }

    
    protected Path obtainNumberAxisPath(Path path,
                                        float left, float right, float midX, float midY,
                                        float arrowHeight, float otherLength) {
        // Arrow line, circle and ticks all go into one path, so a single drawPath renders them
        // together.
        int axisUnit = mConfig.getAxisUnit();//数轴单位
        obtainArrowPath(path, left, midY, right, midY, arrowHeight, otherLength);

        path.addCircle(midX, midY, otherLength, Path.Direction.CCW);
        // 绘制数轴刻度
        int plusLen = (int) ((right - midX) / axisUnit);
        // plusLen counts whole units between centre and right end, and i is incremented before
        // use, so the first tick is one unit out and none sits at the centre. Example: a distance
        // of 250 with unit 60 gives ticks at +60, +120, +180, +240.
        float tempRight, tempLeft;
        for (int i = 0; i < plusLen; ) {
            i++;
            tempRight = midX + (i * axisUnit);
            // Each tick runs from otherLength above the line down to the line.
            path.moveTo(tempRight, midY - otherLength);
            path.lineTo(tempRight, midY);
        }
        // The left side has its own count, so an off-centre centre point gives different tick
        // counts per side.
        int minusLen = (int) ((midX - left) / axisUnit);
        for (int i = 0; i < minusLen; ) {
            i++;
            tempLeft = midX - (i * axisUnit);
            path.moveTo(tempLeft, midY - otherLength);
            path.lineTo(tempLeft, midY);
        }
        return path;
    }

    private void drawNumberAxis(Canvas canvas, PathInfo pathInfo, Paint paint,
                                float offsetX, float offsetY) {
        Path path = getNumberAxisPath(pathInfo, offsetX, offsetY);
        drawPath(canvas, paint, path);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        drawNumberAxis(canvas, pathInfo, paint, offsetX, offsetY);
    }

    @Override
    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo pathInfo, Paint paint) {
        drawNumberAxis(canvas, pathInfo, paint, 0, 0);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint
            , float left, float top, float right, float bottom) {
        drawNumberAxis(canvas, paint, left, top, right, bottom);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo deletePathInfo, Paint paint, RectF rectF) {
        // Redraw after delete, erase and fill all use the same zero-offset path as drawing at
        // rest.
        Path path = getNumberAxisPath(deletePathInfo, 0f, 0f);
        reDrawDeletePath(path, paint, rectF);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {
        Path path = getNumberAxisPath(pathInfo, 0f, 0f);
        deletePath(path, paint);
    }

    
    @Override
    protected void fillPathInner(Path path, PathInfo pathInfo) {
        getNumberAxisPath(path, pathInfo, 0f, 0f);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float previousX, float previousY,
                                    float x, float y, float delLength) {
        return checkDeleteDefault(pathInfo, previousX, previousY, x, y, delLength);
    }

}
