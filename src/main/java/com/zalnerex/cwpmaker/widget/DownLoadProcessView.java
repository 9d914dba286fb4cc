/*
 * Custom view that draws circular progress in three layers: a faint full ring, an arc starting at
 * the bottom whose sweep is proportional to the percentage, and centred "N%" text. onLayout fits
 * the ring rectangle inside the view, inset by half the stroke. setProgress redraws only when the
 * value changes. Stroke size and bar colour are read from XML only in the two-argument
 * constructor. The other constructors leave processSize and processBarColor at their field
 * defaults of zero.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalnerex.cwpmaker.R;

/**
 * 自定义下载进度条，环形的进度条 没有设置背景颜色
 */
public class DownLoadProcessView extends View {

    private Paint paint = new Paint();
    private Paint textPaint = new Paint();
    private static final String TAG = "DownLoadProcessView";
    private int processBarColor;
    private float processSize;
    private RectF rectF = new RectF();
    Path path = new Path();
    private int progress = 0;

    public DownLoadProcessView(Context context) {
        super(context);
        initPaint();

    }


    public DownLoadProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProcessView);
        // If the attribute is absent, the stroke width defaults to 2 raw pixels.
        processSize = typedArray.getDimension(R.styleable.ProcessView_processSize, 2);
        processBarColor = typedArray.getColor(R.styleable.ProcessView_processBarColor, Color.DKGRAY);
        initPaint();
        typedArray.recycle();
    }

    public DownLoadProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    /**
     * The value is not clamped. The arc sweeps progress * 3.6 degrees and the text shows the raw
     * number.
     */
    public void setProgress(int currentProgress) {
        if (currentProgress == this.progress) {
            return;
        }
        this.progress = currentProgress;
        invalidate();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The inset keeps the stroke inside the bounds. An 8px stroke in a 100px view gives a
        // rectangle from 4 to 96.
        final float halfStrokeWidth = paint.getStrokeWidth() / 2f;
        //定义矩形大小
        rectF.set(0 + halfStrokeWidth, 0 + halfStrokeWidth, getWidth() - halfStrokeWidth, getHeight() - halfStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画出圆形
        path.reset();
        path.addArc(rectF, 0, 360);
        // The same paint draws both rings, so its colour is switched to the faint background
        // colour here and back to the bar colour below.
        paint.setColor(Color.parseColor("#14000000"));
        canvas.drawPath(path, paint);

        //从正下方开始为起点绘制进度
        path.reset();
        // Angles run clockwise from three o'clock, so a start of 90 is the bottom. Progress 25
        // gives a 90 degree sweep that ends at nine o'clock.
        final float sweepAngle = progress * 360 / 100f;
        path.addArc(rectF, 90, sweepAngle);
        paint.setColor(processBarColor);
        canvas.drawPath(path, paint);

        //绘制文本
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Despite its name, this is the vertical offset from the middle to the baseline that
        // centres the text's height.
        final float centerX = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        // The vertical middle is taken as half the ring rectangle's width, measured from the
        // view's top.
        final float baseY = rectF.width() / 2f;
        //描绘文本
        String content = progress + "%";
        float progressWidth = textPaint.measureText(content);
        // The paint uses default left alignment, so the x position is inset by half the spare
        // width to centre the measured text.
        canvas.drawText(content, (getWidth() - progressWidth) / 2, baseY + centerX, textPaint);
    }

    private void initPaint() {
        paint.setStrokeWidth(processSize);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setColor(processBarColor);
        paint.setStyle(Paint.Style.STROKE);

        // The text size comes from dp_15, and the text takes the same colour as the bar.
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_15));
        textPaint.setAntiAlias(true);
        textPaint.setColor(processBarColor);
    }

}
