/*
 * Renders a cursor marker as a new bitmap. It picks a left or right, normal or frozen shape
 * drawable and stretches it over the whole bitmap, then overlays content by mode: nothing, a
 * centred vertical line, one label, or two stacked labels. Width comes from the dp_52 dimension
 * and height from the constructor. Side, mode and height are fixed at construction, while
 * setFreeze takes effect on the next drawCursorBitmap call. Resources and drawables are reached
 * through Utils.getContext().
 */
package com.zalnerex.cwpmaker.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.xh.common.util.Utils;
import com.xh.xhcore.common.util.DensityUtil;
import com.zalnerex.cwpmaker.R;

/**
 * 游标位图的绘制：背景样式、竖线、文字等等
 */
public class CursorDrawable {

    /**
     * The MODE_ constants choose the overlay in drawCursorBitmap's switch. Any other value draws
     * the shape alone, the same as blank.
     */
    public static final int MODE_BLANK = 0;

    /**
     * 竖线
     */
    public static final int MODE_VERTICAL = 1;

    /**
     * 声音
     */
    public static final int MODE_VOICE = 2;


    /**
     * 图像
     */
    public static final int MODE_IMAGE = 3;

    /**
     * 重叠模式
     */
    public static final int MODE_VOICE_IMAGE = 4;

    private boolean left;//是否在左边
    private int cursorWidth;//游标宽度
    private Paint paint;
    private int mode;
    private float height;
    private Paint textPaint;
    private boolean freeze;

    public CursorDrawable(boolean left, int mode, float height) {
        // The dimension is in pixels and is truncated to int.
        this.cursorWidth = (int) Utils.getContext().getResources().getDimension(R.dimen.dp_52);
        paint = new Paint();
        textPaint = new Paint();
        freeze = false;
        this.left = left;
        this.mode = mode;
        this.height = height;
        init();
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;

    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#3D000000"));
        // Stroke width and the round cap only affect the vertical line, whose ends come out
        // rounded.
        paint.setStrokeWidth(DensityUtil.dp2px(4f));

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#9A000000"));
        textPaint.setTextSize(Utils.getContext().getResources().getDimension(R.dimen.dp_16));
        // Centre alignment makes the x coordinate the middle of the text, so drawing at
        // cursorWidth / 2 centres labels horizontally.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Bitmap drawCursorBitmap() {
        if (cursorWidth == 0) {
            cursorWidth = (int) Utils.getContext().getResources().getDimension(R.dimen.dp_52);
        }
        int res = 0;
        if (left) {
            //在左边
            if (freeze) {
                res = R.drawable.shape_cursor_left_freeze;
            } else {
                res = R.drawable.shape_cursor_left;
            }
        } else {
            if (freeze) {
                res = R.drawable.shape_cursor_right_freeze;
            } else {
                res = R.drawable.shape_cursor_right;
            }
        }
        Drawable drawable = Utils.getContext().getDrawable(res);
        // A new bitmap is created on each call. The float height is truncated, and a height below
        // 1 leaves a zero dimension, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(cursorWidth, (int) this.height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, cursorWidth, (int) this.height);
        drawable.draw(canvas);

        switch (mode) {
            case MODE_BLANK:
                //无配置，直接跳过
                break;
            case MODE_VERTICAL:
                //绘制竖线
                drawVerticalLine(canvas);
                break;
            case MODE_IMAGE:
                //绘制单行文字 图像
                drawSingleText(canvas, "图像");
                break;

            case MODE_VOICE:
                //绘制单行文字 声音
                drawSingleText(canvas, "声音");
                break;

            case MODE_VOICE_IMAGE:
                //绘制两行文字 图像和声音
                drawMultiText(canvas);
                break;
            default:
                break;

        }


        return bitmap;
    }

    private void drawVerticalLine(Canvas canvas) {
        // The line spans the middle half of the height at the horizontal centre. With height 200
        // it runs from y 50 to y 150.
        canvas.drawLine(cursorWidth / 2f, height / 4f, cursorWidth / 2f, height * 3 / 4f, paint);
    }

    private void drawSingleText(Canvas canvas, String s) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Gives the offset from the vertical middle to the baseline that centres the text's
        // top-to-bottom box. With top -20 and bottom 5: 25 / 2 - 5 = 7.5, so the baseline sits
        // 7.5px below the middle.
        float centerY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        canvas.drawText(s, cursorWidth / 2f, height / 2f + centerY, textPaint);
    }

    private void drawMultiText(Canvas canvas) {
        // The first label's baseline is height / 2 - bottom, so its lowest point touches the
        // middle. The second's is height / 2 - top, so its highest point starts there. With top
        // -20, bottom 5 and height 200, the baselines are 95 and 120.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        //绘制图像
        canvas.drawText("图像", cursorWidth / 2f, height / 2f - fontMetrics.bottom, textPaint);
        //绘制声音
        canvas.drawText("声音", cursorWidth / 2f, height / 2f - fontMetrics.top, textPaint);
    }
}
