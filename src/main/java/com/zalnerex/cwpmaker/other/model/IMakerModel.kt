package com.zalnerex.cwpmaker.other.model

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Bundle
import android.util.Pair
import android.util.SparseArray

import com.xh.player.action.base.BaseAction
import com.xh.player.action.base.BaseGeometricViewAction
import com.xh.player.action.pdf.PDFAreaAction
import com.xh.player.action.pdf.PDFClearCanvasAction
import com.xh.player.action.pdf.PDFPenAction
import com.xh.player.action.pdf.PDFRecoveryAction
import com.xh.player.action.pdf.PDFRevokeAction
import com.xh.player.action.pdf.PDFScrollAction
import com.xh.player.action.pdf.PDFStrokesAction
import com.xh.player.action.pdf.PDFZoomAction
import com.xh.player.action.pdf.PdfPicInsertAction
import com.xh.player.action.ppt.PowerPointAreaAction
import com.xh.player.action.ppt.PowerPointClearCanvasAction
import com.xh.player.action.ppt.PowerPointEffectAction
import com.xh.player.action.ppt.PowerPointFullScreenAction
import com.xh.player.action.ppt.PowerPointMediaAction
import com.xh.player.action.ppt.PowerPointPenAction
import com.xh.player.action.ppt.PowerPointRecoveryAction
import com.xh.player.action.ppt.PowerPointRevokeAction
import com.xh.player.action.ppt.VideoDeleteAction
import com.xh.player.action.ppt.VideoInsertAction
import com.xh.player.action.ppt.VideoPauseAction
import com.xh.player.action.ppt.VideoStartAction
import com.xh.player.action.ppt.VideoVolumeAction
import com.xh.player.model.MouseAction
import com.zalnerex.cwpmaker.bean.RecordStatusParams
import com.zalnerex.cwpmaker.bean.SectionEntity
import com.zalnerex.cwpmaker.bean.StandardPictureEntity
import com.zalnerex.cwpmaker.cursor.model.CursorInfo
import com.zalnerex.cwpmaker.other.presenter.impl.MakerPresenter
import com.zalnerex.cwpmaker.utils.AmrWaveDecoder
import com.zalnerex.cwpmaker.utils.CourseCompress

/**
 * Model behind the course maker: recording and preview state, course files, and factories for the
 * PowerPoint, PDF and video actions that make up a recording.
 */
interface IMakerModel {

    fun getImagePath(imageName: String): String?

    fun previewRecord()

    fun pausePreview()

    fun onDestroy()


    fun handleCrash(courseWareWidth: Int, courseWareHeight: Int, fullHeight: Int)

    fun restoreVideoFile(callBack: OnProgressCallBack)

    fun startAudioRecord()

    fun handlerExtras(bundle: Bundle?)

    fun getCwpBgPictures(): Array<Pair<Bitmap, IntArray>>?

    fun stopAudioRecord()

    fun scanUselessVideoAction()

    fun updatePowerPointCourseCanvasHeight(height: Int)

    fun actionListIsEmpty(): Boolean

    fun replacePdfFile(pdfResourceFile: String)

    fun deleteCourse(startTime: Int, endTime: Int)

    fun onCompoundFileFinished(duration: Long)

    fun restoreActionsAndAudio()

    fun packageCourse(courseWareWidth: Int, courseWareHeight: Int, fullHeight: Int,
                      sparseArray: SparseArray<String>, compressCallBack: CourseCompress.CompressCallBack)

    fun needStickyBroadCast(): Boolean

    fun updatePowerPointCourseSize(widthHeight: IntArray)

    fun addPictureToSection(filePath: String)

    fun clearTempFiles(saveSuccess: Boolean)

    fun managerAllActionList()

    fun repairVideoAction()

    fun deletePowerPointDir()

    fun backupActionsAndAudio()

    fun updatePowerPointIndexFile()

    fun initCourseWardSavedBroadCast(courseWarePath: String?): Intent?

    fun saveImageToSectionDir(bitmap: Bitmap, imageName: String): String?

    fun getUnzipPicsInfoArray(dir: String?): Array<Pair<String, IntArray>>?

    fun obtainAreaAction(rectF: RectF, actionType: Int, offsetX: Float, offsetY: Float): PowerPointAreaAction

    fun getSectionEntity(): SectionEntity?

    fun getPowerPointCanvasHeight(): Int

    fun initPPTMicroEntity()

    fun initPDFMicroCourseEntity(pdfResourcePath: String)

    fun checkRecordStartCursorChanged(): Boolean

    fun checkPreviewStartCursorChanged(): Boolean

    fun courseIsEmpty(): Boolean

    fun addTempActionsToAllActionList()

    fun setRecordStartCursorChanged(startRecordCursorChanged: Boolean)

    fun setPreviewStartCursorChange(change: Boolean)


    /**
     * Progress is a whole percentage across all items together. VideoDownloadCallback sends the
     * sum of each video's share, from 0 to 100, and calls onComplete only once every URL in its
     * list has a saved path.
     */
    interface OnProgressCallBack {
        fun onProgress(progress: Int)
        fun onComplete()
    }

