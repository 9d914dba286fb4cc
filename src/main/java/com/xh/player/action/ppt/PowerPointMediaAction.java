package com.xh.player.action.ppt;

import com.xh.player.action.base.BaseAction;

/**
 * A media item of a PowerPoint page started, paused or sought (PowerPointConstant.MEDIA_TYPE_*) at
 * currentTime ms. mediaType is the page's media id, index its expression id, param the page's
 * extra value (silent flag).
 */
public class PowerPointMediaAction extends BaseAction {

    private int mediaType;
    private int type;
    private int currentTime;
    private int index;
    private long param;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getParam() {
        return param;
    }

    public void setParam(long param) {
        this.param = param;
    }

    @Override
    protected void serializeFields(StringBuilder sb) {
        field(sb, getPptIndex());
        field(sb, mediaType);
        field(sb, type);
        field(sb, currentTime);
        field(sb, index);
        field(sb, param);
    }
}
