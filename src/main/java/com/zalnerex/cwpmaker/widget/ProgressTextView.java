package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The flag above ReMakerActivity's seek bar while it is dragged: a text (e.g. "42%") drawn at the
 * progress's place along this view's width (0 at the left end, 100 at the right end).
 */
public class ProgressTextView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private String text = "";

    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress, String text) {
        this.progress = Math.max(0, Math.min(100, progress));
        this.text = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        setMeasuredDimension(resolveSize((int) paint.measureText("100%"), widthMeasureSpec),
                resolveSize((int) Math.ceil(fm.descent - fm.ascent), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textWidth = paint.measureText(text);
        float x = (getWidth() - textWidth) * progress / 100f;
        canvas.drawText(text, x, -paint.getFontMetrics().ascent, paint);
    }
}
