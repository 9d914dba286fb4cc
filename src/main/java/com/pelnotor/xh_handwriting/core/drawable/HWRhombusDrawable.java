/*
 * Handles a rhombus whose four vertices sit at the midpoints of the sides of its bounding box.
 * Recording stores the box and the vertices in top, right, bottom, left order, with indices 0 to
 * 3. A drag on a vertex first works out a new box into the temp fields. Only when that box stays
 * large enough are the vertices and the stored box rewritten. Drawing, erasing and filling build a
 * line path from the recorded points, while onDrawInner builds its path straight from a box it is
 * given.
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
 * 菱形
 *
 */
public class HWRhombusDrawable extends HWAbsBaseEditDrawable {

    public HWRhombusDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    // 记录菱形信息
    private void recordGeometryRhombus(GeometryEditPathInfo pathInfo, float left, float top, float right, float bottom){
        // 菱形的4个顶点是：4条边的中点，记录顶点
        final float centerX = (left + right) / 2;
        final float centerY = (top + bottom) / 2;
        // 目前所有的点的顺序：top,right,bottom,left
        List<PointInfo> tempPointsList = new ArrayList<>(4);
        // Indices 0 to 3 match the switch cases used when dragging and the list positions read
        // back in updateEditDragPointInner, so the order must stay top, right, bottom, left.
        // Example: box (0,0,100,60) gives top (50,0), right (100,30), bottom (50,60), left (0,30).
        PointInfo topPoint = obtainGeometryPoint(centerX, top, 0);
        PointInfo rightPoint = obtainGeometryPoint(right, centerY, 1);
        PointInfo bottomPoint = obtainGeometryPoint(centerX, bottom, 2);
        PointInfo leftPoint = obtainGeometryPoint(left, centerY, 3);
        tempPointsList.add(topPoint);
        tempPointsList.add(rightPoint);
        tempPointsList.add(bottomPoint);
        tempPointsList.add(leftPoint);
        pathInfo.pointsList = tempPointsList;
        // The box is stored next to the points because the drag check reads its starting edges
        // from these fields, not from the points.
        pathInfo.left = left;
        pathInfo.top = top;
        pathInfo.right = right;
        pathInfo.bottom = bottom;
    }

    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo pathInfo, float left, float top, float right, float bottom) {
        recordGeometryRhombus(pathInfo, left, top, right, bottom);
    }

    private boolean isRhombusDragViewCanNotMove(GeometryEditPathInfo pathInfo, PointInfo dragPointInfo, float transX, float transY){
        float left = pathInfo.left;
        float top = pathInfo.top;
        float right = pathInfo.right;
        float bottom = pathInfo.bottom;
        // 需要拖动的边
        int dragIndex = dragPointInfo.index;
        // 按拖动的顶点调整边界，相邻两边随之联动
        switch (dragIndex){
            case 0:
                top += transY;
                left -= transY;
                right += transY;
                break;
            case 1:
                right += transX;
                top += transX;
                bottom -= transX;
                break;
            case 2:
                bottom += transY;
                left += transY;
                right -= transY;
                break;
            case 3:
                left += transX;
                top -= transX;
                bottom += transX;

        }
        boolean canNotMove = false;
        int rhombusLeftLimit = getLeftLimit();
        int rhombusTopLimit = getTopLimit();
        int rhombusRightLimit = getRightLimit();
        int rhombusBottomLimit = getBottomLimit();
        // 左上的边界
        if (left < rhombusLeftLimit) {
            left = rhombusLeftLimit;
        }
        if (top < rhombusTopLimit) {
            top = rhombusTopLimit;
        }
        // 右下的边界
        if (right > rhombusRightLimit) {
            right = rhombusRightLimit;
        }
        if (bottom > rhombusBottomLimit) {
            bottom = rhombusBottomLimit;
        }
        canNotMove = canNotMove || (bottom - top < HWGlobalConfig.sDragPointDiameter ) || (right - left < HWGlobalConfig.sDragPointDiameter);
        if(!canNotMove) {
            pathInfo.tempLeft = left;
            pathInfo.tempTop = top;
            pathInfo.tempRight = right;
            pathInfo.tempBottom = bottom;
        }
        return canNotMove;
    }

    /**
     * Works out a new box for a drag on vertex dragPointInfo.index. The dragged edge and its
     * opposite edge move by the same amount in opposite directions, so the centre stays put.
     * Returns true to refuse the drag, and writes the temp box only when it accepts.
     */
    private boolean isRhombusDragViewCanNotMove2(GeometryEditPathInfo pathInfo, PointInfo dragPointInfo, float transX, float transY){
        float left = pathInfo.left;
        float top = pathInfo.top;
        float right = pathInfo.right;
        float bottom = pathInfo.bottom;
        // 需要拖动的边
        int dragIndex = dragPointInfo.index;

        float realTransY;
        float realTransX;
        // 拖动的边与对边同时向相反方向移动，保持中心不变
        switch (dragIndex){
            case 0:
                // The drag is first limited against the dragged edge, negated, then limited again
                // against the opposite edge. The result is applied negated to the top and as it is
                // to the bottom. When neither call limits it, top=100, bottom=300, transY=10 gives
                // realTransY=-10, so top becomes 110 and bottom 290.
                realTransY = getValidateDistanceY(bottom, -getValidateDistanceY(top, transY));
                top += -realTransY;
                bottom -= -realTransY;
                break;
            case 1:
                // Side vertices only change the width, and both sides move together; the height
                // stays as recorded.
                realTransX = getValidateDistanceX(left, -getValidateDistanceX(right, transX));
                right += -realTransX;
                left -= -realTransX;
                break;
            case 2:
                realTransY = getValidateDistanceY(top, -getValidateDistanceY(bottom, transY));
                bottom += -realTransY;
                top -= -realTransY;
                break;
            case 3:
                realTransX = getValidateDistanceX(right, -getValidateDistanceX(left, transX));
                left += -realTransX;
                right -= -realTransX;

        }
        boolean canNotMove = false;
        // The drag is refused when the height or the width ends up below
        // HWGlobalConfig.sDragPointDiameter. Because the test is strict, a size of exactly the
        // diameter is allowed.
        canNotMove = canNotMove || (bottom - top < HWGlobalConfig.sDragPointDiameter ) || (right - left < HWGlobalConfig.sDragPointDiameter);
        // On refusal the temp fields keep their old values, so callers must check the return value
        // before reading them.
        if(!canNotMove) {
            pathInfo.tempLeft = left;
            pathInfo.tempTop = top;
            pathInfo.tempRight = right;
            pathInfo.tempBottom = bottom;
        }
        return canNotMove;
    }

    @Override
    protected boolean updateEditDragPointInner(GeometryEditPathInfo pathInfo, PointInfo dragPointInfo, float diffX, float diffY, boolean isExtra) {
        //检测拖动移动后，画图是否小于区域
        if(isRhombusDragViewCanNotMove2(pathInfo, dragPointInfo, diffX, diffY)){
            return false;
        }
        float left = pathInfo.tempLeft;
        float top = pathInfo.tempTop;
        float right = pathInfo.tempRight;
        float bottom = pathInfo.tempBottom;
        // 目前所有的点的顺序：top,right,bottom,left
        final float centerX = (left + right) / 2;
        final float centerY = (top + bottom) / 2;
        pathInfo.pointsList.get(0).update(centerX, top);
        pathInfo.pointsList.get(1).update(right, centerY);
        pathInfo.pointsList.get(2).update(centerX, bottom);
        pathInfo.pointsList.get(3).update(left, centerY);

        pathInfo.left = left;
        pathInfo.top = top;
        pathInfo.right = right;
        pathInfo.bottom = bottom;
        // 更新范围
        mConfig.updateRange(left, top, right, bottom);
        return true;
    }

    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo pathInfo) {
        return updateScaleEditPathInfo(pathInfo);
    }


    /**
     * Stored shapes get their path from the recorded points through getLineToPath, with disX and
     * disY passed on as the offset; callers pass 0,0 when they want none.
     */
    private Path getRhombusPath(PathInfo pathInfo, float disX, float disY){
        Path path = initGeometryPath();
        return getLineToPath(path, pathInfo, disX, disY);
    }

    private void drawRhombus(Canvas canvas, PathInfo pathInfo, Paint paint, float disX, float disY){
        drawPath(canvas, paint, getRhombusPath(pathInfo, disX, disY));
    }

    private void drawRhombus(Canvas canvas, Paint paint, float left, float top, float right, float bottom){
        // Min and max put the box in order, so a drag that ends above or left of its start still
        // gives a proper rhombus; for example left=100, right=20 gives tempLeft 20 and tempRight
        // 100.
        float tempLeft = Math.min(left, right);
        float tempTop = Math.min(top, bottom);
        float tempRight = Math.max(left, right);
        float tempBottom = Math.max(top, bottom);
        final float centerX = (tempLeft + tempRight) / 2;
        final float centerY = (tempTop + tempBottom) / 2;
        // 真实的四个边的点的坐标
        Path path = initGeometryPath();
        // 设置绘制起始点 顶部
        path.moveTo(centerX, tempTop);
        // 右边
        path.lineTo(tempRight, centerY);
        // 底部
        path.lineTo(centerX, tempBottom);
        // 左边
        path.lineTo(tempLeft, centerY);
        // 继续绘制到起点 封闭曲线
        path.close();
        drawPath(canvas, paint, path);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float disX, float disY) {
        drawRhombus(canvas, pathInfo, paint, disX, disY);
    }

    @Override
    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo pathInfo, Paint paint) {
        // While editing, the recorded points are drawn with no offset.
        drawRhombus(canvas, pathInfo, paint, 0, 0);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top, float right, float bottom) {
        // Unlike the other draw methods, this builds the outline from the given box, not from
        // recorded points.
        drawRhombus(canvas, paint, left, top, right, bottom);
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF originalDst) {
        // Erasing rebuilds the same point path used for drawing, with no offset.
        reDrawDeletePath(getRhombusPath(pathInfo, 0, 0), paint, originalDst);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {
        deletePath(getRhombusPath(pathInfo, 0, 0), paint);
    }

    @Override
    protected void fillPathInner(Path contentPath, PathInfo dstPathInfo) {
        // Appends the outline to the caller's contentPath instead of a new path.
        getLineToPath(contentPath, dstPathInfo, 0, 0);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float oldX, float oldY, float x, float y, float tolerance) {
        return checkDeleteDefault(pathInfo, oldX, oldY, x, y, tolerance);
    }
}
