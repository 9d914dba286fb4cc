/*
 * Turns audio export progress into progress-bar updates and reports when audio is finished. It
 * shares its counters and flags with the video callback, so the bar shows their combined total.
 */
package com.zalnerex.cwpmaker.other.presenter.impl

import com.zalnerex.cwpmaker.other.model.IMakerModel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class AudioProgressCallBack(
    private val audioProgress: AtomicInteger,
    private val hasVideo: AtomicBoolean,
    private val presenter: MakerPresenter,
    private val videoProgress: AtomicInteger,
    private val audioCompleted: AtomicBoolean,
    private val allCompleted: Runnable
) : IMakerModel.OnProgressCallBack {

    override fun onProgress(progress: Int) {
        // When there is video, audio fills only half the bar: audio progress 80 is stored as 40
        // and added to video's share.
        audioProgress.set(if (hasVideo.get()) progress / 2 else progress)
        presenter.makerView.updateProgressBar(videoProgress.get() + audioProgress.get())
    }

    override fun onComplete() {
        audioCompleted.set(true)
        allCompleted.run()
    }
}
