package com.pelnotor.xh_handwriting.inner;

import android.widget.ImageView;

/**
 * A drag point view of the shape being edited and the shape point it moves.
 */
public class DragPoint {
    private final ImageView dragView;
    private final PointInfo pointInfo;
    private final boolean isExtra;

    public DragPoint(ImageView dragView, PointInfo pointInfo, boolean isExtra) {
        this.dragView = dragView;
        this.pointInfo = pointInfo;
        this.isExtra = isExtra;
    }

    public ImageView getDragView() {
        return dragView;
    }

    public PointInfo getPointInfo() {
        return pointInfo;
    }

    /** An extra point (edge handle) rather than a vertex. */
    public boolean isExtra() {
        return isExtra;
    }
}
