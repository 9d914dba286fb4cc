package com.xh.player.action.ppt;

import com.xh.player.action.base.BaseVideoAction;

import java.io.File;

/**
 * A video paused at progress ms, with a thumbnail of the paused frame (stored by name, like the
 * insert's thumbnail).
 */
public class VideoPauseAction extends BaseVideoAction {

    private int progress;
    private String thumbnailPath;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    protected void serializeFields(StringBuilder sb) {
        super.serializeFields(sb);
        field(sb, progress);
        text(sb, thumbnailPath == null ? null : new File(thumbnailPath).getName());
    }
}
