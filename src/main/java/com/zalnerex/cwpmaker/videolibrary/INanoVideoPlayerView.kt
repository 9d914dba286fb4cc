/*
 * Callbacks a player uses to push playback progress and video size to its view.
 */
package com.zalnerex.cwpmaker.videolibrary

interface INanoVideoPlayerView {
    /**
     * 进度变化
     */
    fun onProgressChanged(progress: Long)
    /**
     * 调整surfaceView比例
     */
    fun adjustViewRatio(videoWidth: Int, videoHeight: Int)
}
