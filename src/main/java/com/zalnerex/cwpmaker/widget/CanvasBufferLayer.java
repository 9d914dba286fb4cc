package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 交换绘制：把目标 View 的可见部分绘制到缓冲位图中显示
 */
public class CanvasBufferLayer extends AppCompatImageView {


    public CanvasBufferLayer(Context context) {
        super(context);
    }

    public CanvasBufferLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasBufferLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    Bitmap bufferBitmap;

    private Rect tempRect = new Rect();

    /**
     * 获取可见部分的图片到画布
     */
    public void switchBuffer(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        // A zero-size view leaves the previous buffer in place.
        if (w == 0 || h == 0) {
            return;
        }

        //获取可视矩形
        view.getLocalVisibleRect(tempRect);
        // A view with no visible area leaves the previous buffer in place.
        if (tempRect.isEmpty()) {
            return;
        }
        // The bitmap is reused while the visible size is unchanged and recreated otherwise.
        if (bufferBitmap == null || (bufferBitmap.getWidth() != tempRect.width() || bufferBitmap.getHeight() != tempRect.height())) {
            bufferBitmap = Bitmap.createBitmap(tempRect.width(), tempRect.height(), Bitmap.Config.ARGB_8888);
        }

        // A reused bitmap still holds the previous frame.
        bufferBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bufferBitmap);
        // Both offsets are applied. With a visible top of 300, view row 300 lands on
        // bitmap row 0; the visible left column lands on bitmap column 0.
        canvas.translate(-tempRect.left, -tempRect.top);
        view.draw(canvas);
        setImageBitmap(bufferBitmap);
    }

    public void switchCanvas() {
        // Clears the image so the live view shows through again.
        setImageBitmap(null);
    }
}
