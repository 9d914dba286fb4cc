/*
 * Draws and edits two shapes, chosen by mDrawType. The triangle has its corners at the top-left,
 * bottom-left and bottom-right of its box. The trapezium's bottom spans the full box width, and
 * its top is inset by a quarter of the width on each side. The trapezium also keeps four edge
 * handles in extraDragPoints, one at the middle of each side. Its corner drags and edge-handle
 * drags move the recorded points, refresh the range, and then rebuild the edge handles from the
 * corners, so edits depend on that call order. Drawing and erasing build a line path from the
 * recorded points, while onDrawInner builds it from a given box.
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
import com.pelnotor.xh_handwriting.utils.HandWritingCacheUtils;
import com.pelnotor.xh_handwriting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 3角形、梯形
 */
public class HWTriangleOrTrapeziumDrawable extends HWAbsBaseEditDrawable {

    public HWTriangleOrTrapeziumDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    // 记录三角形信息
    private void recordGeometryTriangle(PathInfo pathInfo, float left, float top, float right, float bottom){
        List<PointInfo> tempPointsList = new ArrayList<>(3);
        // Indices follow list order: 0 top-left, 1 bottom-left, 2 bottom-right. No box fields are
        // set here; recordGeometryPathInfo sets them.
        PointInfo topLeftPoint = obtainGeometryPoint(left, top, 0);
        PointInfo bottomLeftPoint = obtainGeometryPoint(left, bottom, 1);
        PointInfo bottomRightPoint = obtainGeometryPoint(right, bottom, 2);
        tempPointsList.add(topLeftPoint);
        tempPointsList.add(bottomLeftPoint);
        tempPointsList.add(bottomRightPoint);
        pathInfo.pointsList = tempPointsList;
    }

    // 记录梯形信息
    private void recordGeometryTrapezium(GeometryEditPathInfo pathInfo, float left, float top, float right, float bottom){
        // Corners run clockwise from the top-left (0 top-left, 1 top-right, 2 bottom-right, 3
        // bottom-left), and the drag code reads them by that position.
        List<PointInfo> tempPointsList = new ArrayList<>(4);
        // 宽度
        float width = right - left;
        // 梯形的上面的两个点 左右对称，各向内收四分之一宽度
        float topDis = width / 4;
        float topLeftX = HandWritingCacheUtils.keepDecimalPoint(left + topDis, 1);
        float topRightX = HandWritingCacheUtils.keepDecimalPoint(right - topDis, 1);
        // 下面的两个点是left、right
        PointInfo topLeftPoint = obtainGeometryPoint(topLeftX, top, 0);
        PointInfo topRightPoint = obtainGeometryPoint(topRightX, top, 1);
        PointInfo bottomRightPoint = obtainGeometryPoint(right, bottom, 2);
        PointInfo bottomLeftPoint = obtainGeometryPoint(left, bottom, 3);
        tempPointsList.add(topLeftPoint);
        tempPointsList.add(topRightPoint);
        tempPointsList.add(bottomRightPoint);
        tempPointsList.add(bottomLeftPoint);
        pathInfo.pointsList = tempPointsList;
        // Edge handles use the same clockwise indices: 0 top, 1 right, 2 bottom, 3 left. The side
        // handles sit halfway down, at the midpoint of each slanted side. With the example above
        // they land at (100,top), (175,mid), (100,bottom) and (25,mid).
        float topCenterX = (topLeftX + topRightX) / 2;
        float topCenterY = (top + bottom) / 2;
        List<PointInfo> tempExtraPointsList = new ArrayList<>(4);
        tempExtraPointsList.add(obtainGeometryPoint(topCenterX, top, 0));
        tempExtraPointsList.add(obtainGeometryPoint((right + topRightX) / 2, topCenterY, 1));
        tempExtraPointsList.add(obtainGeometryPoint(topCenterX, bottom, 2));
        tempExtraPointsList.add(obtainGeometryPoint((left + topLeftX) / 2, topCenterY, 3));
        pathInfo.extraDragPoints = tempExtraPointsList;
    }

    @Override
    public void recordGeometryPathInfo(int color, GeometryEditPathInfo pathInfo, float left, float top, float right, float bottom) {
        // The triangle is built from the arguments and the trapezium from the temp box. In both
        // cases the stored box is copied from the temp fields, so these are expected to hold the
        // box when this is called.
        pathInfo.color = color;
        pathInfo.drawType = mDrawType.getCode();
        switch(mDrawType){
            case TRIANGLE:
                recordGeometryTriangle(pathInfo, left, top, right, bottom);
                break;
            case TRAPEZIUM:
                recordGeometryTrapezium(pathInfo, pathInfo.tempLeft, pathInfo.tempTop, pathInfo.tempRight, pathInfo.tempBottom);
                break;
        }
        pathInfo.left = pathInfo.tempLeft;
        pathInfo.top = pathInfo.tempTop;
        pathInfo.right = pathInfo.tempRight;
        pathInfo.bottom = pathInfo.tempBottom;
    }

