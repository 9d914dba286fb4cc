/*
 * Handles the result of extracting a replacement PowerPoint. Both outcomes run on the main thread
 * and stop if the presenter's view is gone. Failure hides the rendering progress and shows a
 * toast; success updates the index file and refreshes the course.
 */
package com.zalnerex.cwpmaker.other.presenter.impl

import android.util.Log
import com.xh.common.listener.ExtractCallBack
import com.zalnerex.cwpmaker.utils.ViewHandler

class ReplacePowerPointCallBack(private val presenter: MakerPresenter) : ExtractCallBack() {

    override fun onError(detail: String) {
        Log.e("MakerPresenter", "onError:$detail")
        ViewHandler.runOnMain(Runnable {
            if (presenter.mView == null) return@Runnable
            presenter.hideRenderingProgressBar()
            presenter.makerView.showToast("ppt解压失败")
        })
    }

    override fun onSuccess() {
        ViewHandler.runOnMain(Runnable {
            if (presenter.mView == null) return@Runnable
            presenter.makerModel.updatePowerPointIndexFile()
            presenter.refreshCourse()
        })
    }
}
