/*
 * A shape drawn with the geometry tool, holding its corner point, tool status, pen size and
 * colour, and stroke string. serializeFields writes them after the action value and time in that
 * order, with the stroke passed through text so its commas become "_" and null becomes an empty
 * field.
 */
package com.xh.player.action.base;

/**
 * A finished geometry shape: its stroke string and the bottom-right corner of its bounds.
 */
public abstract class BaseGeometricViewAction extends BaseAction {

    private float axisX;
    private float axisY;
    private int status;
    private float penSize;
    private int penColor;
    private String geoStroke;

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

    public String getGeoStroke() {
        return geoStroke;
    }

    public void setGeoStroke(String geoStroke) {
        this.geoStroke = geoStroke;
    }

    /**
     * For example axisX 100, axisY 50, status 3, penSize 2, penColor -16777216 and stroke "a,b"
     * append "100.0,50.0,3,2.0,-16777216,a_b,".
     */
    @Override
    protected void serializeFields(StringBuilder sb) {
        field(sb, axisX);
        field(sb, axisY);
        field(sb, status);
        field(sb, penSize);
        field(sb, penColor);
        text(sb, geoStroke);
    }
}
