package com.zalnerex.cwpmaker.bean;

import com.xh.player.model.MouseAction;

import java.io.Serializable;

/**
 * Base of the old whiteboard action (bean.Action): its MouseAction, its time in the course and in
 * ms, the board's scroll and the PPT page when it happened. Actions sort by time, then by ms time.
 * The subclass writes the whole action-file line in serialize.
 */
public class BaseAction implements Comparable<BaseAction>, Serializable {

    private MouseAction action;
    private long time;
    private long mscSecondTime;
    private int scrollX;
    private int scrollY;
    private int pptIndex;

    public MouseAction getAction() {
        return action;
    }

    /**
     * Takes the action's value as the action file writes it, e.g. "WM_LBUTTONDOWN"; an unknown
     * value gives UNKNOWN.
     */
    public void setAction(String value) {
        action = MouseAction.toEnum(value);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getMscSecondTime() {
        return mscSecondTime;
    }

    public void setMscSecondTime(long mscSecondTime) {
        this.mscSecondTime = mscSecondTime;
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

    @Override
    public int compareTo(BaseAction another) {
        if (time != another.time) {
            return Long.compare(time, another.time);
        }
        return Long.compare(mscSecondTime, another.mscSecondTime);
    }

    /**
     * Writes nothing: the subclass writes every field of its line.
     */
    public void serialize(StringBuilder sb) {
    }
}
