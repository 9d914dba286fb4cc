/*
 * Carries one slide-effect step event. It holds the page index from BaseAction's getPptIndex, a
 * step number, a trigger number, a back flag and a time stamp, each with a plain getter and
 * setter. serializeFields passes page, step and trigger to the base class's field helper and the
 * back flag to flag, in that order.
 */
package com.xh.player.action.ppt;

import com.xh.player.action.base.BaseAction;

public class PowerPointEffectAction extends BaseAction {

    private int step;
    private int trigger;
    private boolean isBack;
    /**
     * serializeFields does not write timeStamp; only toString shows it.
     */
    private long timeStamp;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getTrigger() {
        return trigger;
    }

    public void setTrigger(int trigger) {
        this.trigger = trigger;
    }

    public boolean isBack() {
        return isBack;
    }

    public void setBack(boolean back) {
        isBack = back;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * After the action value and time: page, step, trigger, back flag.
     */
    @Override
    protected void serializeFields(StringBuilder sb) {
        field(sb, getPptIndex());
        field(sb, step);
        field(sb, trigger);
        flag(sb, isBack);
    }

    @Override
    public String toString() {
        return "PowerPointEffectAction{" +
                "pptIndex:" + getPptIndex() +
                "step=" + step +
                ", trigger=" + trigger +
                ", isBack=" + isBack +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
