/*
 * Playing state. Setting activated to true launches a coroutine that polls the first audio track's
 * time every 100 ms and posts it to onProgressChanged on the main thread; setting it to false
 * stops the polling. pause pauses the audio tracks and then cancels the shared work loop and waits
 * for it. destroy does the same as pause, and seeking is rejected while playing.
 */
package com.zalnerex.cwpmaker.videolibrary.state

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class StatePlaying(iStatePlayer: IStatePlayer) : IState(iStatePlayer) {

    /**
     * The polling coroutine; replaced each time activated is assigned true.
     */
    private var progressJob: Job? = null

    override fun start() {
    }

    override fun start(progress: Long) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    /**
     * Every assignment, even of the same value, cancels the current polling and restarts it when
     * the value is true.
     */
    override var activated: Boolean
        get() = super.activated
        set(value) {
            super.activated = value
            switchProgressCallback(value)
        }

    override fun pause() {
        // runBlocking makes pause wait until the work loop has fully stopped, so no round is still
        // touching the tracks when pause returns.
        runBlocking {
            iStatePlayer.run {
                this.audioCodecTracks.forEach {
                    it.value.pause()
                }
                this.job?.cancelAndJoin()
            }
        }
    }

    override fun pause(progress: Long) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun seekTo(progress: Long) {
        // Callers must leave the playing state before seeking.
        throw java.lang.IllegalStateException("播放中不能seek")
    }

    override fun destroy() {
        pause()
    }

    private fun switchProgressCallback(activated: Boolean) {
        // Cancelling first keeps at most one polling coroutine alive for this state.
        progressJob?.cancel()
        if (activated) {
            progressJob = GlobalScope.launch {
                if (this.isActive) {
                    delay(100)
                } else {
                    return@launch
                }
                // The loop ends when delay throws on cancellation; at one read per 100 ms that is
                // about ten updates a second.
                while (true) {
                    val firstAudioTrack = this@StatePlaying.getFirstAudioTrack()
                    if (firstAudioTrack != null) {
                        val progressUs = firstAudioTrack.getAudioTimeUs()
                        // A child of the polling coroutine on the main dispatcher, so the callback
                        // runs on the main thread and any posts still pending are cancelled with
                        // it.
                        launch(Dispatchers.Main) {
                            iStatePlayer.onProgressChanged(progressUs)
                        }
                    }
                    if (this.isActive) {
                        delay(100)
                    } else return@launch
                }
            }
        }
    }
}
