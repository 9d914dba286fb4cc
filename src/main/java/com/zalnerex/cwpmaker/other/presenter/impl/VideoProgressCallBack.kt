/*
 * Reports video export progress and completion, sharing counters with the audio callback. On
 * completion, the video action is updated before the completed flag is set and the shared
 * completion runnable runs.
 */
package com.zalnerex.cwpmaker.other.presenter.impl

import com.zalnerex.cwpmaker.other.model.IMakerModel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class VideoProgressCallBack(
    private val videoProgress: AtomicInteger,
    private val presenter: MakerPresenter,
    private val audioProgress: AtomicInteger,
    private val videoCompleted: AtomicBoolean,
    private val allCompleted: Runnable
) : IMakerModel.OnProgressCallBack {

    override fun onProgress(progress: Int) {
        // Video progress is always halved, so 100 becomes 50 and the rest of the bar is left for
        // audio.
        videoProgress.set(progress / 2)
        presenter.makerView.updateProgressBar(videoProgress.get() + audioProgress.get())
    }

    override fun onComplete() {
        presenter.updateVideoAction()
        videoCompleted.set(true)
        allCompleted.run()
    }
}
