/*
 * Holds a video's insertion: its local path, its place and size on the board, and its thumbnail.
 * It writes these after the base video fields, in the order ActionReader's VIDEO_INSERT case reads
 * them back.
 */
package com.xh.player.action.ppt;

import com.xh.player.action.base.BaseVideoAction;

import java.io.File;

/**
 * A video placed on the board at x/y with width/height. videoPath is the local file; the
 * thumbnail is a picture of the section's StandardPicture directory, stored by name only.
 */
public class VideoInsertAction extends BaseVideoAction {

    private String videoPath;
    private int x;
    private int y;
    private int width;
    private int height;
    private String thumbnailPath;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    protected void serializeFields(StringBuilder sb) {
        // The base fields come first because the reader takes the video URL before any of this
        // class's fields. Writing them in another order would shift every field that follows.
        super.serializeFields(sb);
        text(sb, videoPath);
        field(sb, x);
        field(sb, y);
        field(sb, width);
        field(sb, height);
        // Only the file name is written, so "/x/y/thumb.png" becomes "thumb.png". The reader
        // rebuilds the path under the section's StandardPicture directory. A null thumbnail stays
        // null.
        text(sb, thumbnailPath == null ? null : new File(thumbnailPath).getName());
    }
}
