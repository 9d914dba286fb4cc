package com.zalnerex.cwpmaker.cursor.model;

/**
 * Where a range cursor of the wave view stands: its wave sample, that sample's time in ms, its x
 * on screen, and whether the last move changed its sample.
 */
public class CursorInfo {

    private int index;
    private long time;
    private int x;
    private boolean change;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }
}