    /**
     * Left empty; this class does its recording in recordGeometryPathInfo above.
     */
    @Override
    protected void recordGeometryPathInfoInner(GeometryEditPathInfo pathInfo, float left, float top, float right, float bottom) {

    }

    private boolean updateEditTriangle(GeometryEditPathInfo pathInfo, PointInfo dragPointInfo, float diffX, float diffY){
        // Triangle corners move by the full delta with no size check, and the drag is always
        // accepted.
        updatePointInfo(dragPointInfo, diffX, diffY);

        updateEditPathInfoRange(pathInfo);
        return true;
    }

    /**
     * The getScaleType results are handled as follows: SCALE_X applies only diffX, SCALE_Y only diffY,
     * SCALE_XY both.
     * Any vertical move is applied to both corners of the same edge (0 and 1 top, 2 and 3 bottom),
     * so the top and bottom edges stay horizontal. A horizontal move shifts just the dragged
     * corner.
     */
    private void updateTrapeziumPointInfo(GeometryEditPathInfo pathInfo, PointInfo dragPointInfo, float diffX, float diffY){
        PointInfo topLeftPoint = pathInfo.pointsList.get(0);
        PointInfo topRightPoint = pathInfo.pointsList.get(1);

        PointInfo bottomRightPoint = pathInfo.pointsList.get(2);
        PointInfo bottomLeftPoint = pathInfo.pointsList.get(3);

        int dragType = dragPointInfo.index;
        switch(getScaleType(diffX, diffY)){
            case SCALE_X:
                // 只水平移动拖动的点
                updatePointInfo(dragPointInfo, diffX, 0);
                break;
            case SCALE_Y:
                // 同一条边的两个点一起上下移动
                if (dragType == 0 || dragType == 1) {
                    updatePointInfo(topLeftPoint, 0, diffY);
                    updatePointInfo(topRightPoint, 0, diffY);
                } else {
                    updatePointInfo(bottomRightPoint, 0, diffY);
                    updatePointInfo(bottomLeftPoint, 0, diffY);
                }
                break;
            case SCALE_XY:
                switch(dragType){
                    case 0:
                        updatePointInfo(topLeftPoint, diffX, diffY);
                        updatePointInfo(topRightPoint, 0, diffY);
                        break;
                    case 1:
                        updatePointInfo(topRightPoint, diffX, diffY);
                        updatePointInfo(topLeftPoint, 0, diffY);
                        break;
                    case 2:
                        updatePointInfo(bottomRightPoint, diffX, diffY);
                        updatePointInfo(bottomLeftPoint, 0, diffY);
                        break;
                    case 3:
                        updatePointInfo(bottomLeftPoint, diffX, diffY);
                        updatePointInfo(bottomRightPoint, 0, diffY);
                        break;
                }
                break;
        }

    }

    private boolean updateEditTrapezium(GeometryEditPathInfo pathInfo, PointInfo dragPointInfo, float diffX, float diffY){
        // The drag is refused through the shared size check, with the drag handle diameter as the
        // minimum, before any point moves.
        if(isDragViewCanNotMove(pathInfo, dragPointInfo, diffX, diffY, HWGlobalConfig.sDragPointDiameter)){
            return false;
        }
        // 这个要保证点都在合理的位置内
        updateTrapeziumPointInfo(pathInfo, dragPointInfo, diffX, diffY);

        // The range is refreshed before the edge handles, since those take their top and bottom y
        // from pathInfo.top and pathInfo.bottom.
        updateEditPathInfoRange(pathInfo);
        // 要同步更新类似中心点
        updateTrapeziumExtraPointInfo(pathInfo);
        return true;
    }

    /**
     * Returns true to refuse an edge-handle drag. For the top and bottom handles the new height is
     * tested. For the side handles, both the top width and the bottom width after the move must
     * stay at least the handle diameter. Example: top corners at x=50 and 150, bottom at 0 and
     * 200, and a left-handle transX=60 give a top width of 40, which is refused if the diameter
     * exceeds 40.
     */
    private boolean isTrapeziumExtraDragViewCanNotMove(GeometryEditPathInfo pathInfo, PointInfo dragPointInfo, float transX, float transY){
        List<PointInfo> list = pathInfo.pointsList;
        PointInfo topLeftPoint = list.get(0);
        PointInfo topRightPoint = list.get(1);
        PointInfo bottomRightPoint = list.get(2);
        PointInfo bottomLeftPoint = list.get(3);
        int dragType = dragPointInfo.index;
        switch(dragType){
            case 0:
                return HWGlobalConfig.sDragPointDiameter > pathInfo.bottom - (pathInfo.top + transY);
            case 1:
                return HWGlobalConfig.sDragPointDiameter > (topRightPoint.x + transX) - topLeftPoint.x || HWGlobalConfig.sDragPointDiameter > (bottomRightPoint.x + transX) - bottomLeftPoint.x;
            case 2:
                return HWGlobalConfig.sDragPointDiameter > (pathInfo.bottom + transY) - pathInfo.top;
            case 3:
                return HWGlobalConfig.sDragPointDiameter > topRightPoint.x - (topLeftPoint.x + transX) || HWGlobalConfig.sDragPointDiameter > bottomRightPoint.x - (bottomLeftPoint.x + transX);
        }
        // Any index outside 0 to 3 is refused.
        return true;
    }

