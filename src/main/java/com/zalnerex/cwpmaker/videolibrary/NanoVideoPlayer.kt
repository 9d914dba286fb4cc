/*
 * Drives playback through a state pattern. Each control call goes to the current IState taken from
 * StateFactory, and changeState then swaps in the state for the new State code and marks it
 * active. The states get this object as IStatePlayer: they read the path, holder, extractors and
 * codec track maps, and write back size, duration and progress, which flow on to the
 * INanoVideoPlayerView. The initial state is built during construction from STATE_INIT, so
 * stateFactory and stateCode must stay declared above currentState.
 */
package com.zalnerex.cwpmaker.videolibrary

import android.media.MediaExtractor
import android.view.SurfaceHolder
import com.zalnerex.cwpmaker.videolibrary.state.IState
import com.zalnerex.cwpmaker.videolibrary.state.IStatePlayer
import com.zalnerex.cwpmaker.videolibrary.state.State
import com.zalnerex.cwpmaker.videolibrary.state.codec.CodecTrack
import com.zalnerex.cwpmaker.videolibrary.utils.StateFactory
import kotlinx.coroutines.Job

class NanoVideoPlayer(val view: INanoVideoPlayerView) : INanoVideoPlayer, IStatePlayer {
    /**
     * 播放地址
     */
    override var path: String = ""

    /**
     * 播放视频 surfaceView holder
     */
    override lateinit var holder: SurfaceHolder

    /**
     * 协程任务
     */
    override var job: Job? = null

    /**
     * 状态工厂，为播放器服务的工厂
     */
    private val stateFactory = StateFactory()
    /**
     * 当前播放状态
     */
    private var stateCode: State = State.STATE_INIT
    /**
     * 当前状态
     */
    private var currentState = getState(stateCode)

    override var duration: Long = 0

    /**
     * Only assigning through this pair makes the view resize; writing videoWidth or videoHeight
     * directly does not call adjustViewRatio.
     */
    override var videoWidthAndHeight: Pair<Int, Int>
        get() = Pair(videoWidth, videoHeight)
        set(value) {
            videoWidth = value.first
            videoHeight = value.second
            view.adjustViewRatio(videoWidth, videoHeight)
        }

    /**
     * 视频宽度
     */
    override var videoWidth = 0
    /**
     * 视频高度
     */
    override var videoHeight = 0
    /**
     * 当前播放进度
     */
    override var progress = 0L

    /**
     * Gives the playback clock in microseconds: the first audio track's time when one exists,
     * otherwise wall-clock milliseconds times 1000, e.g. 5 ms gives 5000 µs.
     */
    override fun getNowUs(): Long = if (audioCodecTracks.isEmpty())
        System.currentTimeMillis() * 1000
    else
        audioCodecTracks.values.first().getAudioTimeUs()

    override fun getVsyncDurationNs(): Long = 0

    /**
     * Media time maps to real time unchanged, e.g. 2,000,000 µs stays 2,000,000.
     */
    override fun getRealTimeUsForMediaTime(mediaTimeUs: Long): Long = mediaTimeUs

    /**
     * 音频抽取器
     */
    override val audioExtractor = MediaExtractor()
    /**
     * 视频抽取器
     */
    override val videoExtractor = MediaExtractor()

    override fun getState(): State = stateCode

    override val videoCodecTracks = LinkedHashMap<Int, CodecTrack>()

    /**
     * LinkedHashMap keeps insertion order, so values.first() in getNowUs is always the first audio
     * track added.
     */
    override val audioCodecTracks = LinkedHashMap<Int, CodecTrack>()
    /**
     * 初始化
     */
    override fun init(holder: SurfaceHolder) {
        this.holder = holder
        currentState.init()
    }
    /**
     * 设置播放地址
     */
    override fun setDataSource(path: String) {
        this.path = path
    }
    /**
     * 准备工作
     */
    override fun prepare() {

    }
    /**
     * 跳转到设定的位置，原本在播放则继续播放
     */
    override fun seekTo(progress: Long) {
        // Records whether playback was running before the pause, so a seek during playback resumes
        // and a seek while paused stays paused.
        val playing = getState() == State.STATE_PLAYING
        // Pausing first makes the pausing state current, so that state, not the playing one,
        // handles the seek below.
        pause()
        // 执行跳转 progress
        currentState.seekTo(progress)
        if (playing) {
            start()
        }
    }
    /**
     * 暂停播放
     */
    override fun pause() {
        currentState.pause()

        // The state changes only after the call, so the old state handles pause() before it is
        // replaced.
        changeState(State.STATE_PAUSING)
    }

    override fun pause(progress: Long) {
        currentState.pause(progress)
        changeState(State.STATE_PAUSING)
    }

    override fun start() {
        currentState.start()
        changeState(State.STATE_PLAYING)
    }

    override fun start(progress: Long) {
        currentState.start(progress)
        changeState(State.STATE_PLAYING)
    }

    /**
     * Asks the factory for the state matching the code and tells it that state is now active.
     */
    private fun changeState(state: State) {
        stateCode = state
        currentState = getState(stateCode)
        stateFactory.setActive(currentState)
    }

    private fun getState(state: State): IState {
        return stateFactory.getState(this, state)
    }

    /**
     * Caches the position the states report and forwards it to the view.
     */
    override fun onProgressChanged(currentPosition: Long) {
        progress = currentPosition
        view.onProgressChanged(currentPosition)
    }

    /**
     * Only the state that is current at this moment gets destroyed, then the tracks and
     * extractors are released.
     */
    override fun onDestroy() {
        // Tracks are released before the extractors.
        currentState.destroy()
        audioCodecTracks.values.forEach { it.release() }
        videoCodecTracks.values.forEach { it.release() }
        audioExtractor.release()
        videoExtractor.release()
    }
}
