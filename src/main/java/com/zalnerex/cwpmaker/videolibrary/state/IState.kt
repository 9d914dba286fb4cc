/*
 * Base class for the player's states, all sharing one IStatePlayer that holds the extractors, the
 * codec track maps and the running job. start() starts every audio and video track, then launches
 * a background loop that calls doSomeWork on audio tracks, then on video tracks, then process on
 * audio tracks, round after round. The loop's Job is stored in iStatePlayer.job, so destroy() or a
 * subclass can later cancel it. seekTo forwards one position to every track, and subclasses
 * override the open hooks to change or block these steps.
 */
package com.zalnerex.cwpmaker.videolibrary.state

import com.zalnerex.cwpmaker.videolibrary.state.codec.CodecTrack
import com.zalnerex.cwpmaker.videolibrary.utils.LogUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class IState(val iStatePlayer: IStatePlayer) {

    /**
     * Open so that a subclass can react to each assignment, as StatePlaying does to start or stop
     * its progress polling.
     */
    open var activated = false

    /**
     * Does nothing by default; StateInit overrides it to open the media and build the track maps,
     * which the other methods then iterate.
     */
    internal open fun init() {
    }

    abstract fun start(progress: Long)

    /**
     * Each track's start() runs on the calling thread before the loop is launched, so the loop
     * only ever sees tracks that were already started.
     */
    internal open fun start() {
        iStatePlayer.apply {
            audioCodecTracks.forEach {
                it.value.start()
            }
            videoCodecTracks.forEach {
                it.value.start()
            }
            // Keeps feeding and draining all tracks until the job is cancelled
            job = GlobalScope.launch {
                // isActive is checked before each of the three passes, so a cancel stops the round
                // between passes instead of after all three.
                while (isActive) {
                    LogUtils.d("fuck", "isActive:? $isActive")
                    if (isActive) {
                        audioCodecTracks.forEach {
                            it.value.doSomeWork()
                        }
                    } else break
                    if (isActive) {
                        videoCodecTracks.forEach {
                            it.value.doSomeWork()
                        }
                    } else break
                    if (isActive) {
                        audioCodecTracks.forEach {
                            it.value.process()
                        }
                    } else break
                }
            }
        }
    }

    abstract fun pause()

    abstract fun pause(progress: Long)

    /**
     * The same progress value goes to audio and video tracks alike; with empty maps nothing
     * happens.
     */
    internal open fun seekTo(progress: Long) {
        iStatePlayer.run {
            this.audioCodecTracks.forEach {
                it.value.seekTo(progress)
            }
            this.videoCodecTracks.forEach {
                it.value.seekTo(progress)
            }
        }
    }

    /**
     * Returns null when there is no audio track, otherwise the first value in the map's iteration
     * order.
     */
    fun getFirstAudioTrack(): CodecTrack? {
        iStatePlayer.run {
            if (this.audioCodecTracks.isEmpty()) {
                return null
            } else {
                return this.audioCodecTracks.values.first()
            }
        }
    }

    /**
     * Only requests cancellation and does not wait for the loop to finish; does nothing when no
     * job was stored.
     */
    internal open fun destroy() {
        iStatePlayer.job?.cancel()
    }

    companion object {
        const val STATE_UNINITIALIZED = 0
        const val STATE_PAUSING = 1
        const val STATE_PLAYING = 2
    }
}
