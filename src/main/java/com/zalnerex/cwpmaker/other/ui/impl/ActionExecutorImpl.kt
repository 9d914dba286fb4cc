/*
 * Adapts an IActionExecutor to an IMakerView. Each callback with a non-empty body passes its
 * arguments unchanged to the makerView given at construction. This class keeps no state of its
 * own. The zoom, canvas-matrix, layer-switch, video and note callbacks have empty bodies, so they
 * change nothing on screen.
 */
package com.zalnerex.cwpmaker.other.ui.impl

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.widget.FrameLayout

import com.xh.player.action.base.BasePenAction
import com.xh.player.presenter.IActionExecutor
import com.zalnerex.cwpmaker.other.ui.IMakerView

/**
 * makerView must stay usable for as long as this object is used, since every forwarding call,
 * getContext and getResources included, reads it directly each time.
 */
class ActionExecutorImpl(private val makerView: IMakerView) : IActionExecutor {

    override fun switchExplainLayer(layerAction: Int) {

    }

    override fun actionCanvasZoom(scale: Float, focusX: Float, focusY: Float) {

    }

    override fun getContext(): Context = makerView.getContext()

    /**
     * Queuing and timing of the runnable are whatever makerView.post does; nothing is wrapped or
     * checked here.
     */
    override fun post(runnable: Runnable) = makerView.post(runnable)

    override fun clearBlackBoard() = makerView.clearBlackBoard()

    override fun loadPowerPoint(powerPointUrl: String) = makerView.loadPowerPoint(powerPointUrl)

    override fun getResources(): Resources = makerView.getResources()

    override fun getCurrentPowerPointWebViewUrl(): String = makerView.getCurrentPowerPointWebViewUrl()

    override fun layoutBgPictureView(layoutParams: FrameLayout.LayoutParams, bitmap: Bitmap) {
        makerView.layoutBgPictureView(layoutParams, bitmap)
    }

    override fun setBlackBoardColor(color: Int) = makerView.setBlackBoardColor(color)

    override fun actionPdfViewScroll(currentOffsetX: Float, currentOffsetY: Float) =
            makerView.actionPdfViewScroll(currentOffsetX, currentOffsetY)

    override fun actionScrollView(left: Int, top: Int) {
        makerView.actionScrollView(left, top)
    }

    override fun actionPdfZoom(zoom: Float, pointX: Float, pointY: Float) {
       makerView.actionPdfZoom(zoom, pointX, pointY)
    }

    override fun switchPdfScrollStatus(scrollStatus: Boolean) {
        makerView.switchPdfScrollStatus(scrollStatus)
    }

    override fun onDispatchPowerPointAction(jsCode: String) = makerView.onDispatchPowerPointAction(jsCode)

    /**
     * rectF, actionType and both offsets pass through unchanged; nothing is mapped into another
     * coordinate space here.
     */
    override fun dispatchAreaAction(rectF: RectF, actionType: Int, offsetX: Float, offsetY: Float) =
            makerView.dispatchAreaAction(rectF, actionType, offsetX, offsetY)

    override fun clearHandWritingView() = makerView.clearHandWritingView()

    override fun handWritingViewRecovery() = makerView.handWritingViewRecovery()

    override fun handWritingViewRevoke() = makerView.handWritingViewRevoke()

    override fun dispatchGeometryViewAction(stokes: String) = makerView.dispatchGeometryViewAction(stokes)

    override fun onActionEventSwitch(status: Int) = makerView.onActionEventSwitch(status)

    /**
     * localBitmap may be null and is passed on as null; relativePath and insertPath go through
     * untouched.
     */
    override fun addImageViewToMain(imageLayoutParams: FrameLayout.LayoutParams, relativePath: String, insertPath: String,
            localBitmap: Bitmap?) = makerView.addImageViewToMain(imageLayoutParams, relativePath, insertPath, localBitmap)

    override fun removeMainChild(deletePath: String) = makerView.removeMainChild(deletePath)

    /**
     * Strokes here reach makerView.dispatchGeometryViewAction, the same target the
     * dispatchGeometryViewAction override uses, so both calls end in one handler.
     */
    override fun dispatchPowerPointStrokeAction(strokes: String) {
        makerView.dispatchGeometryViewAction(strokes)
    }

    override fun addVideoViewToMain(videoLayoutParams: FrameLayout.LayoutParams, bitmap: Bitmap) {
    }

    override fun onActionCanvasMatrix(scale: Float, translateX: Float, translateY: Float) {

    }

    override fun putNoteData(noteDir: String) {
    }

    /**
     * The pen action is forwarded under the name drawActionView on makerView.
     */
    override fun drawAction(pptPenAction: BasePenAction) = makerView.drawActionView(pptPenAction)

    override fun drawPenMark(axisX: Int, axisY: Int) = makerView.drawPenMark(axisX, axisY)

    override fun switchDraftLayer(layerAction: Int) {
    }
}
