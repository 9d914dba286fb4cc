/*
 * Draws a freehand curve with a copy of the caller's paint, three times as wide and set to a fixed
 * alpha, so the caller's paint is left untouched. The curve path itself comes from the parent
 * drawable.
 */
package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.inner.PathInfo;

/**
 * Marker pen: a freehand stroke three times as wide and see-through.
 */
public class HWMarkerCurveDrawable extends HWCurveDrawable {

    private static final int MARKER_ALPHA = 0x60;
    private final Paint mMarkerPaint = new Paint();

    public HWMarkerCurveDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected void drawPathInfoInner(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        // set copies colour and dash from the caller's paint. The one mMarkerPaint is reused on
        // every draw instead of a new Paint each time.
        mMarkerPaint.set(paint);
        mMarkerPaint.setStrokeWidth(paint.getStrokeWidth() * 3);
        mMarkerPaint.setAlpha(MARKER_ALPHA);
        super.drawPathInfoInner(canvas, pathInfo, mMarkerPaint, offsetX, offsetY);
    }
}
