/*
 * Implements the stroke parser callbacks shown here with empty bodies, so parsing through this
 * class has no effect; the class is marked deprecated.
 */
package com.xh.handwriting;

import com.pelnotor.xh_handwriting.inner.StrokeCallback;

@Deprecated
public class MakerStrokeCallbackInner extends StrokeCallback {

    /**
     * Header values such as version, density, threshold and overall range are ignored.
     */
    @Override
    public void onStrokeVersion(String version) {

    }

    @Override
    public void onStrokeDensity(float density) {

    }

    @Override
    public void onHeaderStrokePaintSizeThreshold(float threshold) {

    }

    @Override
    public void onStrokeRange(float left, float top, float right, float bottom) {

    }

    @Override
    public void onStrokePathRange(int strokePathIndex, float left, float top, float right, float bottom) {

    }

    /**
     * Per-path events, from the start and end of parsing to draw type, colour and stroke type, are
     * ignored too.
     */
    @Override
    public void onStartParseStrokePath(int strokePathIndex, String strokes) {

    }

    @Override
    public void onEndParseStrokePath(int strokePathIndex, String strokes) {

    }

    @Override
    public void onStrokePathDrawType(int strokePathIndex, int drawType) {

    }

    @Override
    public void onStrokePathPaintSizeThreshold(int strokePathIndex, float threshold) {

    }

    @Override
    public void onStrokePathColor(int strokePathIndex, int color) {

    }

    @Override
    public void onStrokePathStrokeType(int strokePathIndex, int strokeType) {

    }

    /**
     * Points are dropped as well, so nothing of the parsed strokes is kept.
     */
    @Override
    public void onStrokePoint(int strokePathIndex, int pointIndex, float x, float y, float pressure) {

    }
}
