/*
 * Records a video's volume as a float. It is written after the base video fields, in the order
 * ActionReader's VIDEO_VOLUME case reads it.
 */
package com.xh.player.action.ppt;

import com.xh.player.action.base.BaseVideoAction;

/**
 * A video's volume set to 0..1.
 */
public class VideoVolumeAction extends BaseVideoAction {

    private float volume;

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    protected void serializeFields(StringBuilder sb) {
        super.serializeFields(sb);
        field(sb, volume);
    }
}
