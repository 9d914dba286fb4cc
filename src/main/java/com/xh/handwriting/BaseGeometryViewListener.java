/*
 * Turns the handwriting view's geometry callbacks into two abstract hooks. A cancel is passed
 * straight on. A save reads the view's geometry strokes and path bounds, rewrites the strokes
 * through GeometryViewHandler.convert and hands them on with the right and bottom edges.
 */
package com.xh.handwriting;

import android.text.TextUtils;

import com.pelnotor.xh_handwriting.HandWritingView;
import com.pelnotor.xh_handwriting.inner.PathInfo;

public abstract class BaseGeometryViewListener implements HandWritingView.IGeometryViewListener {
    private static final String TAG = "BaseGeometryViewListener";

    public BaseGeometryViewListener() {
    }

    @Override
    public void onCancelGeometry(HandWritingView handWritingView) {
        onCancelGeometryView();
    }

    @Override
    public void onSaveGeometry(HandWritingView handWritingView) {
        String strokes = handWritingView.getGeometryStrokesOnly();
        PathInfo geometryPathInfo = handWritingView.getGeometryPathInfo();
        float viewRight = geometryPathInfo == null ? .0f : geometryPathInfo.right;
        float viewBottom = geometryPathInfo == null ? .0f : geometryPathInfo.bottom;
        // Null or empty strokes end the save quietly, so onSaveGeometryView is never called
        // without strokes; a null path info has already given 0 for both edges.
        if (TextUtils.isEmpty(strokes)) {
            return;
        }
        onSaveGeometryView(GeometryViewHandler.convert(strokes), viewRight, viewBottom);
    }

    public abstract void onSaveGeometryView(String geometryViewStrokes, float viewRight, float viewBottom);

    public abstract void onCancelGeometryView();

}
