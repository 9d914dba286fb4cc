package com.zalnerex.cwpmaker.other.presenter.impl

import android.util.Log
import com.xh.common.listener.ExtractCallBack

class ReplacePowerPointCallBack(private val presenter: MakerPresenter) : ExtractCallBack() {

    override fun onError(detail: String) {
        Log.e("MakerPresenter", "onError:$detail")
        // The view may be gone when extraction finishes, and then the UI work is skipped.
        if (presenter.mView == null) return
        presenter.hideRenderingProgressBar()
        presenter.makerView.showToast("ppt解压失败")
    }

    override fun onSuccess() {
        if (presenter.mView == null) return
        // The index file is updated before refreshCourse runs.
        presenter.makerModel.updatePowerPointIndexFile()
        presenter.refreshCourse()
    }
}
