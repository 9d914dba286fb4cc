/*
 * Relays the player's end of playback to the screen: the activity registers this presenter as the
 * player's observer, and videoPlayerFinished forwards to the VideoPlayerView given in the
 * constructor.
 */
package com.zalnerex.cwpmaker.other.presenter.impl;

import com.xh.xhcore.common.base.XhBasePresenter;
import com.zalnerex.cwpmaker.other.presenter.IVideoPlayerPresenter;
import com.zalnerex.cwpmaker.other.ui.VideoPlayerView;
import com.zalnerex.cwpmaker.widget.XHVideoPlayer;

public class VideoPlayerPresenter extends XhBasePresenter<VideoPlayerView> implements IVideoPlayerPresenter, XHVideoPlayer.VideoPlayerObserver {
    private VideoPlayerView videoPlayerActivity;

    public VideoPlayerPresenter(VideoPlayerView videoPlayerView) {
        videoPlayerActivity = videoPlayerView;
    }

    @Override
    public void videoPlayerFinished() {
        videoPlayerActivity.videoPlayerFinished();
    }
}
