/*
 * Sets the control contract for a video player that draws on a SurfaceHolder: init with the
 * holder, set a path, then start, pause or seek by progress; onDestroy frees it.
 */
package com.zalnerex.cwpmaker.videolibrary

import android.view.SurfaceHolder
import com.zalnerex.cwpmaker.videolibrary.state.State

interface INanoVideoPlayer {
    /**
     * 初始化
     */
    fun init(holder: SurfaceHolder)
    /**
     * 设置播放地址
     */
    fun setDataSource(path: String)
    /**
     * 准备播放器
     */
    fun prepare()
    /**
     * 跳到对应时间
     */
    fun seekTo(progress: Long)
    /**
     * 暂停播放
     */
    fun pause()

    fun pause(progress: Long)

    fun start()

    fun start(progress: Long)

    fun getState(): State

    fun onDestroy()
}
