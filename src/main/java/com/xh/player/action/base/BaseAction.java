package com.xh.player.action.base;

import com.xh.player.model.MouseAction;

/**
 * One timed action of a course. Each action is stored as one line of the action file: its
 * MouseAction value, its time in ms, then the fields of its type, each followed by a comma.
 * ActionReader reads the same line back. Pen actions (PowerPointPenAction) keep the longer line
 * of the PC format instead.
 */
public abstract class BaseAction implements Cloneable {

    private long time;
    private MouseAction action;
    /**
     * Set once the action is on the canvas, so the dispatcher does not replay it again.
     */
    private boolean hasDrew;
    private int scrollX;
    private int scrollY;
    private int pptIndex;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public MouseAction getAction() {
        return action;
    }

    public void setAction(MouseAction action) {
        this.action = action;
    }

    public boolean getHasDrew() {
        return hasDrew;
    }

    public void setHasDrew(boolean hasDrew) {
        this.hasDrew = hasDrew;
    }

    public int getScrollX() {
        return scrollX;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    public int getPptIndex() {
        return pptIndex;
    }

    public void setPptIndex(int pptIndex) {
        this.pptIndex = pptIndex;
    }

    /**
     * Appends the whole line, "VALUE,time,fields...,\n".
     */
    public void serialize(StringBuilder sb) {
        field(sb, action.getValue());
        field(sb, time);
        serializeFields(sb);
        sb.append('\n');
    }

    /**
     * The fields after the time, in the order ActionReader reads them. None by default.
     */
    protected void serializeFields(StringBuilder sb) {
    }

    protected static void field(StringBuilder sb, Object value) {
        sb.append(value).append(',');
    }

    /**
     * The line has no escaping, so a comma inside a text becomes "_" (as GeometryViewHandler.convert
     * does for strokes); null is written as an empty field.
     */
    protected static void text(StringBuilder sb, String value) {
        if (value != null) {
            sb.append(value.replace(',', '_'));
        }
        sb.append(',');
    }

    protected static void flag(StringBuilder sb, boolean value) {
        sb.append(value ? 1 : 0).append(',');
    }

    /**
     * A shallow copy; subclasses with mutable fields copy them too.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        serialize(sb);
        return sb.toString().trim();
    }
}
