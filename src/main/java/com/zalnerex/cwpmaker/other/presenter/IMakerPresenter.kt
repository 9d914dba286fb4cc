/*
 * Declares what the course-maker screen's view can ask of its presenter. The view forwards user
 * input here: tool, pen and rubber choices, recording and re-recording, previews, pictures, and
 * PDF or PowerPoint setup. It also reads state back through these calls, such as course type,
 * handwriting type and section pictures.
 */
package com.zalnerex.cwpmaker.other.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.webkit.WebSettings
import com.xh.player.action.base.BasePenAction
import com.zalnerex.cwpmaker.bean.StandardPictureEntity

interface IMakerPresenter {
    fun bindViewDataCollection(v: View)
    fun canChooseBackgroundResource(): Boolean
    fun canReplacePowerPoint(): Boolean
    fun canReplacePdf(): Boolean
    fun handlerExtras(bundle: Bundle)
    fun hasPermissionReplace(): Boolean
    fun changeWriteState()
    /**
     * The added video action to delete is identified by its tag together with its start time.
     */
    fun deleteAddVideoAction(tag: String, startTime: Long)

    fun checkHandWritingCanDraw(): Boolean
    fun finishRerecord(end: Boolean)
    fun startReRecord()
    fun cancelReRecord()
    fun onFloatViewLongClick(v: View)
    fun getCourseType(): String
    fun previewCurrentTimeActions(time: Int)
    fun startRecord()
    fun stopRecord()
    fun getHandWritingType(): Int
    fun getSectionPictureList(): List<StandardPictureEntity>
    fun isSelected(id: Int): Boolean
    fun obtainMotionEvent(motion: BasePenAction)
    fun obtainClearCanvas()
    fun obtainDeletePictureAction(filePath: String)
    fun obtainRevokeAction()
    fun obtainRecoveryAction()
    fun onDestroy()
    fun onFakeRecordProgress(start: Int, percent: Float)
    fun onUIReady()
    fun setSelected(id: Int)
    fun setInInsertMode(insert: Boolean)
    fun togglePreviewRecord()
    fun setRecordMode(type: Int)
    fun showAreaActionsPop()
    fun updateHandWritingStrokeSize(id: Int)
    fun updateRubberSize(id: Int)
    /**
     * Takes the same three output dimensions as packageCourseWareZip, but no picture map.
     */
    fun handleCrash(width: Int, height: Int, maxOutHeight: Int)
    /**
     * Picture paths are passed as a SparseArray keyed by int, so the keys need not be contiguous.
     */
    fun packageCourseWareZip(
        width: Int, height: Int, maxOutHeight: Int,
        pictures: SparseArray<String>
    )

    fun initPDFMicroCourse(resFilePath: String)
    fun initPowerPointWebView(webSettings: WebSettings, backRunnable: Runnable)
    fun initPPTMicroCourse(url: String)
    /**
     * Follows the platform activity-result callback, with the hosting activity passed in; data may
     * be null when the result carries no intent.
     */
    fun onActivityResult(
        context: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    )

    fun setPenColorWithoutTransparent(id: Int)
    fun setToolType(id: Int)
    fun toggleAudioRecord()
    fun toggleWaveViewContainerVisible(enable: Boolean)

    /**
     * 切换PPT区域是否响应触摸事件
     */
    fun togglePowerPointTouchEnable()
    fun needAddPictureEntity(filePath: String)
    fun checkInsertActionEnable()
    fun checkActionsEnable()
    fun checkStopped()
}
