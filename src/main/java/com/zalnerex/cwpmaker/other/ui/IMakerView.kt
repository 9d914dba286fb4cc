package com.zalnerex.cwpmaker.other.ui

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.xh.player.action.base.BasePenAction
import com.xh.player.ppt.PowerPointJsInterface
import com.xh.player.widget.RecordPdfListener
import com.zalnerex.cwpmaker.widget.FloatingPictureView
import com.pelnotor.xh_handwriting.HandWritingView

/**
 * Contract for the maker screen. ActionExecutorImpl forwards the player's calls through it, so
 * changing a signature here changes what that executor can reach.
 */
interface IMakerView {

    fun initPDFView(notePath: String)

    fun saveProgress(progess: Int)

    fun saveSucceed()

    fun dispatchAreaAction(rectF: RectF, actionType: Int, offsetX: Float, offsetY: Float)

    fun getWaveDataByIndex(index: Int): Int

    fun getWaveTimeByIndex(index: Int): Int

    fun getMaxWaveIndex(): Int

    fun updatePreviewRecordSelect(isPreviewRecord: Boolean)

    fun calculateIndexByPercent(startIndex: Int, percent: Float): Int

    fun deleteWaveDataRange(startIndex: Int, endIndex: Int, count: Int)

    fun drawCursorScrollWave(percent: Float, startIndex: Int, endIndex: Int)

    fun drawScrollWave(percent: Float, startIndex: Int)

    fun getOriginalWaveList(): List<Int>

    /**
     * Two values packed into an IntArray. Callers read them by index, so every implementation must
     * keep the same order.
     */
    fun getCanvasWidthHeight(): IntArray

    fun updateCanvasLayoutParams(width: Int, height: Int)

    fun hasGeometryView(): Boolean

    fun onStartReRecord()

    fun isRendering(): Boolean

    fun requestScrollViewDisallowInterceptTouchEvent(disallowIntercept: Boolean)

    fun actionPdfViewScroll(currentOffsetX: Float, currentOffsetY: Float)

    fun actionPdfZoom(zoom: Float, pointX: Float, pointY: Float)

    fun awakenScrollBars()

    fun scrollToIndex(index: Int)

    fun hideRangeCursor()

    fun scrollToFirstWave()

    fun refreshPdfView()

    fun updateToolIcon(toolIcon: Int)

    fun updatePowerPointTouchEnableVisible(visible: Boolean)

    fun updatePowerPointTouchEnableController(pptTouchEnable: Boolean)

    fun performCurveToolTypeClick()

    fun restoreWaveView(saveWaveList: List<Int>, totalTimeLength: Int)

    fun drawDataBufferWaveCursor(sampleData: Int, currentTimeLength: Int, currentBufferIndex: Int,
                                 currentIndex: Int, percent: Float)

    fun canReRecord(): Boolean

    fun resetWaveLineColors()

    fun onFinishRerecord()

    fun drawDataBufferWaveInsert(sampleData: Int, currentTimeLength: Int, currentBufferIndex: Int)

    fun onCancelReRecord()

    fun updateHandWritingViewStrokesThreshold(strokesThreshold: Float)

    fun setHandwritingViewPenMarkVisible(penMarkVisible: Boolean)

    fun setActionType(handWritingActionType: Int)

    fun updateWaveTimeAfterInsert(timeLength: Int)

    fun cursorVisible(): Boolean

    fun onColorPenChange(penIcon: Int, penText: Int)

    fun onLineToolsChange(toolIcon: Int, currentActionType: Int)

    fun getHandWritingActionType(): Int

    fun getAxisUnit(): Int

    fun updateAxisUnit(axisUnit: Int)

    fun cancelRerecordVisible(): Boolean

    fun updateRecordBtnSelect(isRecording: Boolean)

    fun updateRubberSize(rubberSize: Int)

    fun onWritePenChange(penColor: Int, currentToolType: Int)

    fun updateWaveViewContainerVisible(visible: Boolean)

    fun updatePreviewRecordStatus(inPreviewStatus: Boolean)

    fun setIsNoPathPen(isNoPathPen: Boolean)

    fun setToRubber()

    fun setPenColor(penColor: Int)

    fun setWaveSurfaceViewTouchEnable(canEnable: Boolean)

    fun updateRecordBtnVisible(visible: Boolean)

    fun updateRecoveryEnable(enable: Boolean)

    fun updateRevokeEnable(enable: Boolean)

    fun updateRecordDuration(duration: String)

    fun updateProgressBar(recordBuf: Int)

    fun onRecordStatusChange(recordStatus: Int, control: Int)

    fun updateAreaActionDrawable(drawableResId: Int)

    fun clearHandWritingView()

    fun updateAreaCaptureEnable(canCapture: Boolean)

    fun handWritingViewCanRecovery(): Boolean

    fun handWritingViewCanRevoke(): Boolean

    fun scrollToIndicatorLine()

    fun drawDataBufferWave(sampleData: Int, currentTimeLength: Int, currentBufferIndex: Int)

    fun getScreenHeight(): Int

    fun getPowerPointWebViewSize(): IntArray

    fun onScaleHandWritingViewCanvas(width: Int, height: Int)

    fun updatePowerPointWebViewSize(webViewWidth: Int, webViewHeight: Int)

    fun getMainLayoutWidthHeight(): IntArray

    fun onBindWebView(webViewClient: WebViewClient, webViewChromeClient: WebChromeClient)

    fun loadPowerPoint(pptUrl: String)

    fun onInitPowerPointWebView(pptUrl: String, postTask: Runnable)

    fun hideCanvasScreenShot()

    fun pourIntoTouchEvent(event: MotionEvent, isNoPathPen: Boolean)