    var courseType: String?
    var cwpRoot: String?
    var currentStatus: Int
    var recordMode: Int
    var coverStartTime: Long
    var isReEditMode: Boolean
    /**
     * The start cursor may be null while the end cursor is non-null, so callers must check the
     * start cursor before using it.
     */
    var previewStartCursor: CursorInfo?
    var previewEndCursor: CursorInfo
    var previewTimePoint: IntArray
    /**
     * PlayerObserver checks this on every playback callback. When it is true, playback progress
     * and completion drive the recording instead of the preview.
     */
    val isRecording: Boolean
    val isBeforeRecord: Boolean
    val isRecordPause: Boolean
    fun isPreviewPause(): Boolean

    val pDFResourcePath: String?
    val audioAmplitudeFilePath: String?
    val pptIndexFile: String?
    val allRecordActions: MutableList<BaseAction>
    val currentRecordTime: Int
    val audioTotalTime: Int
    val standardPictureList: MutableList<StandardPictureEntity>
    val courseCanvasWidth: Int
    val courseCanvasHeight: Int
    val courseFullHeight: Int
    /**
     * Maps each video URL to the local path it was saved at. Download callbacks fill it and
     * compare its size with the URL list to decide when downloading is complete.
     */
    val videoUrlPathMap: MutableMap<String, String>
    val pDFHandWritingViewNoteDir: String?
    val handWritingType: Int
    val recordParams: RecordStatusParams?
    val tempActionList: MutableList<BaseAction>?
    val oldRecordActions: MutableList<BaseAction>?
    fun equalsStatus(status: Int): Boolean
    fun decodeWaveDataFromAmr(waveDecodeCallBack: AmrWaveDecoder.AmrWaveDecodeCallBack?)
    fun setMediaPlayerObserver(makerPresenter: MakerPresenter)
    fun repairBeforeMissingAction(): BaseAction?
    fun saveCourseWare()

    /**
     * There are two overloads. This one records with the given mouse action, while the one below
     * takes only the bounds and the image name.
     */
    fun obtainImageInsertAction(mouseAction: MouseAction, left: Float, top: Float, right: Float, bottom: Float, imageName: String): PowerPointPenAction

    /**
     * Unlike the insert factories, the image delete factories return nothing, so the caller gets
     * no action back.
     */
    fun obtainImageDeleteAction(mouseAction: MouseAction, imageName: String)

    fun obtainImageInsertAction(left: Float, top: Float, right: Float, bottom: Float, imageName: String): PowerPointPenAction

    fun obtainStrokesAction(noteDir: String): PDFStrokesAction

    fun obtainPdfScrollAction(page: Int, offset: Float, offsetX: Float,
                              offsetY: Float): PDFScrollAction

    fun obtainPDFClearCanvasAction(): PDFClearCanvasAction

    fun obtainRecoveryAction(): PowerPointRecoveryAction

    fun obtainRevokeAction(): PowerPointRevokeAction

    fun obtainAction(axisX: Float, axisY: Float, mouseAction: MouseAction, pressure: Float): PowerPointPenAction

    fun obtainClearCanvasAction(): PowerPointClearCanvasAction

    fun obtainPDFPenAction(axisX: Float, axisY: Float, mouseAction: MouseAction, pressure: Float): PDFPenAction

    fun obtainPdfAreaAction(rectF: RectF, actionType: Int, offsetX: Float, offsetY: Float): PDFAreaAction

    fun obtainPdfImageInsertAction(mouseAction: MouseAction, left: Float, top: Float, right: Float, bottom: Float, imageName: String): PdfPicInsertAction

    fun obtainPdfImageDeleteAction(mouseAction: MouseAction, imageName: String)

    /**
     * These three take an action the caller has already built instead of creating one, and they
     * return nothing.
     */
    fun obtainPowerPointAction(action: PowerPointEffectAction)

    fun obtainPowerPointFullScreenAction(action: PowerPointFullScreenAction)

    fun obtainPowerPointMediaAction(action: PowerPointMediaAction)

    fun obtainPdfRevokeAction(): PDFRevokeAction

    fun obtainPdfZoomAction(pointX: Float, pointY: Float, zoom: Float): PDFZoomAction

    fun obtainPdfRecoveryAction(): PDFRecoveryAction

    /**
     * Both geometry factories may return null, so callers must check the result before recording
     * it.
     */
    fun obtainPDFGeometryViewAction(stokes: String, right: Float, bottom: Float): BaseGeometricViewAction?

    fun obtainGeometryViewAction(stokes: String, right: Float, bottom: Float): PowerPointPenAction?

    fun obtainVideoVolumeAction(url: String, volume: Float): VideoVolumeAction

    fun obtainVideoStartAction(url: String, progress: Int): VideoStartAction

    fun obtainVideoPauseAction(url: String, progress: Int, thumbnailPath: String): VideoPauseAction

    fun obtainVideoInsertAction(url: String, path: String, x: Int, y: Int, videoWidth: Int, videoHeight: Int, thumbnailPath: String): VideoInsertAction

    fun obtainVideoDeleteAction(url: String): VideoDeleteAction
}
