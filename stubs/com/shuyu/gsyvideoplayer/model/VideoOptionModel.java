// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.model.VideoOptionModel), which no registry serves.
package com.shuyu.gsyvideoplayer.model;

/**
 * One player option: its category (e.g. 4 = player), name and value.
 */
public class VideoOptionModel {

    private final int category;
    private final String name;
    private final int valueInt;

    public VideoOptionModel(int category, String name, int valueInt) {
        this.category = category;
        this.name = name;
        this.valueInt = valueInt;
    }
}
