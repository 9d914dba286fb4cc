/*
 * A FrameLayout that inflates a surface, play/pause icons and a seek bar, and owns a
 * NanoVideoPlayer whose view callbacks it implements. Player setup waits for the surface:
 * surfaceCreated() initialises the controller with the holder and wires up the seek bar. User
 * drags become seekTo() calls, while progress and size updates from the player move the bar and
 * resize the root frame. Detaching from the window destroys the player.
 */
package com.zalnerex.cwpmaker.videolibrary

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import com.zalnerex.cwpmaker.videolibrary.state.IStatePlayer
import com.zalnerex.cwpmaker.videolibrary.state.State
import com.zalnerex.cwpmaker.videolibrary.utils.VideoRatioUtils

class NanoVideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), INanoVideoPlayerView, SurfaceHolder.Callback {
    // 根视图
    private val flRoot by lazy { findViewById<FrameLayout>(R.id.fl_root) }
    // 视频展示
    private val surfaceView by lazy { findViewById<SurfaceView>(R.id.surface_view) }
    // 播放按钮
    private val ivPlaying by lazy { findViewById<ImageView>(R.id.iv_playing) }
    // 暂停按钮
    private val ivPausing by lazy { findViewById<ImageView>(R.id.iv_pausing) }
    // 进度条
    private val progressSeekBar by lazy { findViewById<SeekBar>(R.id.progress_seek_bar) }
    // 播放器
    val controller: INanoVideoPlayer = NanoVideoPlayer(this)
    // 状态操作
    private val stateController = controller as IStatePlayer

    init {
        // attachToRoot true puts the layout's views under this FrameLayout, so it must run before
        // the lazy findViewById lookups are first touched.
        LayoutInflater.from(context)
            .inflate(R.layout.view_nano_video_player, this, true)

        // Registering the callback here means the player is initialised only once the surface
        // exists.
        surfaceView.holder.addCallback(this)

        // ivPlaying is the icon shown while playing; tapping it pauses and swaps in the pausing
        // icon.
        ivPlaying.setOnClickListener {
            ivPlaying.visibility = View.INVISIBLE
            ivPausing.visibility = View.VISIBLE
            controller.pause()
        }

        // Tapping the pausing icon swaps the icons back and resumes playback.
        ivPausing.setOnClickListener {
            ivPlaying.visibility = View.VISIBLE
            ivPausing.visibility = View.INVISIBLE
            controller.start()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        controller.init(holder)

        // Reads the duration right after init(), so the bar's range uses whatever value init()
        // left.
        progressSeekBar.max = stateController.duration.toInt()

        progressSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            // Set by any user-driven change and cleared after each touch, so a seek fires only
            // when the user moved the thumb, not when player updates move it.
            private var changedByUser = false
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Before the player leaves STATE_INIT, the bar is held at 0 and nothing is marked
                // as user-changed.
                if (controller.getState() == State.STATE_INIT) {
                    // 初始化之前，不能滑动
                    progressSeekBar.progress = 0
                    return
                }
                if (fromUser) changedByUser = true
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Seeks once, on release, to the bar's final position, instead of on every drag step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (changedByUser) {
                    // 时间跳转
                    controller.seekTo(progressSeekBar.progress.toLong())
                }
                changedByUser = false
            }

        })
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }

    override fun onProgressChanged(currentPosition: Long) {
        // Progress is narrowed to Int for the bar, and seekTo later gets that same value back, so
        // both use one unit.
        progressSeekBar.progress = currentPosition.toInt()
    }

    override fun adjustViewRatio(videoWidth: Int, videoHeight: Int) {
        // Computes the target size from the video's dimensions and this view's current width and
        // height, then applies it to the root frame.
        val pair = VideoRatioUtils.calViewSize(videoWidth, videoHeight, width, height)
        val layoutParams = flRoot.layoutParams
        layoutParams.width = pair.first
        layoutParams.height = pair.second
        requestLayout()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Frees the player's state, tracks and extractors when the view leaves the window.
        controller.onDestroy()
    }
}
