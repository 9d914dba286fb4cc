package com.pelnotor.xh_handwriting.utils;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;
import com.pelnotor.xh_handwriting.inner.PathInfo;

/**
 * Paints of the strokes: a stroke's colour, width (from its pen size threshold) and dash come from
 * its PathInfo.
 */
public class PaintUtils {

    /** Extra width of the rubber paint, so no anti-aliased edge of a wiped stroke stays behind. */
    private static final float ERASE_EXTRA_WIDTH = 4f;

    public static Paint getNewPathPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(updateDefPaintSize(HWGlobalConfig.DEF_STROKE_WIDTH));
        return paint;
    }

    public static Paint getNewPathPaint(int color) {
        Paint paint = getNewPathPaint();
        paint.setColor(color);
        return paint;
    }

    /**
     * Sets up the given paint for the stroke and returns it. With isErase the paint wipes instead
     * (CLEAR, solid, a little wider) so the stroke can be taken off the bitmap.
     */
    public static Paint getPathPaintFromPathInfo(Paint paint, PathInfo pathInfo, boolean isErase) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(pathInfo.color);
        float width = updateDefPaintSize(getPaintSizeThreshold(pathInfo, HWGlobalConfig.DEF_STROKE_WIDTH));
        if (isErase) {
            paint.setAntiAlias(false);
            paint.setPathEffect(null);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(width + ERASE_EXTRA_WIDTH);
            return paint;
        }
        paint.setAntiAlias(true);
        paint.setXfermode(null);
        paint.setStrokeWidth(width);
        final boolean dashed = pathInfo.drawType == DrawType.DASH.getCode()
                || pathInfo.drawType == DrawType.DASHLINE.getCode();
        // Dash and gap grow with the width, so a thick dashed line still reads as dashed.
        paint.setPathEffect(dashed ? new DashPathEffect(new float[]{width * 3, width * 3}, 0) : null);
        return paint;
    }

    /**
     * A pen size threshold (2 standard, 4 big, 6 super big) as a stroke width in px.
     */
    public static float updateDefPaintSize(float paintSizeThreshold) {
        return paintSizeThreshold * HWGlobalConfig.getDensity();
    }

    /**
     * The stroke's own threshold, or the default when it stores none.
     */
    public static float getPaintSizeThreshold(PathInfo pathInfo, float defThreshold) {
        return pathInfo.paintSizeThreshold > 0 ? pathInfo.paintSizeThreshold : defThreshold;
    }
}