    fun actionClearFloatView()

    /**
     * Receives both geometry strokes and PowerPoint stroke actions, because ActionExecutorImpl
     * routes both here.
     */
    fun dispatchGeometryViewAction(strokes: String)

    /**
     * Same signature as Activity.dispatchTouchEvent, so an Activity implementer satisfies it with
     * its own override.
     */
    fun dispatchTouchEvent(ev: MotionEvent): Boolean

    fun onUpdatePenColorViewSelected(clickViewId: Int)

    fun bindViewDataCollection(sender: View)

    fun getContext(): Context

    fun isOnIndicatorLine(): Boolean

    fun cursorEnable(): Boolean

    fun onUpdatePenSizeViewSelected(clickViewId: Int)

    fun hideProgressBar()

    fun initProgressBar(stringRes: Int)

    fun onUpdatePenToolsViewSelected(clickViewId: Int)

    fun hideCursor()

    fun showCursor()

    fun switchHandWritingView()

    fun hideCursorText()

    fun clearResourceContainer()

    /**
     * ActionExecutorImpl.drawAction lands here.
     */
    fun drawActionView(pptPenAction: BasePenAction)

    fun forwardResourceCenter()

    /**
     * Declared with ViewGroup.LayoutParams. ActionExecutorImpl passes FrameLayout.LayoutParams, so
     * implementations only see the wider type. bitmap may be null.
     */
    fun addImageViewToMain(layoutParams: ViewGroup.LayoutParams, relativePath: String,
                           insertPath: String, bitmap: Bitmap?)

    fun hideRecordTime()

    fun setBtnSelected(clickViewId: Int)

    fun isHasFloatViewOnLayoutMain(): Boolean

    fun hideProgressDialog()

    fun exitMaker()

    fun drawPenMark(axisX: Int, axisY: Int)

    fun getCurrentActionType(): Int

    /**
     * Takes the view itself. The String overload below removes by saved path instead.
     */
    fun removeMainChild(view: View)

    fun hideSelectResourcesPopWin()

    fun getResources(): Resources

    fun updateRecordCountDownVisible(visible: Boolean)

    fun onAddJavascriptInterface(jsInterface: PowerPointJsInterface, interfaceName: String)

    fun onStopRecord()

    fun onStartRecord()

    fun updateChooseCursorVisible(canChooseCursor: Boolean)

    fun showCanvasScreenShot()

    fun getCurrentPowerPointWebViewUrl(): String

    fun onSelectResourcesPopupWindowHide()

    fun floatViewLongClick(sender: View)

    /**
     * Overloaded: this one takes a file path, the other takes an in-memory Bitmap.
     */
    fun addFloatImageView(path: String): FloatingPictureView

    fun setBlackBoardColor(blackBoardColor: Int)

    fun obtainFloatVideoViewLayoutParams(): FrameLayout.LayoutParams

    fun clearBlackBoard()

    fun setCanHandWriting(canHandWriting: Boolean)

    fun addFloatImageView(curBitmap: Bitmap): FloatingPictureView

    fun showChooseResourceDialog()

    fun showLongToast(toast: String)

    fun layoutBgPictureView(layoutParams: FrameLayout.LayoutParams, viewImage: Bitmap)

    /**
     * Same signature as Context.sendStickyBroadcast, so a Context subclass already provides it.
     */
    fun sendStickyBroadcast(intent: Intent)

    fun handWritingViewRecovery()

    /**
     * Returns Unit, unlike View.post, which returns Boolean. A View subclass therefore cannot
     * implement this interface without a return-type clash.
     */
    fun post(postTask: Runnable)

    fun setAreaActionListener(areaActionListener: HandWritingView.IAreaActionListener)

    fun resourcePopShowing(): Boolean

    fun showSelectResourcesPopWin(isChecking: Boolean)

    fun showAreaActionsPop(currentActionType: Int)

    fun setSaveToolEnable(enable: Boolean)

    fun setScrollViewEnable(enable: Boolean)

    fun finishSelf()

    fun handWritingViewRevoke()

    fun hideSaveToolView()

    fun updateRecordCountDown(countDown: String)

    fun showProgressDialog(resId: Int)

    fun addPicToSectionOnReady(localImagePath: String)

    fun showRenderingProgressBar()

    fun onBindPDFView(layoutPdf: String, recordPdfListener: RecordPdfListener, postTask: Runnable)

    /**
     * Spelled sendBroadCast, so it does not match Context.sendBroadcast, and every implementer
     * must define it.
     */
    fun sendBroadCast(intent: Intent)

    fun onBindWebViewTouchListener(powerPointTouchListener: View.OnTouchListener)

    fun onDispatchPowerPointAction(jsCode: String)

    fun onActionEventSwitch(action: Int)

    fun startVideoPreview(videoSavePath: String)

    fun showCursorText(timeText: String, measuredWidth: Int)

    fun hideRenderingProgressBar()

    /**
     * Takes a string resource id. The String overload below shows literal text.
     */
    fun showToast(resId: Int)

    fun makeAllBtnClickUnEnable()

    fun clickEnable(viewRes: Int, enable: Boolean)

    fun showToast(resource: String)

    fun switchPdfScrollStatus(scrollStatus: Boolean)

    fun setRecordTime(x: Int, y: Int, text: String)

    /**
     * This is the overload ActionExecutorImpl.removeMainChild calls, with a path String rather
     * than a View.
     */
    fun removeMainChild(videoSavePath: String)

    fun actionScrollTo(left: Int, top: Int)

    fun actionScrollView(left: Int, top: Int)

    fun getCurrentLocation(): IntArray

}
