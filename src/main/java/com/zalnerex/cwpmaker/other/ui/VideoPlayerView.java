/*
 * Extends IBaseView with one callback, videoPlayerFinished, for the end of video playback.
 */
package com.zalnerex.cwpmaker.other.ui;

import com.xh.xhcore.common.base.IBaseView;

public interface VideoPlayerView extends IBaseView {
    void videoPlayerFinished();
}
