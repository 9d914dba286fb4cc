/*
 * Draws a sideways wedge whose rounded tip points left or right, filled with triangleBgColor and
 * outlined in solidColor. onLayout rebuilds the path from the current size, and onDraw fills and
 * then strokes that same path with one Paint.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zalnerex.cwpmaker.R;

public class HorizontalTriangleView extends View {

    int triangleBgColor = Color.WHITE;
    /**
     * Only a starting value: init overwrites it with the styled attribute, whose fallback is
     * Color.TRANSPARENT, so with no attribute the outline is invisible.
     */
    int solidColor = Color.parseColor("#D1D1D1");
    int borderSize = 1;
    boolean isLeft = true;
    int radius = 2;
    Paint paint;
    Path path;

    /**
     * This constructor runs init() with no attrs, so every attribute takes its default.
     */
    public HorizontalTriangleView(Context context) {
        super(context);
        init(null);
    }

    public HorizontalTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HorizontalTriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        //Init Typed Array
        TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.HorizontalTriangleView);
        // Attributes are read by position 0 to 3 in the HorizontalTriangleView styleable, so these
        // indices must match its declared order.
        solidColor = a.getColor(3,Color.TRANSPARENT);
        triangleBgColor = a.getColor(2,Color.WHITE);
        borderSize = a.getDimensionPixelSize(1,1);
        isLeft = a.getBoolean(0,true);

        //Init paint
        paint = new Paint();
        paint.setStrokeWidth(borderSize);
        paint.setAntiAlias(true);
        paint.setDither(true);
        //Init path
        path = new Path();

        a.recycle();


        // radius starts as 2 dp and becomes pixels here; at density 2.0 that is 4 px, at 1.5 it is
        // 3 px.
        radius = (int) dpToPx(radius,getResources());
    }

    /**
     * The float result is truncated toward zero, so 2 dp at density 1.33 gives 2.66 and returns 2.
     */
    public int dpToPx(float dp, Resources resources){
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return (int) px;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        path.reset();
        if(isLeft){
            // startVx is the vertical middle (integer division). For a 20x40 view with radius 4
            // pointing left: (20,0) to (4,16), a curve with control point (0,20) to (4,24), then
            // to (20,40). The path stays open, so the stroke draws no base edge while the fill
            // closes it.
            float startVx = getHeight()/2;
            float startVy = 0;
            path.moveTo(getWidth(),startVy); //右上角点
            path.lineTo(0+radius,startVx - radius);
            path.quadTo(0,startVx,0+radius,startVx + radius);
            path.lineTo(getWidth(),getHeight());
        }else{
            float startVx = getHeight()/2;
            float startVy = 0;
            path.moveTo(0,startVy);
            path.lineTo(getWidth()-radius,startVx - radius);
            path.quadTo(getWidth(),startVx,getWidth()-radius,startVx + radius);
            path.lineTo(0,getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //Draw fill
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(triangleBgColor);
        canvas.drawPath(path,paint);
        //Draw stroke
        paint.setColor(solidColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path,paint);
    }
}
