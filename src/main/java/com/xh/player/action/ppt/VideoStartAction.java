/*
 * Records the progress in ms that a video started playing from. It is written after the base video
 * fields, which is the order ActionReader reads it back in.
 */
package com.xh.player.action.ppt;

import com.xh.player.action.base.BaseVideoAction;

/**
 * A video started playing from progress ms.
 */
public class VideoStartAction extends BaseVideoAction {

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    protected void serializeFields(StringBuilder sb) {
        super.serializeFields(sb);
        field(sb, progress);
    }
}
