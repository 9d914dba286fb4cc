package com.zalnerex.cwpmaker.ppt.model;

import com.zalnerex.cwpmaker.bean.BaseAction;

/**
 * Holds one animation step on a slide. timeStamp is kept in memory only: serialize() does not
 * write it, though toString() shows it.
 */
public class PowerPointEffectAction extends BaseAction {

    private int step;
    private int trigger;
    private boolean isBack;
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

    @Override
    public void serialize(StringBuilder sb) {
        super.serialize(sb);
        sb.append(getAction().getValue()).append(",");
        sb.append(getTime()).append(",");
        sb.append(getPptIndex()).append(",");
        sb.append(step).append(",");
        sb.append(trigger).append(",");
        sb.append(isBack ? 1 : 0).append(",");
        sb.append("\n");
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
