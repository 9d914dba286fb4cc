package com.pelnotor.xh_handwriting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * The bitmap the finished strokes are drawn on, one view in size. Its canvas is shifted by the
 * scroll offset it was made at, so strokes are drawn in document coordinates.
 */
public class HandWritingCanvas {

    private Bitmap mBitmap;
    private final Canvas mCanvas;

    HandWritingCanvas(int width, int height, float offsetX, float offsetY) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.translate(-offsetX, -offsetY);
    }

    Canvas getCanvas() {
        return mCanvas;
    }

    Bitmap getBitmap() {
        return mBitmap;
    }

    boolean isReleased() {
        return mBitmap == null;
    }

    public void clearCanvas() {
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    public void releaseCanvas() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
