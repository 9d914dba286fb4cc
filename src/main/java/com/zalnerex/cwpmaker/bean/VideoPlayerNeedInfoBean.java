/*
 * Carries the two strings across Android process or component boundaries as a Parcelable, with
 * CREATOR rebuilding an instance through the Parcel constructor, which reads back what
 * writeToParcel wrote.
 */
package com.zalnerex.cwpmaker.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What VideoPlayerActivity plays: the video's path (file or URL) and its title. Sent as the
 * intent extra Setting.VIDEO_PLAYER_NEED_INFO_BEAN.
 */
public class VideoPlayerNeedInfoBean implements Parcelable {

    private final String videoPath;
    private final String videoTitle;

    public VideoPlayerNeedInfoBean(String videoPath, String videoTitle) {
        this.videoPath = videoPath;
        this.videoTitle = videoTitle;
    }

    /**
     * Reads in the same order writeToParcel writes; swapping either order would swap path and
     * title on arrival.
     */
    protected VideoPlayerNeedInfoBean(Parcel in) {
        videoPath = in.readString();
        videoTitle = in.readString();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoPath);
        dest.writeString(videoTitle);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android finds this through the public static field named CREATOR when unparceling, so it
     * must keep that name.
     */
    public static final Creator<VideoPlayerNeedInfoBean> CREATOR = new Creator<VideoPlayerNeedInfoBean>() {
        @Override
        public VideoPlayerNeedInfoBean createFromParcel(Parcel in) {
            return new VideoPlayerNeedInfoBean(in);
        }

        @Override
        public VideoPlayerNeedInfoBean[] newArray(int size) {
            return new VideoPlayerNeedInfoBean[size];
        }
    };
}
