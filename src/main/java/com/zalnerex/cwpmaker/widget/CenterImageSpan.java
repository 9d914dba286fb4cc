/*
 * Image span that draws its drawable centered between the font's ascent and descent, instead of
 * aligning it to the baseline or bottom.
 */
package com.zalnerex.cwpmaker.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * 垂直居中的对齐Span
 */
public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        Drawable b = getDrawable();
        // Midpoint of ascent and descent around baseline y, minus half the drawable height. With y
        // 100, ascent -40 and descent 10, the midpoint is 85, and a 30 px drawable is drawn from
        // 70.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;//算出居中的transY

        // Save and restore keep this translation from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
