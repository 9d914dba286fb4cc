package com.xh.player.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A rounded background in one colour with a soft shadow around it, drawn inside the view's
 * bounds (inset by the shadow radius and offset).
 */
public class ShadowDrawable extends Drawable {

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final int shadowRadius;
    private final int offsetX;
    private final int offsetY;
    private RectF rect;

    private ShadowDrawable(int color, int radius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        this.radius = radius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        backgroundPaint.setColor(color);
        shadowPaint.setColor(color);
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
    }

    /**
     * Sets the view's background: colour with corner radius, and a shadow of shadowColor blurred
     * over shadowRadius and moved by (offsetX, offsetY). Sizes are in px.
     */
    public static void setShadowDrawable(View view, int color, int radius, int shadowColor, int shadowRadius,
                                         int offsetX, int offsetY) {
        ShadowDrawable drawable = new ShadowDrawable(color, radius, shadowColor, shadowRadius, offsetX, offsetY);
        // Shadow layers are drawn only in software
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(drawable);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect = new RectF(bounds.left + shadowRadius - offsetX, bounds.top + shadowRadius - offsetY,
                bounds.right - shadowRadius - offsetX, bounds.bottom - shadowRadius - offsetY);
    }

    @Override
    public void draw(Canvas canvas) {
        if (rect == null) {
            return;
        }
        canvas.drawRoundRect(rect, radius, radius, shadowPaint);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shadowPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