    private void updateTrapeziumExtraPointInfo(GeometryEditPathInfo pathInfo){
        // Returns early when there are no edge handles to rebuild.
        if(Utils.isListEmpty(pathInfo.extraDragPoints)){
            return;
        }
        PointInfo topLeftPoint = pathInfo.pointsList.get(0);
        PointInfo topRightPoint = pathInfo.pointsList.get(1);
        PointInfo bottomRightPoint = pathInfo.pointsList.get(2);
        PointInfo bottomLeftPoint = pathInfo.pointsList.get(3);
        // Side handles take x from the average of their two corners. centerY uses only the left
        // corners, which equals the right side's midpoint because every trapezium edit keeps the
        // top and bottom edges level.
        final float centerX1 = (topLeftPoint.x + topRightPoint.x) / 2;
        final float centerX2 = (bottomLeftPoint.x + bottomRightPoint.x) / 2;
        final float centerX3 = (topLeftPoint.x + bottomLeftPoint.x) / 2;
        final float centerX4 = (topRightPoint.x + bottomRightPoint.x) / 2;
        final float centerY = (topLeftPoint.y + bottomLeftPoint.y) / 2;
        PointInfo topCenterPoint = pathInfo.extraDragPoints.get(0);
        PointInfo rightCenterPoint = pathInfo.extraDragPoints.get(1);
        PointInfo bottomCenterPoint = pathInfo.extraDragPoints.get(2);
        PointInfo leftCenterPoint = pathInfo.extraDragPoints.get(3);
        topCenterPoint.update(centerX1, pathInfo.top);
        rightCenterPoint.update(centerX4, centerY);
        bottomCenterPoint.update(centerX2, pathInfo.bottom);
        leftCenterPoint.update(centerX3, centerY);
    }

    private boolean updateEditTrapeziumExtra(GeometryEditPathInfo pathInfo, PointInfo dragPointInfo, float transX, float transY){
        if(isTrapeziumExtraDragViewCanNotMove(pathInfo, dragPointInfo, transX, transY)){
            return false;
        }

        PointInfo topLeftPoint = pathInfo.pointsList.get(0);
        PointInfo topRightPoint = pathInfo.pointsList.get(1);
        PointInfo bottomRightPoint = pathInfo.pointsList.get(2);
        PointInfo bottomLeftPoint = pathInfo.pointsList.get(3);
        int dragType = dragPointInfo.index;
        // The top and bottom handles shift both corners of their edge up or down. The side handles
        // shift both corners of their side across; for example, a right-handle transX=10 moves
        // top-right and bottom-right each 10 to the right.
        switch(dragType){
            case 0:
                updatePointInfo(topLeftPoint, 0, transY);
                updatePointInfo(topRightPoint, 0, transY);
                break;
            case 1:
                updatePointInfo(topRightPoint, transX, 0);
                updatePointInfo(bottomRightPoint, transX, 0);
                break;
            case 2:
                updatePointInfo(bottomRightPoint, 0, transY);
                updatePointInfo(bottomLeftPoint, 0, transY);
                break;
            case 3:
                updatePointInfo(topLeftPoint, transX, 0);
                updatePointInfo(bottomLeftPoint, transX, 0);
                break;
        }
        // Same order as corner drags: the range first, then the edge handles from the moved
        // corners.
        updateEditPathInfoRange(pathInfo);
        updateTrapeziumExtraPointInfo(pathInfo);
        return true;
    }

    @Override
    public boolean updateEditDragPointInner(GeometryEditPathInfo pathInfo, PointInfo dragPointInfo, float diffX, float diffY, boolean isExtra) {
        // isExtra chooses between an edge-handle drag and a corner drag; the triangle has no edge
        // handles and ignores it. Any other draw type is not edited and returns false.
        switch (mDrawType){
            case TRIANGLE:
                return updateEditTriangle(pathInfo, dragPointInfo, diffX, diffY);
            case TRAPEZIUM:
                // 梯形
                return isExtra ? updateEditTrapeziumExtra(pathInfo, dragPointInfo, diffX, diffY) :
                        updateEditTrapezium(pathInfo, dragPointInfo, diffX, diffY);
        }
        return false;
    }

