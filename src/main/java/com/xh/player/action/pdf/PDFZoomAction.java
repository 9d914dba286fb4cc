package com.xh.player.action.pdf;

import com.xh.player.action.base.BaseAction;

/**
 * A PDF zoom: the zoom and its pivot as fractions of the view width and height.
 */
public class PDFZoomAction extends BaseAction {

    private float pointX;
    private float pointY;
    private float zoom;

    public float getPointX() {
        return pointX;
    }

    public void setPointX(float pointX) {
        this.pointX = pointX;
    }

    public float getPointY() {
        return pointY;
    }

    public void setPointY(float pointY) {
        this.pointY = pointY;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    protected void serializeFields(StringBuilder sb) {
        field(sb, pointX);
        field(sb, pointY);
        field(sb, zoom);
    }
}
