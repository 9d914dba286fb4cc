package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.inner.DragPoint;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;

import java.util.List;

/**
 * A shape that stays editable after it is drawn: it is recorded from the dragged box, gets drag
 * points, and can be reshaped, moved and scaled until it is saved.
 */
public interface HWEditDrawable {

    /**
     * Whether a box of these bounds is too small or outside the limits to become an editable shape.
     */
    boolean isGeometryEditInvalid(DrawType drawType, float left, float top, float right, float bottom);

    /**
     * Records the shape in the box into editPathInfo. The caller fills the temp bounds with the
     * same normalized box first.
     */
    void recordGeometryPathInfo(int color, GeometryEditPathInfo editPathInfo, float tempLeft, float tempTop,
                                float tempRight, float tempBottom);

    List<DragPoint> initAddEditDragPointView(GeometryEditPathInfo editPathInfo, ViewGroup dragView);

    void drawEditPathInfo(Canvas canvas, GeometryEditPathInfo editPathInfo, Paint paint);

    boolean updateEditDragPoint(GeometryEditPathInfo editPathInfo, PointInfo pointInfo, float moveX, float moveY,
                                boolean isExtraDragPoint);

    void updateEditPathInfo(GeometryEditPathInfo editPathInfo, float distanceX, float distanceY, float newLeft,
                            float newTop, float newRight, float newBottom);

    boolean scaleEditPathInfo(GeometryEditPathInfo editPathInfo, float distanceX, float distanceY);
}
