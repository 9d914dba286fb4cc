/*
 * Handles the download-failure dialog's buttons: the first ends the process, and the second
 * restarts the download of the full URL list with the same progress callback.
 */
package com.zalnerex.cwpmaker.other.model.impl

import com.zalnerex.cwpmaker.other.model.IMakerModel
import com.zalnerex.cwpmaker.utils.DialogUtils
import kotlin.system.exitProcess

internal class VideoDownloadFailedCallback(
        private val model: MakerModel,
        private val videoUrlList: MutableList<String>,
        private val callBack: IMakerModel.OnProgressCallBack)
    : DialogUtils.DialogCallback {
    override fun onFirstButtonClicked() {
        exitProcess(0)
    }

    /**
     * Retries every URL in the list, not just the one that failed.
     */
    override fun onSecondButtonClicked() {
        model.downloadVideos(videoUrlList, callBack)
    }

}
