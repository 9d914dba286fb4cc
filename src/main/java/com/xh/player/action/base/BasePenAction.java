package com.xh.player.action.base;

import com.xh.player.model.MouseAction;

/**
 * A point of a pen stroke (down, move or up), replayed as a MotionEvent on the handwriting view.
 */
public abstract class BasePenAction extends BaseAction {

    private float axisX;
    private float axisY;
    /**
     * The tool status of RecordStatusParams (2 pen, 7 rubber, 1000/1001 no-path pen, ...).
     */
    private int status;
    private float penSize;
    private int penColor;
    private int rubberSize = 20;
    private float pressure;

    public float getAxisX() {
        return axisX;
    }

    public void setAxisX(float axisX) {
        this.axisX = axisX;
    }

    public float getAxisY() {
        return axisY;
    }

    public void setAxisY(float axisY) {
        this.axisY = axisY;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getPenSize() {
        return penSize;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public int getRubberSize() {
        return rubberSize;
    }

    public void setRubberSize(int rubberSize) {
        this.rubberSize = rubberSize;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public boolean isUp() {
        return getAction() == MouseAction.LBUTTONUP || getAction() == MouseAction.PDF_PEN_UP;
    }

    /**
     * A stroke of the no-path pens (1000, 1001), or a pen or line stroke in a fully transparent
     * colour, leaves no path on the canvas.
     */
    public boolean isNoPathAction() {
        return ((status == 2 || status == 10) && penColor == 0x00)
                || status == 1000
                || status == 1001;
    }
}
