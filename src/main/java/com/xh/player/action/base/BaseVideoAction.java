package com.xh.player.action.base;

/**
 * An action on an inserted video, which is known by its url.
 */
public abstract class BaseVideoAction extends BaseAction {

    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    protected void serializeFields(StringBuilder sb) {
        text(sb, videoUrl);
    }
}