    @Override
    protected boolean scaleEditPathInfoInner(GeometryEditPathInfo pathInfo) {
        switch (mDrawType){
            case TRIANGLE:
                return updateScaleEditPathInfo(pathInfo);
            case TRAPEZIUM:
                // 梯形
                return scaleTrapeziumEditPathInfo(pathInfo);
        }
        return false;
    }

    private boolean scaleTrapeziumEditPathInfo(GeometryEditPathInfo pathInfo){
        // Edge handles are rebuilt whatever the scale call returns, so they follow the corners
        // even when it reports false.
        boolean scaled = updateScaleEditPathInfo(pathInfo);
        // 要同步更新类似中心点
        updateTrapeziumExtraPointInfo(pathInfo);
        return scaled;
    }

    private Path getTriangleOrTrapeziumPath(PathInfo pathInfo, float disX, float disY){
        Path path = initGeometryPath();
        // Stored shapes of both kinds are drawn as lines through their recorded points, so one
        // path builder serves three corners and four alike.
        return getLineToPath(path, pathInfo, disX, disY);
    }

    private void drawTriangleOrTrapezium(Canvas canvas, PathInfo pathInfo, Paint paint, float disX, float disY){
        drawPath(canvas, paint, getTriangleOrTrapeziumPath(pathInfo, disX, disY));
    }

    private void drawTriangle(Canvas canvas, Paint paint, float left, float top, float right, float bottom){
        // The outline runs top-left, bottom-left, bottom-right, then closes back, the same order
        // as the recorded triangle points.
        Path path = initGeometryPath();
        // 设置绘制起始点 这里是左上角
        path.moveTo(left, top);
        // 左下
        path.lineTo(left, bottom);
        // 右下
        path.lineTo(right, bottom);
        // top 继续绘制到起点 封闭曲线
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawTrapezium(Canvas canvas, Paint paint, float left, float top, float right, float bottom){
        // The box is put in order first, so any drag direction works. For example, left=200,
        // right=0 becomes minLeft 0 and maxRight 200, giving top corners at 50 and 150, the same
        // as recordGeometryTrapezium.
        float minLeft = Math.min(left, right);
        float minTop = Math.min(top, bottom);
        float maxRight = Math.max(left, right);
        float maxBottom = Math.max(top, bottom);
        float width = maxRight - minLeft;
        // 按照4等分，上面的两个点各向内收一份
        float dis1 = width / 4;
        // 上面的两个点的坐标
        Path path = initGeometryPath();
        path.moveTo(minLeft + dis1, minTop);
        path.lineTo(maxRight - dis1, minTop);
        path.lineTo(maxRight, maxBottom);
        path.lineTo(minLeft, maxBottom);
        // 继续绘制到起点 封闭曲线
        path.close();
        drawPath(canvas, paint, path);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float disX, float disY) {
        drawTriangleOrTrapezium(canvas, pathInfo, paint, disX, disY);
    }

    @Override
    protected void drawEditPathInfoInner(Canvas canvas, GeometryEditPathInfo pathInfo, Paint paint) {
        drawTriangleOrTrapezium(canvas, pathInfo, paint, 0, 0);
    }

    @Override
    protected void onDrawInner(Canvas canvas, PathInfo pathInfo, Paint paint, float left, float top, float right, float bottom) {
        // Any type other than TRAPEZIUM is drawn as a triangle.
        switch (mDrawType){
            case TRAPEZIUM:
                drawTrapezium(canvas, paint, left, top, right, bottom);
                break;
            default:
                drawTriangle(canvas, paint, left, top, right, bottom);
                break;
        }
    }

    @Override
    protected void reDrawDeletePathInner(PathInfo pathInfo, Paint paint, RectF originalDst) {
        // Erasing uses the same point path as drawing, with no offset.
        reDrawDeletePath(getTriangleOrTrapeziumPath(pathInfo, 0, 0), paint, originalDst);
    }

    @Override
    protected void deletePathInfoInner(PathInfo pathInfo, Paint paint) {
        deletePath(getTriangleOrTrapeziumPath(pathInfo, 0, 0), paint);
    }

    @Override
    protected void fillPathInner(Path contentPath, PathInfo dstPathInfo) {
        // Adds the outline to the caller's path rather than to a new one.
        getLineToPath(contentPath, dstPathInfo, 0, 0);
    }

    @Override
    protected boolean doDeleteInner(PathInfo pathInfo, float oldX, float oldY, float x, float y, float tolerance) {
        return checkDeleteDefault(pathInfo, oldX, oldY, x, y, tolerance);
    }
}
