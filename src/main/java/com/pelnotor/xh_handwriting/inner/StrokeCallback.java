package com.pelnotor.xh_handwriting.inner;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives a stroke string as it is parsed, header first, then each path: its start, type, pen
 * size threshold, colour, stroke type, points and range, and its end. By default it builds a
 * PathInfo per path (getPathInfoList); a subclass that overrides a hook with an empty body drops
 * that part.
 */
public class StrokeCallback {

    protected final List<PathInfo> mPathInfoList = new ArrayList<>();
    /** The path being parsed, between onStartParseStrokePath and onEndParseStrokePath. */
    protected PathInfo mPathInfo;
    private float mHeaderThreshold;

    public StrokeCallback() {
    }

    public List<PathInfo> getPathInfoList() {
        return mPathInfoList;
    }

    public void onStrokeVersion(String version) {
    }

    public void onStrokeDensity(float density) {
    }

    /** The threshold of the view that saved the strokes; a path that stores none takes it. */
    public void onHeaderStrokePaintSizeThreshold(float threshold) {
        mHeaderThreshold = threshold;
    }

    /** Bounds of all the paths. */
    public void onStrokeRange(float left, float top, float right, float bottom) {
    }

    public void onStrokePathRange(int strokePathIndex, float left, float top, float right, float bottom) {
        mPathInfo.left = left;
        mPathInfo.top = top;
        mPathInfo.right = right;
        mPathInfo.bottom = bottom;
    }

    /** strokes: the path's own part of the string. */
    public void onStartParseStrokePath(int strokePathIndex, String strokes) {
        mPathInfo = new PathInfo();
        mPathInfo.path = strokes;
        mPathInfo.pointsList = new ArrayList<>();
        mPathInfo.paintSizeThreshold = mHeaderThreshold;
    }

    public void onEndParseStrokePath(int strokePathIndex, String strokes) {
        mPathInfoList.add(mPathInfo);
    }

    public void onStrokePathDrawType(int strokePathIndex, int drawType) {
        mPathInfo.drawType = drawType;
    }

    public void onStrokePathPaintSizeThreshold(int strokePathIndex, float threshold) {
        if (threshold > 0) {
            mPathInfo.paintSizeThreshold = threshold;
        }
    }

    public void onStrokePathColor(int strokePathIndex, int color) {
        mPathInfo.color = color;
    }

    public void onStrokePathStrokeType(int strokePathIndex, int strokeType) {
        mPathInfo.strokeType = strokeType;
    }

    /** pressure: the pen pressure at the point. */
    public void onStrokePoint(int strokePathIndex, int pointIndex, float x, float y, float pressure) {
        PointInfo pointInfo = new PointInfo(x, y, pressure);
        pointInfo.index = pointIndex;
        mPathInfo.pointsList.add(pointInfo);
    }
}
