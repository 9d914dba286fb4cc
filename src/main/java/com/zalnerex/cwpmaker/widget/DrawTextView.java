/*
 * View that draws one string centred both horizontally and vertically. Colour and size come from
 * XML attributes only in the two-argument constructor; the other constructors leave the paint at
 * its defaults. setText caches the text's width for horizontal centring, and getBaseline supplies
 * the vertical offset.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalnerex.cwpmaker.R;

/**
 * 自定义在视图正中央绘制文本的
 */
public class DrawTextView extends View {

    private Paint paint = new Paint();

    public DrawTextView(Context context) {
        super(context);
    }

    public DrawTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawTextView);
        int color = typedArray.getColor(R.styleable.DrawTextView_textColor, Color.WHITE);
        // If the attribute is absent, the text size defaults to 18 pixels.
        float dimension = typedArray.getDimensionPixelSize(R.styleable.DrawTextView_textSize, 18);
        typedArray.recycle();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setTextSize(dimension);
    }

    public DrawTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float textWidth = 0;
    private String text = "";

    public void setText(String text) {
        this.text = text;
        // The width is measured with the paint's current size, so the cache depends on setText
        // being called after the paint is configured.
        textWidth = paint.measureText(text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(text, (getWidth() - textWidth) / 2, getHeight() / 2f + getBaseline(paint), paint);
    }

    /**
     * Offset from the vertical middle to the baseline. With ascent -16 and descent 4: 20 / 2 - 4 =
     * 6, so the baseline sits 6px below the middle.
     */
    public static float getBaseline(Paint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
    }
}
