/*
 * Tracks one video's download within a batch. Each instance writes its share of progress into its
 * own slot of a shared array and reports the sum. It also stores the finished path in the model,
 * and on failure shows a retry dialog that restarts the whole batch.
 */
package com.zalnerex.cwpmaker.other.model.impl

import android.content.Context

import com.xh.common.base.MakerApplication
import com.xh.xhcore.common.http.XHRequestCallBack
import com.zalnerex.cwpmaker.other.model.IMakerModel
import com.zalnerex.cwpmaker.utils.DialogUtils

internal class VideoDownloadCallback(private val progressArray: DoubleArray, private val model: MakerModel,
                                     private val videoUrl: String, private val videoUrlList: MutableList<String>,
                                     private val callBack: IMakerModel.OnProgressCallBack, private val index: Int)
    : XHRequestCallBack.XHDownloadCallBack() {

    /**
     * Sum of all slots, giving the batch's overall percent, 0 to 100.
     */
    private val totalProgress: Double
        get() {
            var total = 0.0
            for (d in progressArray) {
                total += d
            }
            return total
        }

    override fun success(savePath: String) {
        model.videoUrlPathMap[videoUrl] = savePath
        model.insertVideoInfo(videoUrl, savePath)
        // Fires when the map has one entry per list item, so only the last download to finish
        // triggers completion.
        if (model.videoUrlPathMap.size == videoUrlList.size) {
            callBack.onComplete()
        }
    }

    override fun onProgress(id: Int, total: Double, now: Double, jsonParam: String) {
        super.onProgress(id, total, now, jsonParam)
        // Percent of this file scaled by batch size, e.g. 3 videos with half of one done gives
        // 50*100/100/3 ≈ 16.7.
        progressArray[index] = now * 100 / total / videoUrlList.size
        callBack.onProgress(totalProgress.toInt())
    }

    override fun failed(code: Int, msg: String) {

        // If a dialog is already open, nothing more is shown, so concurrent failures produce a
        // single prompt.
        if (DialogUtils.isShowing()) {
            return
        }
        DialogUtils.showOptionDialog(MakerApplication.getAppContext() as Context, "退出", "重试", "下载视频失败:$msg", false,
                VideoDownloadFailedCallback(model, videoUrlList, callBack))
    }

}
