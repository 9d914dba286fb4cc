/*
 * Routes media player events to the maker presenter, choosing the target by the model's recording
 * flag. While recording, progress drives the fake record progress and completion ends the
 * recording; otherwise both events pass straight through. Errors always go to onStopByError.
 */
package com.zalnerex.cwpmaker.other.model.impl

import com.zalnerex.cwpmaker.other.presenter.impl.MakerPresenter
import com.zalnerex.cwpmaker.utils.audio.MediaPlayerManager

class PlayerObserver(private val makerPresenter: MakerPresenter,
                     private val model: MakerModel) : MediaPlayerManager.MediaPlayerObserver {

    override fun onStopByError() {
        makerPresenter.onStopByError()
    }

    override fun onPlayProcess(progress: Int, percent: Float, startTime: Int, startIndex: Int) {
        // While recording, playback only drives the simulated record progress
        if (model.isRecording) {
            makerPresenter.onFakeRecordProgress(startIndex, percent)
        } else {
            makerPresenter.onPlayProcess(progress, percent, startTime, startIndex)
        }
    }

    override fun onPlayComplete() {
        // Playback reaching its end during recording is what stops the recording.
        if (model.isRecording) {
            makerPresenter.stopRecord()
        } else {
            makerPresenter.onPlayComplete()
        }
    }

}
