/*
 * Declares the operations of the touch-drawing surface: writing, eraser and draw-type modes, pen
 * and eraser settings, undo and redo, clearing, syncing with a scrolled document of known total
 * height, and passing in touch events and listeners from outside.
 */
package com.zalnerex.cwpmaker.widget;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.xh.handwriting.BaseGeometryViewListener;
import com.xh.handwriting.IHandWritingViewChangeListener;
import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HandWritingView;
import com.pelnotor.xh_handwriting.MotionEventCallback;

/**
 * 触摸绘制主要的view接口
 */
public interface IHandWritingView {

    void initPdfTotalHeight(int height);

    /**
     * Takes both the previous and the current scroll offset; onScrollStop follows as a separate
     * call.
     */
    void scroll(int oldScrollY, int scrollY);

    void onScrollStop();

    void setToRubber();

    void setMarkVisible(boolean visible);

    int getActionType();

    boolean setActionType(int actionType);

    void setToWriting();

    boolean setDrawType(DrawType drawType);

    void setPenColor(int penColor);

    int getPenColor();

    void updateRubberSize( int rubberSize);

    int getRubberSize();

    void drawPenMark(int  x, int y );

    void setGeometryViewListener(BaseGeometryViewListener geometryViewListener);

    void setMotionEventCallback(MotionEventCallback motionEventCallback);

    void setPaintSizeThreshold( float paintSizeThreshold );

    void setGeometryPaintColor( int color );

    void setViewChangeListener(IHandWritingViewChangeListener changeListener );

    boolean pourIntoTouchEvent(MotionEvent event, boolean hasRegion);

    void restoreToGeometryOnly(String path);

    void setCanDraw( boolean canDraw );

    void setAreaOperationListener(HandWritingView.IAreaActionListener iAreaActionListener);

    void restoreActionType(RectF rect, int pos, float vpWidth, float vpHeight);

    void setNoPathPen(boolean crossPractise);

    boolean canForward();

    boolean canBackward();

    void forward();

    void backward();

    void setAxisUnit(int unit );

    int getAxisUnit();

    void clear();


    /**
     * MakerPDFView queries this on every dispatched touch and refuses the event while it returns
     * true.
     */
    boolean isEditable();

    void setVisibility( int visibility );

}
