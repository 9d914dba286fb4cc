/*
 * Presenter for a course-recording screen. It turns view events into actions recorded in
 * MakerModel: touches on the handwriting canvas, wave-view scrolls and cursor moves, PowerPoint
 * web-page callbacks, PDF zoom and scroll, and floating picture and video edits. When the user
 * seeks, previews, restores or deletes a range, it replays those actions through an
 * ActionDispatcher. A status held by the model gates most handlers, and a family of check* methods
 * recomputes which buttons the view enables after each change. A seek repairs any open stroke,
 * clears the canvas, resets actions, replays up to a time and then runs a completion Runnable,
 * usually one that hides the rendering progress bar. Callbacks from recording, decoding and
 * extraction work reach the view through handler, makerHandler, ViewHandler or a main-dispatcher
 * coroutine.
 */
package com.zalnerex.cwpmaker.other.presenter.impl

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.FrameLayout

import com.github.barteksc.pdfviewer.PDFView
import com.hzy.lib7z.Z7Extractor
import com.theartofdev.edmodo.cropper.CropImage
import com.xh.common.base.MakerApplication
import com.xh.common.listener.ExtractCallBack
import com.xh.common.listener.PowerPointWebViewClient
import com.zalnerex.cwpmaker.ppt.RenderCall
import com.xh.common.listener.ScreenshotContentObserver
import com.xh.common.util.ImageUtils
import com.xh.common.util.ToastUtils
import com.xh.common.util.other.FileUtils
import com.xh.common.util.other.ScreenUtils
import com.xh.common.util.other.SharedPreferManager
import com.xh.common.util.time.DateUtils
import com.xh.common.util.time.TimeUtil
import com.xh.handwriting.BaseGeometryViewListener
import com.xh.handwriting.IHandWritingViewChangeListener
import com.xh.microrecord.audio.AudioAmplitudeRecorder
import com.xh.player.action.ActionMotionEventConverter
import com.xh.player.action.base.BaseAction
import com.xh.player.action.base.BasePenAction
import com.xh.player.action.base.BaseVideoAction
import com.xh.player.action.ppt.PowerPointEffectAction
import com.xh.player.action.ppt.PowerPointFullScreenAction
import com.xh.player.action.ppt.PowerPointMediaAction
import com.xh.player.action.ppt.PowerPointPenAction
import com.xh.player.model.MouseAction
import com.xh.player.ppt.PowerPointJsInterface
import com.xh.player.presenter.ActionDispatcher
import com.xh.player.presenter.IAudioPlayerStatusProvider
import com.xh.player.util.CWPVideoUrlUtils
import com.xh.player.util.UrlUtils
import com.xh.player.util.VideoPlayerManager
import com.xh.player.widget.RecordPdfListener
import com.xh.player.widget.XhExoVideoPlayer
import com.xh.xhcore.common.base.XhBasePresenter
import com.xh.xhcore.common.statistic.DataCollectionUtil
import com.zalnerex.cwpcommonlibrary.utils.VideoUtils
import com.zalnerex.cwpmaker.R
import com.zalnerex.cwpmaker.bean.RecordStatusParams
import com.zalnerex.cwpmaker.bean.ResourceInfo
import com.zalnerex.cwpmaker.bean.StandardPictureEntity
import com.zalnerex.cwpmaker.collection.MakerViewDataCollection
import com.zalnerex.cwpmaker.cursor.model.CursorInfo
import com.zalnerex.cwpmaker.other.model.IMakerModel
import com.zalnerex.cwpmaker.other.model.IRecorderDataChangeListener
import com.zalnerex.cwpmaker.other.model.impl.MakerModel
import com.zalnerex.cwpmaker.other.presenter.IMakerPresenter
import com.zalnerex.cwpmaker.other.ui.IMakerView
import com.zalnerex.cwpmaker.other.ui.impl.ActionExecutorImpl
import com.zalnerex.cwpmaker.other.ui.impl.SaveToolView
import com.zalnerex.cwpmaker.ppt.IPowerPointCallBack
import com.zalnerex.cwpmaker.ppt.MakerPowerPointJsInterface
import com.zalnerex.cwpmaker.ppt.PowerPointConstant
import com.zalnerex.cwpmaker.ppt.PowerPointWebChromeClient
import com.zalnerex.cwpmaker.resource.presenter.IResourceType
import com.zalnerex.cwpmaker.utils.AmrWaveDecoder
import com.zalnerex.cwpmaker.utils.BitmapCache
import com.xh.player.util.ClearTextHoverCache
import com.zalnerex.cwpmaker.utils.CourseCompress
import com.zalnerex.cwpmaker.utils.CwpCrashUtils
import com.zalnerex.cwpmaker.utils.ExecutorServiceUtils
import com.zalnerex.cwpmaker.utils.MediaFile
import com.zalnerex.cwpmaker.utils.PackCwpFile
import com.zalnerex.cwpmaker.utils.StringUtils
import com.zalnerex.cwpmaker.utils.TakePhotoUtils
import com.zalnerex.cwpmaker.utils.UnZipPicsSortByName
import com.zalnerex.cwpmaker.utils.ViewHandler
import com.zalnerex.cwpmaker.utils.audio.IRecordCallBack
import com.zalnerex.cwpmaker.utils.audio.MediaPlayerManager
import com.zalnerex.cwpmaker.widget.DrawableScrollView
import com.zalnerex.cwpmaker.widget.FloatingPictureView
import com.zalnerex.cwpmaker.widget.FloatingVideoView
import com.zalnerex.cwpmaker.widget.SelectResourcesPopupWindow
import com.zalnerex.cwpmaker.widget.WaveSurfaceView
import com.zalnerex.provider.core.db.CPVDRemoteConfig
import com.pelnotor.xh_handwriting.DrawType
import com.pelnotor.xh_handwriting.HandWritingScrollCoreView
import com.pelnotor.xh_handwriting.HandWritingView
import com.pelnotor.xh_handwriting.MotionEventCallback

import java.io.File
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * One object implements all these listener interfaces. Callbacks from the wave view, scroll view,
 * resource popup, floating picture and video views, audio recorder, media player, handwriting
 * view, packer, screenshot observer and PowerPoint bridge therefore all read and change the same
 * model, flags and view.
 */
class MakerPresenter(internal val makerView: IMakerView) : XhBasePresenter<IMakerView>(),
        IMakerPresenter, WaveSurfaceView.OnWaveViewCallBack, DrawableScrollView.IScrollRecorder,
        SelectResourcesPopupWindow.SelectResourcesPopupWindowListener, FloatingPictureView.FloatPicSelectObserver,
        PackCwpFile.PackCourseWareCall, FloatingVideoView.FloatVideoSelectCall, IRecordCallBack,
        MediaPlayerManager.MediaPlayerObserver, MotionEventCallback, View.OnTouchListener,
        PackCwpFile.SaveProgressObserver, IHandWritingViewChangeListener, SaveToolView.CloseSaveToolViewCall,
        RecordStatusParams.IRecordStatusChangeListener, DrawableScrollView.ICaptureCallBack,
        ScreenshotContentObserver.IScreenCaptureChange, IPowerPointCallBack {
    /**
     * Shared with actionDispatcher, which receives it in its constructor below. Videos inserted
     * while recording and videos replayed during a seek are therefore managed by the same
     * instance.
     */
    private val mVideoPlayerManager = VideoPlayerManager()
    /**
     * Built with this presenter as its callback target. It holds the current status, record mode,
     * action lists, preview time points, cursors and record parameters that nearly every method
     * here reads.
     */
    internal var makerModel: IMakerModel = MakerModel(this)
    /**
     * Assigned in the init block from dataCollection. It must be set before
     * dataCollectionOnRecordStart or onStatusChange run, and the init block runs during
     * construction, so it always is.
     */
    private lateinit var recorderDataChangeListener: IRecorderDataChangeListener
    /**
     * Posted through makerHandler 200 ms after a cursor change. onCursorChange removes any pending
     * copy first, so the text hides 200 ms after the last change rather than the first.
     */
    private val hideCursorTextTask = Runnable { makerView.hideCursorText() }
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the presenter. Recorder, decoder and progress callbacks post their view work through it.
     */
    private val handler = Handler()
    /**
     * Set when a picture flow (album, camera, crop or resource picture) begins or returns.
     * onSelectResourcesPopupWindowHide reads it to skip restarting recording once, then clears it.
     */
    private var backFromCropPic: Boolean = false
    /**
     * True when recording was stopped because an overlay appeared: the resource popup, a geometry
     * view, a capture, a float-view long click or a video delete. checkAutoStartRecord restarts
     * recording and clears it.
     */
    private var hasAutoPaused: Boolean = false
    /**
     * Copy of the most recent handwriting touch. checkRepairMotionEventUp clones it into an
     * ACTION_UP so that stopping mid-stroke still closes the stroke.
     */
    private var lastMotionEvent: MotionEvent? = null
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL on the handwriting view.
     */
    private var handWritingOnTouching: Boolean = false
    /**
     * True between onTouchStarted and onTouchFinished on the wave view. While it is set, nearly
     * every tool, the save tool and handwriting are disabled.
     */
    private var touchingWaveSurfaceView = false
    /**
     * Cleared on every startRecord. It is set by an insert-mode status change and by
     * overCursorAndStopTask. It enables the re-record-complete button and wave touch, and picks
     * the label in refreshRecordDuration.
     */
    private var rerecordComplete = false
    /**
     * Only changes the label chosen by refreshRecordDuration during insert recording.
     * finishRerecord clears it.
     */
    private var inInsertMode = false
    /**
     * Set by either save-success path. onDestroy passes it to clearTempFiles.
     */
    private var isSaveSuccess: Boolean = false

    /**
     * Receives usage statistics (maker start, record start, preview start, cursor hide, save). It
     * also serves as recorderDataChangeListener.
     */
    private var dataCollection = MakerViewDataCollection()
    private val timeUtil = TimeUtil()
    /**
     * Guards renderCanvas against re-entry. onTouchFinished also returns before seeking while it
     * is set.
     */
    private var isOnRendering: Boolean = false

    /**
     * Toggled only while recording by togglePowerPointTouchEnable. When false, the web view touch
     * listener consumes every event, so the page receives none.
     */
    private var pptTouchEnable = true
    /**
     * Registered in the web view under the name "powerPointUtil" and shared with actionDispatcher.
     * Recorded and replayed page actions therefore go through the same bridge.
     */
    private val powerPointJsInterface = MakerPowerPointJsInterface()
    /**
     * Used only when saving, to turn the view's original wave list into the serialized amplitude
     * file.
     */
    private val audioAmplitudeRecorder = AudioAmplitudeRecorder()

    /**
     * True from the start of the record countdown until one second after it reaches zero. During
     * that time it blocks callStartRecord, handwriting, float-view interaction and video play.
     */
    private var onRecordCountDown: Boolean = false

    /**
     * A background resource can be chosen only before any recording, with no actions and an empty
     * course. Once anything has been recorded, this stays false.
     */
    override fun canChooseBackgroundResource(): Boolean {
        return makerModel.equalsStatus(MakerModel.BEFORE_RECORD)
                && makerModel.actionListIsEmpty()
                && makerModel.courseIsEmpty()
    }

    /**
     * Reads a remote config string that is expected to be a JSON object with a boolean
     * "replaceEnable". For example, {"replaceEnable":true} returns true. A null config, malformed
     * JSON or a missing key throws inside the try, and the method returns false.
     */
    private fun canResourceReplace(): Boolean {
        try {
            val courseRecourseReplaceEnable = CPVDRemoteConfig.getConfig("courseResourceReplaceEnable")
            Log.d(TAG, "courseRecourseReplaceEnable:" + courseRecourseReplaceEnable)
            val jsonObject = JSONObject(courseRecourseReplaceEnable)
            return jsonObject.getBoolean("replaceEnable")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * courseType is compared against the literals "PPT" and "PDF" here. The same literals drive
     * branching in initCanvasLayoutByCourseType, seekToIndicator, initCanvasParams and
     * onInitCourseCanvasSize.
     */
    override fun canReplacePowerPoint(): Boolean {
        return makerModel.courseType == "PPT"
    }

    override fun canReplacePdf(): Boolean {
        return makerModel.courseType == "PDF"
    }

    override fun hasPermissionReplace(): Boolean {
        return canResourceReplace()
    }

    private fun setRecorderDataChangeListener(recorderDataChangeListener: IRecorderDataChangeListener) {
        this.recorderDataChangeListener = recorderDataChangeListener
    }

    /**
     * Initializers run in declaration order. dataCollection is already built here, and this block
     * runs before actionDispatcher is created.
     */
    init {
        setRecorderDataChangeListener(dataCollection)
        dataCollection.onStartMaker()
    }

    /**
     * The status provider reports "playing" only during PREVIEW_ING and always a speed of 1.0. The
     * dispatcher's replay therefore runs at recording speed.
     */
    private val actionDispatcher = ActionDispatcher(ActionModelProviderImpl(makerModel),
            ActionExecutorImpl(makerView),
            object : IAudioPlayerStatusProvider {
                override fun isPlaying(): Boolean {
                    return makerModel.equalsStatus(MakerModel.PREVIEW_ING)
                }

                override fun getPlayerSpeed(): Float {
                    return 1.0f
                }
            },
            mVideoPlayerManager,
            powerPointJsInterface)

    override fun getHandWritingType(): Int {
        return makerModel.handWritingType
    }

    override fun handlerExtras(data: Bundle) {
        makerModel.handlerExtras(data)
    }

    /**
     * Chooses what happens once the course view has loaded. For re-edit or after a crash, it
     * clears the stored crash directory, sets PREVIEW_PAUSE and restores the course. Otherwise it
     * sizes the canvas at once and, once loaded, only hides the progress bar. PPT loads the web
     * view, PDF binds the PDF view, and any other type runs the callback immediately.
     */
    private fun initCanvasLayoutByCourseType() {
        makerView.switchHandWritingView()
        makerView.updateAxisUnit(RecordStatusParams.DEFAULT_AXIS_UNIT)
        recordAxisUnit()
        // Re-edit mode follows the same restore path as crash recovery.
        val hasCrashed = makerModel.isReEditMode || CwpCrashUtils.isHasCrashed()
        val callback = if (hasCrashed) {
            SharedPreferManager.put(makerView.context, "cwp_config_file", "cwp_crash_dir", null as String?)
            Runnable {
                restoreCourse()
            }.also {
                // also runs while the Runnable is being built, not when it runs. The status is
                // therefore PREVIEW_PAUSE before any page or PDF has loaded.
                makerModel.setCurrentStatus(MakerModel.PREVIEW_PAUSE)
            }
        } else {
            Runnable {
                hideRenderingProgressBar()
            }.also {
                // For a fresh course, initCanvasParams runs now, before the web page or PDF
                // finishes loading. Only the progress-bar hiding waits for the callback.
                initCanvasParams()
            }
        }
        makerView.clearResourceContainer()
        when (makerModel.courseType) {
            "PPT" -> {
                val pptIndexFile = makerModel.pptIndexFile
                // The bridge turns the extracted index file into the page URL. The view receives
                // that URL together with the chosen callback.
                makerView.onInitPowerPointWebView(powerPointJsInterface.initIndexFileUrl(pptIndexFile), callback)
            }
            "PDF" -> {
                val pdfResourcePath = makerModel.pdfResourcePath
                makerView.initPDFView(makerModel.pdfHandWritingViewNoteDir)
                showRenderProgressBar()
                // The PDF listener is bound here. This is the same pdfListener that addZoomAction
                // and createPdfScrollAction later read the PDFView from.
                makerView.onBindPDFView(pdfResourcePath, pdfListener, callback)
            }
            else -> callback.run()
        }

        // Only on restore is the handwriting canvas (and, for PPT, the web view) rescaled to the
        // saved course canvas size. This starts right after the view begins loading.
        if (hasCrashed) {
            onInitCourseCanvasSize()
        }
    }

    /**
     * Copies the axis unit currently shown by the view into the record params, so the params match
     * the wave view's scale.
     */
    private fun recordAxisUnit() {
        makerModel.getRecordParams().setAxisUnit(makerView.getAxisUnit())
    }

    /**
     * Restores a saved course. Video files and wave data are restored in parallel, and the final
     * UI work waits for both. videoCompleted starts true, so a course without videos waits only
     * for the audio wave.
     */
    private fun restoreCourse() {
        val videoProgress = AtomicInteger(0)
        val audioProgress = AtomicInteger(0)
        val hasVideo = AtomicBoolean(false)
        val videoCompleted = AtomicBoolean(true)
        val audioCompleted = AtomicBoolean(false)
        // Runs once both the video files and the wave data have been restored
        val complete = Runnable {
            // Both completion callbacks call this. Only the one that sees both flags set posts the
            // final steps: axis unit, record button, scroll to the indicator line, and a seek to
            // the total audio time so the canvas shows the end state.
            if (videoCompleted.get()
                    && audioCompleted.get()) {
                handler.post(Runnable {
                    val recordParams = makerModel.getRecordParams()
                    makerView.updateAxisUnit(recordParams.getAxisUnit())
                    recordAxisUnit()
                    makerView.updateRecordBtnVisible(true)
                    makerView.scrollToIndicatorLine()
                    seekToIndicator(Runnable {
                        hideRenderingProgressBar()
                        makerView.hideProgressBar()
                    }, makerModel.getAudioTotalTime().toLong())
                })
            }
        }
        makerView.initProgressBar(R.string.loading_course)
        val videoUrlsList = CWPVideoUrlUtils.getVideoUrlsList(makerModel.getAllRecordActions())
        if (videoUrlsList.isNotEmpty()) {
            // Only courses that contain video URLs wait for video restoration.
            videoCompleted.set(false)
            hasVideo.set(true)
            makerModel.restoreVideoFile(object : IMakerModel.OnProgressCallBack {
                override fun onProgress(progress: Int) {
                    videoProgress.set(progress)
                    handler.post(Runnable {
                        // The shown progress is the mean of both halves. For example, video 60 and
                        // audio 40 gives 50.
                        makerView.updateProgressBar((videoProgress.get() + audioProgress.get()) / 2)
                    })
                }

                override fun onComplete() {
                    handler.post(Runnable {
                        updateVideoAction()
                        videoCompleted.set(true)
                        complete.run()
                    })
                }
            })
        }
        restoreWaveViewFromAudio(object : IMakerModel.OnProgressCallBack {
            override fun onProgress(progress: Int) {
                audioProgress.set(progress)
                // Without videos, audio progress is shown unchanged. With videos, it is averaged
                // with the last video progress, so 60 and 40 shows 50.
                val total = if (hasVideo.get()) (videoProgress.get() + progress) / 2 else progress
                makerView.updateProgressBar(total)
            }

            override fun onComplete() {
                audioCompleted.set(true)
                complete.run()
            }
        })
    }

    /**
     * Builds the PDF entity from the chosen file, then lays out the canvas for the new course
     * type.
     */
    override fun initPDFMicroCourse(resourcePath: String) {
        makerModel.initPDFMicroCourseEntity(resourcePath)
        initCanvasLayoutByCourseType()
    }

    /**
     * Deletes the course root before extracting, so no files from a previous course remain. On
     * success, the PPT entity is built from the extracted files and the canvas is laid out.
     */
    override fun initPPTMicroCourse(pptZipPath: String) {
        val cwpRoot = makerModel.getCwpRoot()
        FileUtils.deleteDir(cwpRoot)
        Z7Extractor.extractFile(pptZipPath, cwpRoot, object : ExtractCallBack() {
            override fun onError(errorMsg: String) {
                Log.e(TAG, "onError:$errorMsg")
                // mView is the view attached through the base presenter. The toast is shown only
                // while it is still attached.
                if (mView != null) {
                    makerView.showToast("ppt解压失败")
                }
            }

            override fun onSuccess() {
                makerModel.initPPTMicroEntity()
                initCanvasLayoutByCourseType()
            }
        })

    }

    override fun setRecordMode(recordMode: Int) {
        makerModel.setRecordMode(recordMode)
    }

    private fun updateAutoPaused(hasAutoPaused: Boolean) {
        this.hasAutoPaused = hasAutoPaused
    }

    /**
     * Entering the countdown disables every button. Both entering and leaving re-evaluate
     * handwriting permission, because checkHandWritingCanDraw reads onRecordCountDown.
     */
    private fun updateOnRecordCountDown(onRecordCountDown: Boolean) {
        this.onRecordCountDown = onRecordCountDown
        if (onRecordCountDown) {
            makerView.makeAllBtnClickUnEnable()
        }
        checkHandWritingCanDraw()
    }

    /**
     * Counts down one step per second through makerHandler. Starting at 3, it shows "3", "2" and
     * "1" one second apart. At 0 it hides the countdown, shows the record button and toggles
     * recording, which starts it.
     */
    private fun updateRecordCountDown(recordCountDown: Int) {
        if (recordCountDown <= 0) {
            makerView.updateRecordCountDownVisible(false)
            makerView.updateRecordBtnVisible(true)
            toggleAudioRecord()
            // The flag stays set one more second after recording starts. A second tap during that
            // second is therefore ignored by callStartRecord.
            handler.postDelayed(Runnable { updateOnRecordCountDown(false) }, 1000)
        } else {
            makerView.updateRecordBtnVisible(false)
            makerView.updateRecordCountDownVisible(true)
            makerView.updateRecordCountDown(Integer.toString(recordCountDown))
            // The message goes to makerHandler with what COUNT_DOWN_RECORD.
            // MakerHandler.handleMessage calls back into this method with arg1 one lower.
            val message = Message.obtain(makerHandler, COUNT_DOWN_RECORD)
            message.arg1 = recordCountDown - 1
            makerHandler.sendMessageDelayed(message, 1000)
        }
    }

    /**
     * The very first recording, from BEFORE_RECORD, goes through the countdown. In every other
     * status the tap toggles recording directly.
     */
    fun callStartRecord() {
        if (onRecordCountDown) {
            return
        }
        if (makerModel.equalsStatus(MakerModel.BEFORE_RECORD)) {
            updateOnRecordCountDown(true)
            updateRecordCountDown(RECORD_COUNT_DOWN_VALUE)
        } else {
            toggleAudioRecord()
            if (makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO_ACTION) {
                makerView.resetWaveLineColors()
            }
        }
    }

    override
    fun startRecord() {
        startRecord(null)
    }

    /**
     * Replays actions up to the current preview time and hides the cursor. If cursors moved, it
     * first seeks to the start cursor. It then resumes the current video, and only inside that
     * callback does recording actually begin, so all the steps below run after the video is ready.
     */
    private fun startRecord(afterRecord: Runnable?) {
        Log.d(TAG, "startRecord currentStatus:" + makerModel.getCurrentStatus()
                + " recordMode:" + makerModel.getRecordMode()
                + " previewTimePoint:" + makerModel.getPreviewTimePoint()[PREVIEW_ACTION])
        rerecordComplete = false
        previewBeforeActions(makerModel.getPreviewTimePoint()[PREVIEW_ACTION].toLong())
        hideCursor()
        showRenderProgressBar()
        val startRecordTask = Runnable {
            mVideoPlayerManager.resumeCurrentVideo(Runnable {
                // Page media start at the preview time, so media that were playing at that point
                // keep playing in the new recording.
                startPowerPointMedia(makerModel.getPreviewTimePoint()[PREVIEW_ACTION])
                makerModel.setRecordStartCursorChanged(false)
                // Pending temporary actions are merged into the full list before new ones are
                // captured. On the first recording, the model also reorganizes the full list.
                makerModel.addTempActionsToAllActionList()
                if (makerModel.equalsStatus(MakerModel.BEFORE_RECORD)) {
                    makerModel.managerAllActionList()
                }
                // Audio starts before the status becomes RECORD_ING. Handlers that check for
                // RECORD_ING begin capturing only from the next step.
                makerModel.startAudioRecord()
                makerModel.setCurrentStatus(MakerModel.RECORD_ING)
                if (makerModel.recordMode != MakerModel.RECORD_MODE_AUDIO) {
                    // Outside audio-only mode, the model may supply an action missing before the
                    // start point. It is executed immediately through the dispatcher.
                    val repairBeforeMissingAction = makerModel.repairBeforeMissingAction()
                    if (null != repairBeforeMissingAction) {
                        switchActionEvent(repairBeforeMissingAction)
                    }
                }
                // Records baseline state for the new segment: PDF zoom and scroll position, or the
                // board scroll position.
                onStart()
                makerView.onStartRecord()
                mVideoPlayerManager.setRecordEnable(true)
                hideRenderingProgressBar()
                // afterRecord runs last, once the status is RECORD_ING. An action it creates, such
                // as a video insert, is therefore captured in the recording.
                if (null != afterRecord) {
                    afterRecord.run()
                }
            })
        }
        checkScrollToStartCursor(false, makerModel.checkRecordStartCursorChanged(), startRecordTask)
    }

    /**
     * For PDF courses, zoom and scroll are recorded whatever the record mode. For other courses,
     * audio-only mode records nothing, and any other mode records the scroll position when needed.
     */
    private fun onStart() {
        if (makerModel.courseType == "PDF") {
            addZoomAction()
            createPdfScrollAction()
        } else if (makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO) {
            return
        } else {
            compareLocation(makerView.currentLocation)
        }
    }

    /**
     * Ignored when the wave cursor is already enabled. If the view reports the recording is too
     * short, a toast is shown instead. Otherwise the status is set to 2 and the view enters
     * re-record.
     */
    override fun startReRecord() {
        if (waveCursorEnable()) {
            return
        }
        if (!makerView.canReRecord()) {
            makerView.showToast(R.string.record_too_short)
            return
        }
        makerModel.setCurrentStatus(2)
        makerView.onStartReRecord()
    }

    /**
     * The cursor range is reported to data collection before resetCursors clears both cursors, so
     * the reported times are still the selected ones.
     */
    override fun cancelReRecord() {
        makerModel.setRecordMode(MakerModel.RECORD_MODE_AUDIO_ACTION)
        dataCollection.onCursorHide(makerModel.getPreviewStartCursor().getTime(), makerModel.getPreviewEndCursor().getTime())
        makerModel.setCurrentStatus(MakerModel.RECORD_PAUSE)
        resetCursors()
        makerView.onCancelReRecord()
    }

    /**
     * Always leaves insert mode and returns to audio-action mode. When cancelled, it scrolls back
     * to the start cursor's index and re-renders the canvas at the current preview time.
     */
    override fun finishRerecord(canceled: Boolean) {
        makerModel.setRecordMode(MakerModel.RECORD_MODE_AUDIO_ACTION)
        makerView.onFinishRerecord()
        inInsertMode = false
        if (canceled) {
            makerView.scrollToIndex(makerModel.getPreviewStartCursor().getIndex())
            val previewTimePoint = makerModel.getPreviewTimePoint()[PREVIEW_ACTION]
            makerView.showRenderingProgressBar()
            seekToIndicator(Runnable { makerView.hideRenderingProgressBar() }, previewTimePoint.toLong())
        }
    }

    override fun setInInsertMode(isInInsertMode: Boolean) {
        inInsertMode = isInInsertMode
    }

    private fun resetCursors() {
        makerModel.setPreviewStartCursor(null)
        makerModel.setPreviewEndCursor(null)
    }

    /**
     * A seek runs in this order: close any open stroke, clear the canvas, reset actions, then
     * replay to time. PPT courses also seek page media before the completion runs. The completion
     * first restores pen settings when drawing is currently allowed.
     */
    private fun seekToIndicator(complete: Runnable, time: Long) {
        Log.d(TAG, "seekToIndicator previewTimePoint:$time")
        val runnable = Runnable {
            if (checkHandWritingCanDraw()) {
                changeWriteState()
            }
            complete.run()
        }
        // Closing the stroke before clearing means a stroke interrupted by the seek is ended
        // rather than left open on the fresh canvas.
        repairMotionEventUp()
        clearCanvas(true)
        resetBaseActions()
        if (makerModel.courseType == "PPT") {
            renderPowerPointCourse(Runnable { seekPowerPointMedia(time.toInt(), runnable) }, time)
        } else {
            renderCourse(runnable, time)
        }
    }

    private fun renderPowerPointCourse(complete: Runnable, time: Long) {
        actionDispatcher.renderPowerPointCourse(complete, time)
    }

    private fun updateCurrentPowerPointIndex(currentPowerPointIndex: Long) {
        Log.e(TAG, "currentPowerPointIndex:$currentPowerPointIndex")
        actionDispatcher.updateCurrentPowerPointIndex(currentPowerPointIndex.toInt())
    }

    private fun pptIndexSame(currentPptIndex: Int): Boolean {
        return actionDispatcher.pptIndexSame(currentPptIndex)
    }

    /**
     * Marks each recorded action as drawn exactly when its time is at or before the given time.
     * For example, at 5000, an action at 5000 is drawn and one at 5001 is not.
     */
    private fun updateActionDrawStatusByTime(currentTimePoint: Long) {
        val actionList = makerModel.getAllRecordActions()
        for (i in actionList.size - 1 downTo 0) {
            val baseAction = actionList[i]
            baseAction.setHasDrew(baseAction.time <= currentTimePoint)
        }
    }

    private fun resetBaseActions() {
        actionDispatcher.resetBaseActions()
    }

    private fun renderCourse(complete: Runnable, time: Long) {
        renderCanvas(getRenderCall(complete, time))
    }

    /**
     * onRender replays video actions first, then all other actions up to the time.
     * onRenderComplete posts a PDF view refresh, runs the caller's completion, then rechecks undo
     * and redo.
     */
    private fun getRenderCall(complete: Runnable, time: Long): RenderCall {
        return object : RenderCall {
            override fun onRender() {
                videoActionBeforePreview(time)
                previewBeforeActions(time)
            }

            override fun onRenderComplete() {
                if ("PDF" == makerModel.courseType) {
                    handler.post(refreshPdfView)
                }
                complete.run()
                checkRevokeActionEnable()
                checkRecoveryActionEnable()
            }
        }
    }

    private fun repairMotionEventUp() {
        actionDispatcher.repairMotionEventUp()
    }

    /**
     * Does nothing unless recording. It stops audio and pauses video and page media at the current
     * preview time. Insert mode updates the wave time with the new audio total. The view's stop
     * handling runs on the main thread, and actions up to the preview time are marked drawn.
     */
    override fun stopRecord() {
        Log.d(TAG, ("stopRecord currentStatus:" + makerModel.getCurrentStatus()
                + " recordMode:" + makerModel.getRecordMode()
                + " tempActionList:" + makerModel.getTempActionList()?.size))
        if (makerModel.equalsStatus(MakerModel.RECORD_ING)) {
            makerModel.stopAudioRecord()
            mVideoPlayerManager.pauseCurrentVideo()

            pausePowerPointMedia(makerModel.getPreviewTimePoint()[PREVIEW_ACTION])

            if (makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO_ACTION_INSERT) {
                val audioTotalTime = makerModel.getAudioTotalTime()
                makerView.updateWaveTimeAfterInsert(audioTotalTime)
            }
            // stopRecord can be reached from handler-posted tasks and view callbacks. This check
            // runs makerViewOnStop inline on the main thread and hops there otherwise.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ViewHandler.runOnMain(makerViewOnStop)
            } else {
                makerViewOnStop.run()
            }
            updateActionDrawStatusByTime(makerModel.getPreviewTimePoint()[PREVIEW_ACTION].toLong())
        }
    }

    private fun startPowerPointMedia(previewTime: Int) {
        actionDispatcher.startPowerPointMedia(previewTime)
    }

    private fun pausePowerPointMedia(previewTime: Int) {
        actionDispatcher.pausePowerPointMedia(previewTime)
    }

    /**
     * Runs only while recording and not in audio-only mode. It is called before switching pages,
     * so media left playing on the old page are paused and the pause is recorded.
     */
    private fun pausePowerPointMediaAndRecord(previewTime: Int) {
        if (!makerModel.equalsStatus(MakerModel.RECORD_ING)) {
            return
        }
        if (makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO) {
            return
        }
        // Pause every playing media of the page and record the pause
        actionDispatcher.findPowerPointMediaAction(previewTime).values.forEach {
            // The pause position adds the time elapsed since the start action. For example, a
            // start recorded at 12000 with currentTime 3000, paused at preview time 15000, gives
            // elapsed 3000 and a pause at 6000.
            if (it != null && it.type == PowerPointConstant.MEDIA_TYPE_START) {
                val time = (previewTime - it.time).toInt()
                val jsCode = PowerPointJsInterface.obtainPowerPointMediaActionJsCode(
                        it.mediaType, PowerPointConstant.MEDIA_TYPE_PAUSE, it.currentTime + time, it.index, it.param)
                makerView.onDispatchPowerPointAction(jsCode)

                val mediaAction = PowerPointMediaAction()
                mediaAction.mediaType = it.mediaType
                mediaAction.type = PowerPointConstant.MEDIA_TYPE_PAUSE
                mediaAction.currentTime = it.currentTime + time
                mediaAction.index = it.index
                mediaAction.param = it.param
                mediaAction.pptIndex = it.pptIndex
                makerModel.obtainPowerPointMediaAction(mediaAction)
            }
        }

    }

    private fun seekPowerPointMedia(previewTime: Int, complete: Runnable) {
        actionDispatcher.seekPowerPointMedia(previewTime, complete)
    }

    /**
     * BEFORE_RECORD, RECORD_PAUSE, status 2 and PREVIEW_PAUSE all start recording, after reporting
     * the start to data collection. RECORD_ING stops it. Any other status is ignored.
     */
    override fun toggleAudioRecord() {
        when (makerModel.getCurrentStatus()) {
            MakerModel.BEFORE_RECORD, MakerModel.RECORD_PAUSE, 2, MakerModel.PREVIEW_PAUSE -> {
                dataCollectionOnRecordStart()
                startRecord()
            }

            MakerModel.RECORD_ING -> stopRecord()
        }
    }

    private fun dataCollectionOnRecordStart() {
        val currentRecordTime = makerModel.getCurrentRecordTime().toLong()
        val previewTime = makerModel.getPreviewTimePoint()[PREVIEW_ACTION].toLong()
        // Reports the preview time, current record length, whether the indicator line is shown,
        // and whether the cursor range is active.
        recorderDataChangeListener.onRecordStart(previewTime, currentRecordTime, makerView.isOnIndicatorLine, waveCursorEnable())
    }

    /**
     * Statuses 1, 2 and 4 start a preview and report it. Status 3 pauses and shows the cursor
     * again. Any other status does nothing.
     */
    override fun togglePreviewRecord() {
        when (makerModel.getCurrentStatus()) {
            1, 2, 4 -> {
                startPreview()
                dataCollection.onPreviewStart(waveCursorEnable())
            }
            3 -> {
                pausePreview()
                showCursor()
            }
        }
    }

    /**
     * A cancelled result returns at once. Request 11 takes the album picture's path and request 12
     * the camera photo's path. A crop result adds the cropped picture directly. After the request
     * branch, result code 14 routes to resource handling, whatever the request code. Otherwise an
     * existing picture path is sent to the cropper.
     */
    override fun onActivityResult(context: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        var picturePath: String? = null
        when (requestCode) {
            // picture picked from the album
            11 -> {
                // An album result without an intent leaves the method before any flag is set.
                data ?: return
                backFromCropPic = true
                val data1 = data.data
                picturePath = TakePhotoUtils.getImageAbsolutePath(context, data1)
            }
            // picture taken with the camera
            12 -> {
                backFromCropPic = true
                picturePath = TakePhotoUtils.currentPhotoPath
            }
            // cropped picture
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val uri = CropImage.getActivityResult(data).uri
                backFromCropPic = true
                // A missing URI becomes an empty path, and that empty path is still passed on to
                // needAddPictureEntity.
                val croppedPath = if (null == uri) "" else uri.path
                if (croppedPath != null) {
                    needAddPictureEntity(croppedPath)
                }
            }
        }
        if (resultCode == 14) {
            handleChooseResource(data)
        } else {
            if (picturePath != null && File(picturePath).exists()) {
                TakePhotoUtils.startPhotoZoom(File(picturePath), context)
            } else {
                Log.e(TAG, "图片不存在 picturePath:$picturePath")
            }
        }

    }

    /**
     * Reads the chosen ResourceInfo and the replace flag from the intent. Pictures go to the
     * cropper. PPT and PDF either replace the current course file or start a new course of that
     * type. Videos are checked and inserted, and any other type only shows a toast.
     */
    private fun handleChooseResource(data: Intent?) {
        if (null == data) {
            return
        }
        val resourceInfo = data.getSerializableExtra("data") as ResourceInfo
        val isReplacePPTorPDF = data.getBooleanExtra("isReplacePPTorPDF", false)
        when (resourceInfo.type) {
            IResourceType.RES_PIC_TYPE -> {
                ToastUtils.showShort("选择成功")
                backFromCropPic = true
                val downloadFilePath = resourceInfo.downloadFilePath
                if (null != downloadFilePath && File(downloadFilePath).exists()) {

                    // This cast requires the view implementation to be an Activity.
                    TakePhotoUtils.startPhotoZoom(File(downloadFilePath), makerView as Activity)
                }
            }
            IResourceType.RES_PPT_TYPE -> {
                ToastUtils.showShort("选择成功")
                if (isReplacePPTorPDF) {
                    replacePowerPoint(resourceInfo.downloadFilePath)
                } else {
                    initPPTMicroCourse(resourceInfo.downloadFilePath)
                }
            }
            IResourceType.RES_PDF_TYPE -> {
                ToastUtils.showShort("选择成功")
                if (isReplacePPTorPDF) {
                    replacePdf(resourceInfo)
                } else {
                    initPDFMicroCourse(resourceInfo.downloadFilePath)
                }
            }
            IResourceType.RES_VIDEO_TYPE -> {
                ToastUtils.showShort("选择成功")
                val videoPath = resourceInfo.downloadFilePath
                // The first frame is read before the size check. A video wider than 1920 or taller
                // than 1080 is rejected. For example, a 1080x1920 portrait video fails on height.
                if (MediaFile.isVideoFileType(videoPath)) {
                    val firstVideoFrame = getFirstVideoFrame(videoPath)
                    if (VideoUtils.getWidth(videoPath) > 1920 || VideoUtils.getHeight(videoPath) > 1080) {
                        ToastUtils.showLongSafe("不支持分辨率超过1920x1080的视频")
                        return
                    }
                    val videoUrl = resourceInfo.zipUrl
                    // The zip URL gains a videoId parameter set to the current milliseconds.
                    // addVideo uses the resulting URL as the key for the local file path.
                    val zipUrl = addVideoId(videoUrl)
                    addVideo(zipUrl, videoPath, firstVideoFrame)
                } else {
                    ToastUtils.showLongSafe("不支持的视频类型")
                }
            }
            else -> {
                ToastUtils.showShort("请选择支持的图片、PPT、PDF、视频等资源")
            }
        }
        // Reached from every branch except a rejected video size, which returns early and leaves
        // the popup showing.
        makerView.hideSelectResourcesPopWin()
        Log.d("ResourceInfo", "result: $resourceInfo")
    }

    /**
     * The file swap runs on the IO dispatcher. Back on the main dispatcher, the PDF view is
     * rebound, and once bound the course is re-rendered at the end of the audio.
     */
    private fun replacePdf(resourceInfo: ResourceInfo) {
        launchMain {
            // Clearing the auto-pause flag means a later checkAutoStartRecord does not restart
            // recording after the replacement.
            updateAutoPaused(false)
            showRenderProgressBar()
            io {
                makerModel.replacePdfFile(resourceInfo.downloadFilePath)
            }
            makerView.onBindPDFView(makerModel.pdfResourcePath, pdfListener, Runnable { refreshCourse() })
        }
    }

    /**
     * Runs the block on Dispatchers.IO and returns its result to the suspended caller.
     */
    internal suspend fun <T> io(block: suspend CoroutineScope.() -> T): T {
        return withContext(Dispatchers.IO) {
            block()
        }
    }

    /**
     * Launched in GlobalScope on the main dispatcher, so the job is not tied to this presenter.
     * Callers that touch the view check mView after IO work.
     */
    private fun launchMain(block: suspend CoroutineScope.() -> Unit): Job {
        return GlobalScope.launch(Dispatchers.Main, block = block)
    }

    /**
     * Extraction runs on an executor thread, and both callbacks move back to the main thread.
     */
    private fun replacePowerPoint(pptZipPath: String) {
        // The auto-pause flag is cleared and the rendering progress bar shown before the old
        // directory is deleted and the new zip extracted into the course root.
        updateAutoPaused(false)
        showRenderProgressBar()
        ExecutorServiceUtils.execute(Runnable {
            makerModel.deletePowerPointDir()
            Z7Extractor.extractFile(pptZipPath, makerModel.getCwpRoot(), ReplacePowerPointCallBack(this))
        })
    }

    /**
     * Scrolls to the indicator line and re-renders at the total audio time, which shows the end
     * state of the course.
     */
    internal fun refreshCourse() {
        makerView.scrollToIndicatorLine()
        seekToIndicator(Runnable { hideRenderingProgressBar() }, makerModel.getAudioTotalTime().toLong())
    }

    /**
     * For example, videoUrl plus the current time in milliseconds as a videoId parameter. Adding
     * the same source twice therefore yields two different URLs.
     */
    private fun addVideoId(videoUrl: String): String {
        return UrlUtils.Builder(videoUrl)
                .addParams("videoId", System.currentTimeMillis().toString())
                .build()
                .toStringUrl()
    }

    override fun getSectionPictureList(): List<StandardPictureEntity> {
        return makerModel.getStandardPictureList()
    }

    /**
     * Shows the packing progress bar and lets the model drop video actions it finds unused before
     * packaging. Progress and completion arrive through compressCallBack.
     */
    override fun packageCourseWareZip(leftViewWidth: Int, leftViewHeight: Int, fullHeight: Int, leftBitmapPath: SparseArray<String>) {
        makerView.initProgressBar(R.string.prepare_pack_cwp_file)
        makerModel.scanUselessVideoAction()
        makerModel.packageCourse(leftViewWidth, leftViewHeight, fullHeight, leftBitmapPath, compressCallBack)
    }

    /**
     * Stops recording or pauses preview before the model writes its crash data. Any Throwable is
     * printed and swallowed, so this handler never throws.
     */
    override fun handleCrash(leftViewWidth: Int, leftViewHeight: Int, fullHeight: Int) {
        try {
            stopAudioRecordOrPausePreview()
            makerModel.handleCrash(leftViewWidth, leftViewHeight, fullHeight)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Same steps as compressCallBack.onPrepare: the amplitude file is written before the
     * courseware is saved.
     */
    override fun onPreparePackage() {
        saveAudioAmplitudeData()
        makerModel.saveCourseWare()
    }

    /**
     * Feeds the view's original wave list to the amplitude recorder and serializes its averages.
     * It then replaces the file by deleting it and writing it anew without append.
     */
    private fun saveAudioAmplitudeData() {
        val audioAmplitudeFilePath = makerModel.getAudioAmplitudeFilePath()
        val stringBuilder = StringBuilder()
        audioAmplitudeRecorder.recordAmplitude(makerView.originalWaveList)
        audioAmplitudeRecorder.calculateAvgAndSerialize(stringBuilder)
        FileUtils.deleteFile(audioAmplitudeFilePath)
        FileUtils.writeFile(audioAmplitudeFilePath, stringBuilder.toString(), false)
    }

    /**
     * mView is read as nullable here, so progress and success calls arriving after the view
     * detaches are dropped. onComplete repeats onPackSuccess and also sets isSaveSuccess and
     * notifies the view.
     */
    private val compressCallBack = object : CourseCompress.CompressCallBack {
        override fun onPrepare() {
            saveAudioAmplitudeData()
            makerModel.saveCourseWare()
        }

        override fun onProgress(progress: Int) {
            mView?.saveProgress(progress)
        }

        override fun onComplete(courseWarePath: String) {
            isSaveSuccess = true
            mView?.saveSucceed()
            DataCollectionUtil.setBury(0, "保存微课成功")
            dataCollection.onSaveCourse(makerModel.getCurrentRecordTime())
            val courseWardSavedBroadCast = makerModel.initCourseWardSavedBroadCast(courseWarePath)
            Log.d(TAG, "courseWarePath:$courseWarePath")
            // The model decides whether the saved-course broadcast is sticky or normal.
            if (makerModel.needStickyBroadCast()) {
                makerView.sendStickyBroadcast(courseWardSavedBroadCast)
            } else {
                makerView.sendBroadCast(courseWardSavedBroadCast)
            }
            makerView.showLongToast(getStringRes(R.string.save_successed))
            makerView.exitMaker()
        }
    }

    /**
     * Same reporting, broadcast, toast and exit as compressCallBack.onComplete, but without
     * setting isSaveSuccess.
     */
    override fun onPackSuccess(courseWarePath: String) {
        DataCollectionUtil.setBury(0, "保存微课成功")
        dataCollection.onSaveCourse(makerModel.getCurrentRecordTime())
        val courseWardSavedBroadCast = makerModel.initCourseWardSavedBroadCast(courseWarePath)
        Log.d(TAG, "courseWarePath:$courseWarePath")
        if (makerModel.needStickyBroadCast()) {
            makerView.sendStickyBroadcast(courseWardSavedBroadCast)
        } else {
            makerView.sendBroadCast(courseWardSavedBroadCast)
        }
        makerView.showLongToast(getStringRes(R.string.save_successed))
        makerView.exitMaker()
    }

    private fun getStringRes(resId: Int): String {
        return makerView.context.getString(resId)
    }

    override fun onPackFailed() {
        makerView.showToast(R.string.save_failed)
    }

    /**
     * An invalid file only logs. A valid one is added to the section list, unless the same path is
     * already there, and always gets a new floating image view, even for a duplicate path.
     */
    override fun needAddPictureEntity(picturePath: String) {
        if (FileUtils.invalidFile(picturePath)) {
            Log.e(TAG, "图片不存在! $picturePath")
            return
        }
        addAndSaveImage(picturePath)
        makerView.addFloatImageView(picturePath)
    }

    /**
     * A path already in the section list is not added again. Two different paths to identical
     * files still count as two pictures.
     */
    private fun addAndSaveImage(picturePath: String) {
        if (FileUtils.invalidFile(picturePath)) {
            return
        }
        if (!isContained(picturePath, makerModel.getStandardPictureList())) {
            makerModel.addPictureToSection(picturePath)
        }
    }

    /**
     * Linear scan comparing exact path strings. An empty list returns false.
     */
    private fun isContained(path: String, pictureEntityList: List<StandardPictureEntity>): Boolean {
        var contained = false
        for (i in pictureEntityList.indices) {
            val standardPictureEntity = pictureEntityList[i]
            if (path == standardPictureEntity.filePath) {
                contained = true
                break
            }
        }
        return contained
    }

    private fun clearHandWritingView() {
        makerView.clearHandWritingView()
    }

    private fun clearCanvas(previewAfterClear: Boolean) {
        actionDispatcher.clearCanvas(previewAfterClear)
    }

    /**
     * True when the wave view's cursor range is active, that is, during re-record selection. Many
     * checks treat this as a separate mode.
     */
    private fun waveCursorEnable(): Boolean {
        return makerView.cursorEnable()
    }

    /**
     * If cursors moved, it first seeks to the start cursor. If the indicator line is showing, the
     * preview restarts from the beginning. Otherwise it replays to the current time, resumes video
     * and page media, starts model playback and updates the preview buttons.
     */
    private fun startPreview() {
        Log.d(TAG, "startPreview currentStatus:" + makerModel.getCurrentStatus())
        hideCursor()

        val prepare = Runnable {
            val previewTimePoint = makerModel.getPreviewTimePoint()
            previewBeforeActions(previewTimePoint[PREVIEW_ACTION].toLong())
            mVideoPlayerManager.resumeCurrentVideo(Runnable {
                startPowerPointMedia(previewTimePoint[PREVIEW_ACTION])
                makerModel.previewRecord()
                updatePreviewText()
                hideRenderingProgressBar()
            })
        }
        showRenderProgressBar()
        checkScrollToStartCursor(true, makerModel.checkPreviewStartCursorChanged(), Runnable {
            makerModel.setPreviewStartCursorChange(false)
            val previewTimePoint = makerModel.getPreviewTimePoint()
            if (makerView.isOnIndicatorLine) {
                makerView.scrollToFirstWave()
                // Both elements of the array returned by getPreviewTimePoint are zeroed. The seek
                // then uses element 1, now 0.
                previewTimePoint[0] = 0
                previewTimePoint[PREVIEW_ACTION] = 0
                seekToIndicator(prepare, previewTimePoint[PREVIEW_ACTION].toLong())
            } else {
                prepare.run()
            }
        })
    }

    /**
     * Shows the bar only if the view is not already rendering. PPT courses also show a canvas
     * screenshot, which hideRenderingProgressBar removes.
     */
    private fun showRenderProgressBar() {
        if (!makerView.isRendering) {
            makerView.showRenderingProgressBar()
            if (makerModel.courseType == "PPT") {
                makerView.showCanvasScreenShot()
            }
        }
    }

    private fun hideCursor() {
        if (waveCursorEnable()) {
            makerView.hideCursor()
        }
    }

    /**
     * Runs complete at once when the cursor range is inactive, or when recording in insert mode.
     * Otherwise it seeks to the start cursor if element 0 of the time point lies outside [start
     * index, end index) or the start cursor changed.
     */
    private fun checkScrollToStartCursor(isPreview: Boolean, startCursorChange: Boolean, complete: Runnable) {
        Log.d(TAG, "checkScrollToStartCursor isPreview:$isPreview")
        if (!waveCursorEnable() || makerModel.getRecordMode() == MakerModel.RECORD_MODE_AUDIO_ACTION_INSERT && !isPreview) {
            complete.run()
        } else {
            val previewTimePoint = makerModel.getPreviewTimePoint()[0]
            val startCursor = makerModel.getPreviewStartCursor()
            val endCursor = makerModel.getPreviewEndCursor()
            val startIndex = startCursor.getIndex()
            val endIndex = endCursor.getIndex()
            Log.d(TAG, "checkScrollToStartCursor startCursor:${startCursor.getTime()} endCursor:${endCursor.getTime()}")
            // For example, with start index 100 and end index 300, a point of 250 and no change
            // runs complete directly. A point of 300 scrolls back to 100 and re-renders.
            if (previewTimePoint < startIndex || previewTimePoint >= endIndex || startCursorChange) {
                makerView.scrollToIndex(startCursor.getIndex())
                seekToIndicator(complete, makerModel.getPreviewTimePoint()[PREVIEW_ACTION].toLong())
            } else {
                complete.run()
            }
        }
    }

    /**
     * Pauses the model's playback, video and page media at the current preview time. The preview
     * buttons are updated between the model and the players.
     */
    private fun pausePreview() {
        Log.d(TAG, "pausePreview previewTimePoint:" + makerModel.getPreviewTimePoint()[PREVIEW_ACTION])
        makerModel.pausePreview()
        updatePreviewText()
        mVideoPlayerManager.pauseCurrentVideo()
        pausePowerPointMedia(makerModel.getPreviewTimePoint()[PREVIEW_ACTION])
    }

    private fun updatePreviewText() {
        makerView.updatePreviewRecordStatus(makerModel.equalsStatus(MakerModel.PREVIEW_ING))
        makerView.updatePreviewRecordSelect(makerModel.equalsStatus(MakerModel.PREVIEW_ING))
    }

    private fun previewBeforeActions(previewTimePoint: Long) {
        actionDispatcher.previewBeforeActions(previewTimePoint)
    }

    private fun layoutBgPictures() {
        actionDispatcher.layoutBgPictures()
    }

    /**
     * May be called off the main thread. The time-point array is stored and tools rechecked on the
     * main thread, either inline or by posting to handler.
     */
    override fun onWaveViewScrolled(totalTime: IntArray) {
        val run = Runnable {
            makerModel.setPreviewTimePoint(totalTime)
            checkActionsEnable()
            checkHandWritingCanDraw()
            refreshRecordDuration()
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(run)
        } else {
            run.run()
        }
    }

    override fun onTimeAndPosition(x: Int, y: Int, time: String) {
        makerView.setRecordTime(x, y, time)
    }

    fun addBgPathToSectionPics(data: String) {
        makerView.addPicToSectionOnReady(data)
    }

    /**
     * Rechecks tools first, even while rendering. Then it re-renders at the new time. Source 3 off
     * the indicator line starts a preview. Source 3 on the line shows the cursor. Any other source
     * leaves the status at PREVIEW_PAUSE.
     */
    override fun onTouchFinished(modifyTypeSource: Int) {
        makerView.hideRecordTime()
        // Computed before touchingWaveSurfaceView is cleared, from the indicator state at the
        // moment the touch ends.
        val needPreview = modifyTypeSource == 3 && !makerView.isOnIndicatorLine
        touchingWaveSurfaceView = false
        checkRecordActionEnable()
        checkReRecordActionEnable()
        checkPreviewActionEnable()
        checkSaveToolEnable()
        checkHandwritingActionEnable()
        refreshRecordDuration()
        if (isOnRendering) {
            return
        }
        val afterPreview = Runnable {
            if (needPreview) {
                startPreview()
            } else {
                if (makerView.isOnIndicatorLine && modifyTypeSource == 3) {
                    hideRenderingProgressBar()
                    showCursor()
                } else {
                    hideRenderingProgressBar()
                    makerModel.setCurrentStatus(MakerModel.PREVIEW_PAUSE)
                }
            }
        }

        showRenderProgressBar()
        seekToIndicator(afterPreview, makerModel.getPreviewTimePoint()[PREVIEW_ACTION].toLong())
    }

    /**
     * Pairs with showRenderProgressBar. For PPT it also removes the canvas screenshot shown over
     * the web page.
     */
    internal fun hideRenderingProgressBar() {
        makerView.hideRenderingProgressBar()
        if (makerModel.courseType == "PPT") {
            makerView.hideCanvasScreenShot()
        }
    }

    /**
     * A wave touch pauses a running preview and page media, then marks the wave as touched, which
     * disables most tools until onTouchFinished.
     */
    override fun onTouchStarted() {
        if (makerModel.equalsStatus(MakerModel.PREVIEW_ING)) {
            pausePreview()
        }
        touchingWaveSurfaceView = true
        checkRecordActionEnable()
        checkReRecordActionEnable()
        checkPreviewActionEnable()
        checkSaveToolEnable()
        checkRecoveryActionEnable()
        checkRevokeActionEnable()
        pausePowerPointMedia(makerModel.getPreviewTimePoint()[PREVIEW_ACTION])
    }

    private fun checkSaveToolEnable() {
        makerView.setSaveToolEnable(!touchingWaveSurfaceView)
    }

    /**
     * Both cursors are stored on every call. Only a changed cursor shows its time text. A changed
     * start cursor also marks the record start as moved, so the next startRecord seeks to it.
     */
    override fun onCursorChange(startCursorInfo: CursorInfo, endCursorInfo: CursorInfo) {
        makerModel.setPreviewStartCursor(startCursorInfo)
        makerModel.setPreviewEndCursor(endCursorInfo)
        if (!startCursorInfo.isChange && !endCursorInfo.isChange) {
            return
        }
        if (startCursorInfo.isChange) {
            makerModel.setRecordStartCursorChanged(true)
        }
        val cursorInfo = if (startCursorInfo.isChange) startCursorInfo else endCursorInfo
        val time = DateUtils.millisToTime(cursorInfo.getTime().toInt())
        val cursorX = cursorInfo.x
        makerView.showCursorText(time, cursorX)
        makerHandler.removeCallbacks(hideCursorTextTask)
        makerHandler.postDelayed(hideCursorTextTask, 200)
    }

    override fun onCursorVisibleChange(isVisible: Boolean) {
        checkReRecordActionEnable()
        checkInsertActionEnable()
        checkHandwritingActionEnable()
    }

    private fun checkMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    /**
     * Forwards the new status to data collection and the view, then recomputes button states.
     * Video player flags follow the status number. For example, status 0 allows play and record
     * but not fullscreen, while status 3 disables fullscreen, controller and record.
     */
    fun onStatusChange(recordStatus: Int) {
        recorderDataChangeListener.onRecordStatusChange(recordStatus)
        makerView.onRecordStatusChange(recordStatus, makerModel.recordMode)

        if (makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO_ACTION_INSERT) {
            // Once set in insert mode, rerecordComplete stays true until startRecord clears it.
            rerecordComplete = true
        }
        // The complete button shows in insert mode or after a finished re-record, but never while
        // the status is 3.
        val btnRecompletedShown = (makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO_ACTION_INSERT
                || rerecordComplete) && recordStatus != 3

        makerView.clickEnable(R.id.btn_rerecord_complete, btnRecompletedShown)

        val rerecordSeekBarEnable = (recordStatus != 3
                && makerModel.recordMode != MakerModel.RECORD_MODE_AUDIO)

        makerView.setScrollViewEnable(rerecordSeekBarEnable)
        makerView.updateRecordBtnSelect(recordStatus == 0)

        checkPenMarkVisible(recordStatus)

        checkActionsEnable()
        checkUpdatePowerPointTouchEnableVisible()
        checkHelperEnable()

        mVideoPlayerManager.setFullscreenEnable(recordStatus != 0
                && recordStatus != 3)
        mVideoPlayerManager.setControllerVisible(recordStatus != 3
                && recordStatus != 4)
        mVideoPlayerManager.setRecordEnable(recordStatus != 3
                && recordStatus != 4)
        mVideoPlayerManager.setPlayEnable(recordStatus == 0)
    }

    private fun checkPenMarkVisible(recordStatus: Int) {
        val penMarkVisible = recordStatus == 3
        makerView.setHandwritingViewPenMarkVisible(penMarkVisible)
    }

    /**
     * checkHandWritingCanDraw runs before checkHandwritingActionEnable. This order is kept when
     * adding checks so that later checks see current state.
     */
    override fun checkActionsEnable() {
        checkWaveViewToucheEnable()
        checkReRecordActionEnable()
        checkRecordActionEnable()
        checkAreaActionEnable()
        checkClearCanvasActionEnable()
        checkInsertActionEnable()
        checkPreviewActionEnable()
        checkHandWritingCanDraw()
        checkHandwritingActionEnable()
        checkRevokeActionEnable()
        checkRecoveryActionEnable()
        checkAreaCaptureEnable()
        checkSaveEnable()
    }

    /**
     * Saving needs a recording to exist and nothing running. Exiting is allowed before recording,
     * but not while recording or previewing.
     */
    private fun checkSaveEnable() {
        val isBeforeRecord = makerModel.isBeforeRecord
        val isRecording = makerModel.isRecording
        val isPreviewing = isPreviewing()
        makerView.clickEnable(R.id.btnSaveCourse, !isBeforeRecord && !isRecording && !isPreviewing)
        makerView.clickEnable(R.id.btnExit, !isRecording && !isPreviewing)
    }

    /**
     * && binds tighter than ||. The last clause is true while recording, or on the indicator line
     * with no preview and no cursor range, or paused in cursor mode with the cursor hidden. The
     * same condition gates clear canvas, revoke, recovery and area capture.
     */
    private fun checkAreaActionEnable() {
        val recordStatusNormal = makerModel.equalsStatus(MakerModel.RECORD_ING)
        val previewing = isPreviewing()
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val hasGeometryView = makerView.hasGeometryView()
        val cursorEnable = makerView.cursorEnable()
        val onIndicatorLine = makerView.isOnIndicatorLine
        val resourcePopShowing = makerView.resourcePopShowing()
        val selectVisible = !(makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO)
                && !hasFloatViewOnLayoutMain
                && !hasGeometryView
                && !resourcePopShowing
                && !touchingWaveSurfaceView
                && (recordStatusNormal || onIndicatorLine && !previewing && !cursorEnable || cursorRecordPause())

        makerView.clickEnable(R.id.btnAreaAction, selectVisible)
    }

    /**
     * True in the record-paused state of cursor mode once the cursor range has been hidden. Tools
     * then behave as they do on the indicator line.
     */
    private fun cursorRecordPause(): Boolean {
        return makerModel.isRecordPause && makerView.cursorEnable() && !makerView.cursorVisible()
    }

    private fun checkClearCanvasActionEnable() {
        val recordStatusNormal = makerModel.equalsStatus(MakerModel.RECORD_ING)
        val previewing = isPreviewing()
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val hasGeometryView = makerView.hasGeometryView()
        val cursorEnable = makerView.cursorEnable()
        val onIndicatorLine = makerView.isOnIndicatorLine
        val resourcePopShowing = makerView.resourcePopShowing()
        val clickAble = !(makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO)
                && !hasFloatViewOnLayoutMain
                && !hasGeometryView
                && !resourcePopShowing
                && !touchingWaveSurfaceView
                && (recordStatusNormal || onIndicatorLine && !previewing && !cursorEnable || cursorRecordPause())

        makerView.clickEnable(R.id.btnClearCanvas, clickAble)
    }

    private fun checkRevokeActionEnable() {
        val recordStatusNormal = makerModel.equalsStatus(MakerModel.RECORD_ING)
        val previewing = isPreviewing()
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val hasGeometryView = makerView.hasGeometryView()
        val cursorEnable = makerView.cursorEnable()
        val onIndicatorLine = makerView.isOnIndicatorLine
        // Undo additionally requires the handwriting view to have something to revoke.
        val canRevoke = makerView.handWritingViewCanRevoke()
        val resourcePopShowing = makerView.resourcePopShowing()
        val revokeClickAble = !(makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO)
                && !hasFloatViewOnLayoutMain
                && !hasGeometryView
                && !resourcePopShowing
                && canRevoke
                && !touchingWaveSurfaceView
                && (recordStatusNormal || onIndicatorLine && !previewing && !cursorEnable || cursorRecordPause())

        makerView.clickEnable(R.id.btnRevoke, revokeClickAble)
    }

    private fun checkRecoveryActionEnable() {
        val recordStatusNormal = makerModel.equalsStatus(MakerModel.RECORD_ING)
        val previewing = isPreviewing()
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val hasGeometryView = makerView.hasGeometryView()
        val cursorEnable = makerView.cursorEnable()
        val onIndicatorLine = makerView.isOnIndicatorLine
        // Redo additionally requires the handwriting view to have something to recover.
        val canRecovery = makerView.handWritingViewCanRecovery()
        val resourcePopShowing = makerView.resourcePopShowing()
        val recoveryClickAble = !(makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO)
                && !hasFloatViewOnLayoutMain
                && !hasGeometryView
                && canRecovery
                && !resourcePopShowing
                && !touchingWaveSurfaceView
                && (recordStatusNormal || onIndicatorLine && !previewing && !cursorEnable || cursorRecordPause())

        makerView.clickEnable(R.id.btnRecovery, recoveryClickAble)
    }

    /**
     * The wave can be touched only when not recording and free of float and geometry views, and
     * then only outside a paused re-record, or after a re-record has completed.
     */
    private fun checkWaveViewToucheEnable() {
        val isRecordNormal = makerModel.equalsStatus(MakerModel.RECORD_ING)
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val hasGeometryView = makerView.hasGeometryView()
        makerView.setWaveSurfaceViewTouchEnable(!isRecordNormal
                && !hasFloatViewOnLayoutMain
                && !hasGeometryView
                && (notRerecordPause() || rerecordComplete))
    }

    private fun checkHelperEnable() {
        val clickEnable = !makerModel.equalsStatus(MakerModel.RECORD_ING)
                && !makerModel.equalsStatus(MakerModel.PREVIEW_ING)
        makerView.clickEnable(R.id.btnHelpCenter, clickEnable)
    }

    /**
     * False only in cursor mode when cancel-rerecord is hidden and the status is RECORD_PAUSE. Any
     * other combination returns true.
     */
    private fun notRerecordPause(): Boolean {
        val cancelRerecordVisible = makerView.cancelRerecordVisible()
        val cursorEnable = makerView.cursorEnable()
        val afterRecord = makerModel.equalsStatus(MakerModel.RECORD_PAUSE)
        return !cursorEnable || cancelRerecordVisible || !afterRecord

    }

    /**
     * Re-record is offered only on a non-empty course when nothing else is active: no cursor
     * range, float or geometry view, recording, preview, wave touch or popup.
     */
    private fun checkReRecordActionEnable() {
        val resourcePopShowing = makerView.resourcePopShowing()
        val onRerecord = waveCursorEnable()
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val isRecordNormal = makerModel.equalsStatus(MakerModel.RECORD_ING)
        val previewing = isPreviewing()
        val empty = makerModel.courseIsEmpty()
        val hasGeometryView = makerView.hasGeometryView()
        val selectVisible = !(onRerecord
                || hasFloatViewOnLayoutMain
                || isRecordNormal
                || previewing
                || empty
                || hasGeometryView
                || touchingWaveSurfaceView
                || resourcePopShowing)
        makerView.clickEnable(R.id.btnReRecord, selectVisible)
    }

    private fun checkRecordActionEnable() {
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val hasGeometryView = makerView.hasGeometryView()
        val previewing = isPreviewing()
        val resourcePopShowing = makerView.resourcePopShowing()
        var found = true
        // In insert mode the record buttons also require the preview point to be at or past the
        // end cursor.
        if (makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO_ACTION_INSERT) {
            if (!inEndCursor()) {
                found = false
            }
        }
        val selectVisible = !(previewing
                || hasFloatViewOnLayoutMain
                || hasGeometryView
                || touchingWaveSurfaceView
                || !found
                || resourcePopShowing)

        makerView.clickEnable(R.id.layoutRecordContainer, selectVisible)
        makerView.clickEnable(R.id.btnToggleRecord, selectVisible)
        makerView.clickEnable(R.id.btnPauseOrStartRecord, selectVisible)
    }

    /**
     * Most edit buttons use clickable. btn_re_preview uses previewClickEnable, which replaces the
     * paused-re-record test with nullIndicator. That test passes in insert mode, outside a paused
     * re-record, or at or past the end cursor.
     */
    private fun checkPreviewActionEnable() {
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val isRecordNormal = makerModel.equalsStatus(MakerModel.RECORD_ING)
        val previewing = isPreviewing()
        val empty = makerModel.courseIsEmpty()
        val hasGeometryView = makerView.hasGeometryView()
        val resourcePopShowing = makerView.resourcePopShowing()
        val clickable = !(resourcePopShowing
                || hasFloatViewOnLayoutMain
                || isRecordNormal
                || empty
                || hasGeometryView
                || !notRerecordPause()
                || touchingWaveSurfaceView
                || previewing)

        val nullIndicator = if (makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO_ACTION_INSERT
                || notRerecordPause()
                || inEndCursor()) {
            true
        } else {
            false
        }
        val previewClickEnable = !(resourcePopShowing
                || hasFloatViewOnLayoutMain
                || isRecordNormal
                || empty
                || hasGeometryView
                || touchingWaveSurfaceView
                || previewing
                || !nullIndicator)

        makerView.clickEnable(R.id.btnPreview, clickable)
        makerView.clickEnable(R.id.btnPreviewPlay, clickable)
        makerView.clickEnable(R.id.btn_re_preview, previewClickEnable)
        makerView.clickEnable(R.id.btn_edit_delete, clickable)
        makerView.clickEnable(R.id.btn_edit_re_record, clickable)
        makerView.clickEnable(R.id.btnStopRecord, clickable)
        // Insert additionally needs the indicator line hidden and no preview.
        makerView.clickEnable(R.id.btn_insert, clickable && !makerView.isOnIndicatorLine && !makerModel.equalsStatus(MakerModel.PREVIEW_ING))
    }

    override fun checkInsertActionEnable() {
        val onLine = makerView.isOnIndicatorLine
        val isNormalStates = makerModel.equalsStatus(MakerModel.RECORD_ING)
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val hasGeometryView = makerView.hasGeometryView()
        val cursorEnable = makerView.cursorEnable()
        val resourcePopShowing = makerView.resourcePopShowing()
        // Resource selection is allowed while recording, on the indicator line without the cursor
        // range, or paused in cursor mode, with no overlay and no wave touch.
        val selectVisible = !(makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO)
                && !resourcePopShowing
                && !hasGeometryView
                && !hasFloatViewOnLayoutMain
                && (onLine && !cursorEnable || isNormalStates || cursorRecordPause())
                && !touchingWaveSurfaceView
        makerView.clickEnable(R.id.btnSelectResource, selectVisible)

    }

    private fun checkHandwritingActionEnable() {
        val onLine = makerView.isOnIndicatorLine
        val isNormalStates = makerModel.equalsStatus(MakerModel.RECORD_ING)
        val hasGeometryView = makerView.hasGeometryView()
        val isPreviewStatus = makerModel.equalsStatus(MakerModel.PREVIEW_ING)
        val resourcePopShowing = makerView.resourcePopShowing()
        // Unlike the area tools, pen tools ignore float views and the cursor-range flag on the
        // indicator line, but still exclude preview.
        val selectVisible = !(makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO)
                && !resourcePopShowing
                && !hasGeometryView
                && !isPreviewStatus
                && (isNormalStates || onLine || cursorRecordPause())
                && !touchingWaveSurfaceView
        makerView.clickEnable(R.id.btn_rubber, selectVisible)
        makerView.clickEnable(R.id.btnColorPen, selectVisible)
        makerView.clickEnable(R.id.btnNoColorPen, selectVisible)
        makerView.clickEnable(R.id.btnTools, selectVisible)
    }


    /**
     * While recording in a mode other than audio-only, each scroll is stored and recorded as an
     * already-drawn action. Recording in audio-only mode stores nothing. In other statuses only
     * the stored position changes.
     */
    override fun onScrollChange(scrollX: Int, scrollY: Int) {
        if (makerModel.getCurrentStatus() == MakerModel.RECORD_ING) {
            if (makerModel.recordMode == MakerModel.RECORD_MODE_AUDIO) {
                return
            }
            obtainScrollAction(scrollX, scrollY).setHasDrew(true)
        } else {
            recordScrollChange(scrollX, scrollY)
        }
    }

    /**
     * The position is stored in record params before the action is created. The action itself
     * carries zero coordinates and pressure.
     */
    private fun obtainScrollAction(scrollX: Int, scrollY: Int): PowerPointPenAction {
        recordScrollChange(scrollX, scrollY)
        return makerModel.obtainAction(0f, 0f, MouseAction.WM_VSCROLL, 0f)
    }

    private fun recordScrollChange(scrollX: Int, scrollY: Int) {
        val recordParams = makerModel.getRecordParams()
        recordParams.setBlackBoardScrollX(scrollX)
        recordParams.setBlackBoardScrollY(scrollY)
    }

    /**
     * Records a scroll when the view position differs from the stored one, or always on the first
     * recording. For example, stored (0, 0) and current (0, 480) records one action.
     */
    private fun compareLocation(currentLocation: IntArray): Boolean {
        if (currentLocation[0] != makerModel.getRecordParams().getBlackBoardScrollX()
                || currentLocation[1] != makerModel.getRecordParams().getBlackBoardScrollY()) {
            obtainScrollAction(currentLocation[0], currentLocation[1]).setHasDrew(true)
            return true
        } else if (makerModel.equalsStatus(MakerModel.BEFORE_RECORD)) {
            obtainScrollAction(currentLocation[0], currentLocation[1]).setHasDrew(true)
            return true
        }
        return false
    }


    // Holds the presenter weakly so that pending messages don't keep it alive
    private class MakerHandler(makerPresenter: MakerPresenter) : Handler() {

        /**
         * Weak reference to the presenter. A message delivered after the presenter is collected is
         * dropped.
         */
        var weakReference = WeakReference(makerPresenter)

        /**
         * PREVIEW_ACTION renders the frame at arg1 as a time. COUNT_DOWN_RECORD continues the
         * countdown with arg1 as the remaining count.
         */
        override fun handleMessage(msg: Message) {
            val presenter = weakReference.get() ?: return
            when (msg.what) {
                PREVIEW_ACTION -> {
                    presenter.previewCurrentTimeActions(msg.arg1)
                }
                COUNT_DOWN_RECORD -> {
                    presenter.updateRecordCountDown(msg.arg1)
                }
            }

        }
    }

    /**
     * Declared after the methods that use it, but property initializers run during construction,
     * before any of them can be called.
     */
    private val makerHandler = MakerHandler(this)

    /**
     * Recording and playback progress callbacks call this. The frame is rendered when makerHandler
     * handles the message on its looper, not in the caller's thread.
     */
    private fun previewOnMainThread(currentTimePoint: Int) {
        val msg = makerHandler.obtainMessage(PREVIEW_ACTION)
        msg.arg1 = currentTimePoint
        makerHandler.sendMessage(msg)
    }

    /**
     * PPT frames render through the page bridge and other courses through the canvas. Both use the
     * time passed in.
     */
    override fun previewCurrentTimeActions(currentTimePoint: Int) {
        if (makerModel.courseType == "PPT") {
            renderPowerPointCourseFrame(currentTimePoint)
        } else {
            renderCourseFrame(currentTimePoint)
        }
    }

    private fun renderPowerPointCourseFrame(currentTimePoint: Int) {
        actionDispatcher.renderPowerPointCourseFrame(currentTimePoint)
    }

    private fun renderCourseFrame(currentTimePoint: Int) {
        actionDispatcher.renderCourseFrame(currentTimePoint)
    }

    fun switchActionEvent(baseAction: BaseAction) {
        actionDispatcher.switchActionEvent(baseAction)
    }

    /**
     * Replays one recorded pen action as a touch. Color, stroke threshold (not for rubber
     * actions), rubber size and no-path flag are applied before the event is fed to the view.
     */
    override fun obtainMotionEvent(action: BasePenAction) {
        val motionEvent = ActionMotionEventConverter.obtainMotionEvent(action)
        makerView.onActionEventSwitch(action.status)

        val penColor = action.penColor
        makerView.setPenColor(penColor)
        if (!RecordStatusParams.isRubber(action)) {
            makerView.updateHandWritingViewStrokesThreshold(action.penSize)
        }
        makerView.updateRubberSize(action.rubberSize)
        makerView.pourIntoTouchEvent(motionEvent, action.isNoPathAction)
    }

    /**
     * Mutates and returns the view's existing params. Margins come from the view's current x and
     * y, truncated, and the size from the bitmap. For example, x 120.7 gives leftMargin 120.
     */
    internal fun createLayoutParams(leftView: FloatingPictureView, bitmap: Bitmap): FrameLayout.LayoutParams {
        val params = leftView.layoutParams as FrameLayout.LayoutParams
        val x = leftView.x
        val y = leftView.y
        params.leftMargin = x.toInt()
        params.topMargin = y.toInt()
        params.width = bitmap.width
        params.height = bitmap.height
        return params
    }


    /**
     * Removing a floating picture ends its overlay, so recording resumes if it was auto-paused.
     */
    override fun onImageCancel(imgView: FloatingPictureView) {
        makerView.removeMainChild(imgView as View)
        checkAutoStartRecord()
    }

    override fun onImageDrag() {
        makerView.awakenScrollBars()
    }

    /**
     * Handwriting type 3 records the PDF form of the delete action, and other types record the
     * general form.
     */
    override fun obtainDeletePictureAction(imagePath: String) {
        if (makerModel.handWritingType == 3) {
            makerModel.obtainPdfImageDeleteAction(MouseAction.PDF_PIC_DEL, imagePath)
        } else {
            makerModel.obtainImageDeleteAction(MouseAction.WM_DELETE_PICTURES, imagePath)
        }
    }

    /**
     * Stores the selection, syncs the no-path flag and area drawable, and only the rubber id
     * additionally switches the view to rubber.
     */
    override fun setSelected(selectId: Int) {
        makerView.setBtnSelected(selectId)
        val recordParams = makerModel.getRecordParams()
        recordParams.setSelectId(selectId)
        makerView.setIsNoPathPen(recordParams.isNoPathPen)
        updateHandWritingViewActionDrawable()

        when (selectId) {
            R.id.btn_rubber -> {
                makerView.setToRubber()
                makerView.updateToolIcon(R.drawable.selector_icon_select_geo_tools)
            }
        }
    }

    override fun isSelected(selectId: Int): Boolean {
        return makerModel.getRecordParams().isSelected(selectId)
    }

    /**
     * A geometric tool moves the selection to btn_interactive_audio before the tool type is
     * stored. The no-path flag and tool icons are then updated from the params.
     */
    override fun setToolType(toolViewId: Int) {
        val recordParams = makerModel.getRecordParams()
        if (recordParams.isGeometricToolView(toolViewId)) {
            recordParams.setSelectId(R.id.btn_interactive_audio)
            makerView.setBtnSelected(R.id.btn_interactive_audio)
        }
        recordParams.setCurrentToolTypeByViewId(toolViewId)
        makerView.setIsNoPathPen(recordParams.isNoPathPen)
        makerView.onUpdatePenToolsViewSelected(toolViewId)
        updateHandWritingViewActionDrawable()
    }


    override fun setPenColorWithoutTransparent(colorId: Int) {
        val recordParams = makerModel.getRecordParams()
        recordParams.setPenColorWithoutTransparentByViewId(colorId)
        makerView.onUpdatePenColorViewSelected(colorId)
        makerView.onColorPenChange(recordParams.penIconRes, recordParams.penText)
    }

    /**
     * Re-applies the stored record params to the view after a render or page change, which may
     * have changed the view's state. The select-area id sets the action type a second time; rubber
     * and pen ids switch the tool.
     */
    override fun changeWriteState() {
        val recordParams = makerModel.getRecordParams()
        makerView.setActionType(recordParams.handWritingActionType)
        val selectId = recordParams.selectId
        when (selectId) {
            R.id.btn_handwriting_select_area -> {
                makerView.setActionType(recordParams.handWritingActionType)
            }
            R.id.btn_rubber -> makerView.setToRubber()
            else -> makerView.onWritePenChange(recordParams.penColor, recordParams.currentToolType)
        }
        makerView.updateHandWritingViewStrokesThreshold(recordParams.penSize)
        makerView.setIsNoPathPen(recordParams.isNoPathPen)
    }

    /**
     * An open stroke is closed before recording stops, so the recorded action list ends with an up
     * event.
     */
    fun stopAudioRecordOrPausePreview() {
        if (makerModel.equalsStatus(MakerModel.RECORD_ING)) {
            checkRepairMotionEventUp()
            stopRecord()
        } else if (makerModel.equalsStatus(MakerModel.PREVIEW_ING)) {
            pausePreview()
        }
    }


    override fun onFuncPicListOnItemClick(picturePath: String?) {
        if (null != picturePath && File(picturePath).exists()) {
            TakePhotoUtils.startPhotoZoom(File(picturePath), makerView as Activity)
            backFromCropPic = true
        }
    }

    /**
     * Remembers whether recording was running, so hiding the popup can restart it, then stops
     * recording and rechecks tools.
     */
    override fun onSelectResourcesPopupWindowShow() {
        updateAutoPaused(makerModel.isRecording)
        stopRecordAndDisableTools()
    }

    private fun stopRecordAndDisableTools() {
        if (makerModel.equalsStatus(MakerModel.RECORD_ING)) {
            stopRecord()
        }
        checkActionsEnable()
    }

    /**
     * Restarts recording only when no float view is waiting and no picture flow returned.
     * backFromCropPic is cleared on every hide.
     */
    override fun onSelectResourcesPopupWindowHide() {
        makerView.onSelectResourcesPopupWindowHide()
        if (!makerView.isHasFloatViewOnLayoutMain && !backFromCropPic) {
            checkAutoStartRecord()
        }
        backFromCropPic = false
    }

    override fun onForwardResourceCenter() {
        makerView.forwardResourceCenter()
    }

    /**
     * Long click counts only when float views are interactive. The current recording state is
     * saved so the overlay's end can resume it.
     */
    override fun onFloatViewLongClick(v: View) {
        if (isFloatViewInteractive()) {
            updateAutoPaused(makerModel.isRecording)
            makerView.floatViewLongClick(v)
        }
    }

    /**
     * Forwards to the single-argument onImageSaved inside a main-dispatcher coroutine. The isOk
     * flag is not passed on.
     */
    override fun onImageSaved(floatingPictureView: FloatingPictureView, isOk: Boolean) {
        launchMain {
            onImageSaved(floatingPictureView)
        }
    }

    /**
     * Does nothing unless an auto-pause happened. The flag is cleared right after startRecord is
     * called.
     */
    internal fun checkAutoStartRecord() {
        if (hasAutoPaused) {
            startRecord()
            updateAutoPaused(false)
        }
    }

    /**
     * Without an auto-pause, afterRecord runs immediately. With one, it runs only after recording
     * has restarted.
     */
    private fun checkAutoStartRecord(afterRecord: Runnable) {
        if (hasAutoPaused) {
            startRecord(afterRecord)
            updateAutoPaused(false)
        } else {
            afterRecord.run()
        }
    }

    /**
     * The network path and add time are read from view tags. Both must be present before the
     * delete is forwarded.
     */
    override fun onVideoCancel(videoView: FloatingVideoView) {
        makerView.removeMainChild(videoView as View)
        val floatVideoViewPathOnNet = videoView.getTag(R.id.floatVideoViewPathOnNet)
        val videoTime = videoView.getTag(R.id.addVideoTime)
        if (floatVideoViewPathOnNet != null && videoTime != null) {
            deleteAddVideoAction(floatVideoViewPathOnNet as String, (videoTime as Long))
        }
        checkAutoStartRecord()
    }

    override fun onVideoSaved(videoView: FloatingVideoView, b: Boolean) {

    }

    override fun onStopByError() {
        pausePreview()
    }

    /**
     * During preview, cursor mode draws progress within the cursor range, while normal mode
     * scrolls the whole wave. Either way, the frame at the current preview time is queued for
     * rendering.
     */
    override fun onPlayProcess(progress: Int, percent: Float, startTime: Int, startIndex: Int) {
        val inPreview = interceptCursorPreview(progress, startTime, startIndex)
        if (!inPreview) {
            makerView.drawScrollWave(percent, startIndex)
        }
        previewOnMainThread(makerModel.getPreviewTimePoint()[PREVIEW_ACTION])
    }

    /**
     * Does nothing outside cursor mode. When called off the main thread, it reschedules itself
     * there.
     */
    private fun showCursor() {
        if (!waveCursorEnable()) {
            return
        }
        if (!checkMainThread()) {
            ViewHandler.runOnMain(Runnable { showCursor() })
            return
        }
        makerView.showCursor()
    }


    override fun onPlayComplete() {
        makerView.scrollToIndicatorLine()
        pausePreview()
        changeWriteState()
    }

    /**
     * Files are sorted by UnZipPicsSortByName and added to the section list in that order. No
     * floating views are created. A missing or empty directory only logs.
     */
    fun addZipPictures(cwpPath: String?) {
        val files = FileUtils.listFilesInDir(cwpPath)
        if (null == files || files.isEmpty()) {
            Log.d(TAG, "loadManyImages: 压缩包内没有文件！！！")
            return
        }
        Collections.sort(files, UnZipPicsSortByName())
        for (f in files) {
            val picturePath = f.path
            addAndSaveImage(picturePath)
        }
    }

    /**
     * Acts only while a touch is in progress. It dispatches a copy of the last event with its
     * action set to ACTION_UP.
     */
    private fun checkRepairMotionEventUp() {
        if (null != lastMotionEvent && handWritingOnTouching) {
            val motionEvent = MotionEvent.obtain(lastMotionEvent!!)
            motionEvent.action = MotionEvent.ACTION_UP
            makerView.dispatchTouchEvent(motionEvent)
        }
    }

    /**
     * Every event is copied for later stroke repair, and DOWN and UP/CANCEL update the touching
     * flag and undo/redo state. Events from geometric draw types are not recorded.
     */
    override fun onTouchEvent(ev: MotionEvent) {
        lastMotionEvent = MotionEvent.obtain(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> handWritingOnTouching = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                handWritingOnTouching = false
                checkRevokeActionEnable()
                checkRecoveryActionEnable()
            }
        }
        if (makerModel.recordParams.currentDrawTypeIsGeometric()) {
            return
        }
        val currentActionType = makerView.currentActionType
        // Only pen and eraser strokes are recorded
        if (currentActionType == HandWritingScrollCoreView.ACTION_TYPE_PEN || currentActionType == HandWritingScrollCoreView.ACTION_TYPE_RUBBER) {

            // Handwriting type 3 records PDF pen actions, and other types record PPT-style mouse
            // actions.
            if (makerModel.handWritingType == 3) {
                obtainPDFPenAction(ev)
            } else {
                obtainPPTPenAction(ev)
            }
        }
    }

    /**
     * ev.action is compared unmasked. Any value other than ACTION_DOWN or ACTION_MOVE becomes
     * LBUTTONUP. Pressure is rounded to two decimals, for example 0.456 becomes 45.6, rounds to
     * 46, and gives 0.46.
     */
    private fun obtainPPTPenAction(ev: MotionEvent) {
        val type = when (ev.action) {
            MotionEvent.ACTION_DOWN -> MouseAction.LBUTTONDOWN
            MotionEvent.ACTION_MOVE -> MouseAction.MOUSEMOVE
            else -> MouseAction.LBUTTONUP
        }
        var pressure = ev.pressure
        pressure = (pressure * 100).roundToInt() / 100f
        makerModel.obtainAction(ev.x, ev.y, type, pressure).setHasDrew(true)
    }

    private fun obtainPDFPenAction(ev: MotionEvent) {
        val type = when (ev.action) {
            MotionEvent.ACTION_DOWN -> MouseAction.PDF_PEN_DOWN
            MotionEvent.ACTION_MOVE -> MouseAction.PDF_PEN_MOVE
            else -> MouseAction.PDF_PEN_UP
        }
        var pressure = ev.pressure
        pressure = (pressure * 100).roundToInt() / 100f
        makerModel.obtainPDFPenAction(ev.x, ev.y, type, pressure).setHasDrew(true)
    }

    /**
     * Saving a geometry view first restarts an auto-paused recording, then records the shape as a
     * PDF or general action depending on the handwriting type. Cancelling only restarts recording.
     */
    private val geometryViewListener = object : BaseGeometryViewListener() {
        override fun onSaveGeometryView(pointsInfo: String, right: Float, bottom: Float) {
            checkAutoStartRecord()
            if (makerModel.handWritingType == 3) {
                makerModel.obtainPDFGeometryViewAction(pointsInfo, right, bottom).setHasDrew(true)
            } else {
                makerModel.obtainGeometryViewAction(pointsInfo, right, bottom).setHasDrew(true)
            }
        }

        override fun onCancelGeometryView() {
            checkAutoStartRecord()
        }
    }

    fun getGeometryViewListener(): BaseGeometryViewListener {
        return geometryViewListener
    }

    override fun saveProgress(progress: Int) {
        mView?.updateProgressBar(progress)
    }

    override fun needInitProgress() {
        mView?.initProgressBar(R.string.prepare_pack_cwp_file)
    }

    override fun saveSucceed() {
        isSaveSuccess = true
        mView?.hideProgressBar()
    }

    /**
     * Maps record progress to a wave index. In cursor mode it draws within the cursor range and
     * stops at the end cursor. Otherwise it draws against the whole wave.
     */
    override fun onFakeRecordProgress(currentIndex: Int, percent: Float) {
        val waveIndex = makerView.calculateIndexByPercent(currentIndex, percent)
        val data = makerView.getWaveDataByIndex(waveIndex)
        val time = makerView.getWaveTimeByIndex(waveIndex)
        if (waveCursorEnable()) {
            interceptReRecordOverEndCursor(data, time.toLong())
        } else {
            val maxWaveIndex = makerView.getMaxWaveIndex()
            makerView.drawDataBufferWaveCursor(data, time, currentIndex, maxWaveIndex, percent)
        }

    }

    override fun onMicBusy() {
        mView?.showToast("麦克风设备被其他应用占用,无法录音!")
    }


    override fun onCompoundFileFinished(audioTotalTime: Long) {
        makerModel.onCompoundFileFinished(audioTotalTime)
    }

    /**
     * Audio-only mode renders recorded actions at the current time before drawing. Insert mode
     * draws the insert wave and stops there. All other modes let the cursor range intercept before
     * the normal wave draw.
     */
    override fun onRecordProgress(maxWaveIndex: Int, db: Int, currentTimePoint: Long) {
        when (makerModel.getRecordMode()) {
            MakerModel.RECORD_MODE_AUDIO -> previewOnMainThread(currentTimePoint.toInt())

            MakerModel.RECORD_MODE_AUDIO_ACTION_INSERT -> {
                makerView.drawDataBufferWaveInsert(db, maxWaveIndex, currentTimePoint.toInt())
                return
            }
        }
        val interceptReRecord = interceptReRecordOverEndCursor(db, currentTimePoint)
        if (interceptReRecord) {
            return
        }
        makerView.drawDataBufferWave(db, maxWaveIndex, currentTimePoint.toInt())
    }

    /**
     * Posted when recording reaches the end cursor. It marks both start flags changed and the
     * re-record complete, then stops recording.
     */
    private val overCursorAndStopTask = Runnable {
        makerModel.setPreviewStartCursorChange(true)
        makerModel.setRecordStartCursorChanged(true)
        rerecordComplete = true
        stopRecord()
    }

    /**
     * Applies only in record mode 1 with the cursor range active. A frame past the end time is
     * skipped, and a frame at or past it posts the stop. For example, with end 8000, a frame at
     * 8000 is kept and triggers the stop, while 8001 is skipped.
     */
    override fun onSkipFrame(time: Long): Boolean {
        var skip = false
        val recordMode = makerModel.getRecordMode()
        if (1 == recordMode) {
            if (waveCursorEnable()) {
                val endCursor = makerModel.getPreviewEndCursor()
                val endTime = endCursor.getTime().toFloat()
                if (time.toFloat() > endTime) {
                    skip = true
                }
                if (time.toFloat() >= endTime) {
                    handler.post(overCursorAndStopTask)
                    Log.d(TAG, "onSkipFrame time:$time endTime:$endTime")
                }
            }
        }
        return skip
    }

    /**
     * On the indicator line without a cursor range, the label is the formatted preview time.
     * Otherwise a fixed label is picked by record mode, whether recording, inInsertMode and
     * rerecordComplete.
     */
    private fun refreshRecordDuration() {
        val duration: String
        if (makerView.isOnIndicatorLine && !waveCursorEnable()) {
            val time = makerModel.getPreviewTimePoint()[PREVIEW_ACTION].toLong()
            val formatTimeForRecordDuration = timeUtil.getFormatTimeForRecordDuration(time)
            duration = String(formatTimeForRecordDuration)
        } else if (makerModel.getRecordMode() == MakerModel.RECORD_MODE_AUDIO_ACTION) {
            duration = if (makerModel.isRecording) {
                "重录中"
            } else {
                "重录"
            }
        } else if (makerModel.getRecordMode() == MakerModel.RECORD_MODE_AUDIO_ACTION_INSERT) {
            duration = if (makerModel.isRecording) {
                if (inInsertMode) {
                    "插入中"
                } else {
                    "重录中"
                }
            } else {
                "暂停中"
            }
        } else {
            duration = if (makerModel.isRecording) {
                "覆盖中"
            } else {
                if (rerecordComplete) "再覆盖" else "暂停中"
            }
        }
        makerView.updateRecordDuration(duration)
    }

    /**
     * In cursor mode it always draws within the cursor range and returns true. Reaching the end
     * time posts one stop, because any pending stop is removed first.
     */
    private fun interceptReRecordOverEndCursor(data: Int, currentTimePoint: Long): Boolean {
        if (waveCursorEnable()) {
            val startCursor = makerModel.getPreviewStartCursor()
            val endCursor = makerModel.getPreviewEndCursor()
            val startTime = startCursor.getTime().toFloat()
            val endTime = endCursor.getTime().toFloat()
            val percent = computeCursorPercent(currentTimePoint.toInt(), startTime, endTime)
            val startIndex = startCursor.getIndex()
            val endIndex = endCursor.getIndex()
            if (currentTimePoint >= endTime) {
                // The end cursor has been reached: stop recording
                handler.removeCallbacks(overCursorAndStopTask)
                handler.post(overCursorAndStopTask)
            }
            makerView.drawDataBufferWaveCursor(data, currentTimePoint.toInt(), startIndex, endIndex, percent)
            return true
        }
        return false
    }

    override fun deleteAddVideoAction(videoUrlOnNet: String, currentTimePoint: Long) {
    }

    /**
     * In cursor mode, progress is clamped to the end cursor. Reaching it renders that frame, then
     * pauses and shows the cursor on the main thread. For example, start 2000, end 6000, progress
     * 4000 draws at 0.5.
     */
    private fun interceptCursorPreview(progress: Int, startTime: Int, startIndex: Int): Boolean {
        if (waveCursorEnable()) {
            val endCursor = makerModel.getPreviewEndCursor()
            val endTime = endCursor.getTime().toFloat()
            val cursorTime = endTime - startTime
            var time = progress
            if (time >= endTime) {
                time = endTime.toInt()
                previewOnMainThread(time)
                ViewHandler.runOnMain(Runnable {
                    pausePreview()
                    makerModel.setPreviewStartCursorChange(true)
                    makerModel.setRecordStartCursorChanged(true)
                    showCursor()
                })
            }
            val percent = (time - startTime) / cursorTime
            makerView.drawCursorScrollWave(percent, startIndex, endCursor.getIndex())
            return true
        }
        return false
    }

    override fun onTouchScrollChange(scrollLeft: Int, scrollTop: Int) {

    }

    override fun onDrawTypeChange(drawType: DrawType) {
        checkHandWritingCanDraw()
    }

    /**
     * Precedence is: not audio-only, and then one of three cases. The first is recording. The
     * second is a waiting status on the indicator line with no float view, cursor range, countdown
     * or wave touch. The third is paused in cursor mode. The result is pushed to the view and
     * returned.
     */
    override fun checkHandWritingCanDraw(): Boolean {
        val isOnCursor = waveCursorEnable()
        val isRecordingStatus = makerModel.equalsStatus(MakerModel.RECORD_ING)
        val isWaitingStatus = makerModel.equalsStatus(MakerModel.RECORD_PAUSE)
                || makerModel.equalsStatus(MakerModel.PREVIEW_PAUSE)
                || makerModel.equalsStatus(MakerModel.BEFORE_RECORD)
        val onLine = makerView.isOnIndicatorLine
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val penTouchAble = (makerModel.recordMode != MakerModel.RECORD_MODE_AUDIO)
                && (isRecordingStatus
                || isWaitingStatus
                && onLine
                && !hasFloatViewOnLayoutMain
                && !isOnCursor
                && !onRecordCountDown
                && !touchingWaveSurfaceView
                || cursorRecordPause())

        makerView.setCanHandWriting(penTouchAble)
        return penTouchAble
    }

    /**
     * A geometry view that appears while recording stops recording and sets auto-pause, so saving
     * or cancelling the shape resumes it.
     */
    override fun onGeometryViewChange(hasGeometryView: Boolean) {
        checkActionsEnable()
        if (hasGeometryView && makerModel.isRecording) {
            updateAutoPaused(true)
            stopRecord()
        }
    }

    override fun closeSaveTool() {
        makerView.hideSaveToolView()
    }

    /**
     * Clamps to the end time and returns progress across the range. For example, start 1000 and
     * end 5000 give 0.5 at 3000 and 1.0 at 6000.
     */
    private fun computeCursorPercent(currentTimePoint: Int, startTime: Float, endTime: Float): Float {
        val time = if (currentTimePoint > endTime) {
            endTime.toInt()
        } else {
            currentTimePoint
        }
        val cursorTime = endTime - startTime
        return (time - startTime) / cursorTime
    }

    /**
     * A call made during rendering is dropped. The flag is cleared before onRenderComplete, so the
     * completion can start another render. Undo and redo are rechecked after every render.
     */
    private fun renderCanvas(renderCall: RenderCall) {
        if (isOnRendering) {
            return
        }
        isOnRendering = true
        renderCall.onRender()
        isOnRendering = false
        renderCall.onRenderComplete()
        checkRevokeActionEnable()
        checkRecoveryActionEnable()
    }

    override fun onLineToolsChange(toolIcon: Int, currentActionType: Int) {
        makerView.onLineToolsChange(toolIcon, currentActionType)
    }

    override fun onWritePenChange(penColor: Int, currentToolType: Int) {
        makerView.onWritePenChange(penColor, currentToolType)
    }

    override fun onUpdateToolSelectId(selectId: Int) {
        makerView.onUpdatePenToolsViewSelected(selectId)
    }

    /**
     * A captured region becomes a floating picture. Its left margin is x and its top margin is
     * shifted down by y. Recording is marked to resume once the picture is handled.
     */
    override fun onCapture(bitmap: Bitmap, x: Int, y: Int) {
        if (makerModel.isRecording) {
            updateAutoPaused(true)
        }
        val picViewById = makerView.addFloatImageView(bitmap)
        val layoutParams = picViewById.layoutParams as FrameLayout.LayoutParams
        layoutParams.setMargins(x, layoutParams.topMargin + y, 0, 0)
        picViewById.layoutParams = layoutParams
    }

    /**
     * System screenshots are added only when resources could be inserted: recording, or on the
     * indicator line without a cursor range, with no overlay showing.
     */
    override fun onScreenCapture(data: String) {
        val onIndicatorLine = makerView.isOnIndicatorLine
        val isNormalStates = makerModel.equalsStatus(MakerModel.RECORD_ING)
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val hasGeometryView = makerView.hasGeometryView()
        val cursorEnable = makerView.cursorEnable()
        val resourcePopShowing = makerView.resourcePopShowing()
        val selectVisible = !resourcePopShowing
                && !hasGeometryView
                && !hasFloatViewOnLayoutMain
                && (onIndicatorLine && !cursorEnable || isNormalStates)
        if (!selectVisible) {
            return
        }
        if (makerModel.isRecording) {
            updateAutoPaused(true)
        }
        makerView.addFloatImageView(data)
    }

    /**
     * PDF zoom and page scroll are recorded only while recording outside audio-only mode.
     * Otherwise they are ignored.
     */
    private val pdfListener = object : RecordPdfListener() {
        override fun onZoom(zoom: Float, pivot: PointF) {
            if (makerModel.isRecording) {
                if (makerModel.getRecordMode() == MakerModel.RECORD_MODE_AUDIO) {
                    return
                }
                addZoomAction()
            }
        }

        override fun onPageScroll(page: Int, positionOffset: Float) {
            if (!makerModel.isRecording) {
                return
            }
            if (makerModel.getRecordMode() == MakerModel.RECORD_MODE_AUDIO) {
                return
            }
            createPdfScrollAction()
        }
    }

    /**
     * Ignored while the dispatcher replays page animations, outside BEFORE_RECORD and RECORD_ING,
     * and in audio-only mode. A page change first pauses and records playing media, switches
     * index, clears the canvas, resets actions and replays up to the current record time. The
     * action is then recorded.
     */
    override fun obtainPowerPointAction(action: PowerPointEffectAction) {
        Log.d(TAG, "obtainPowerPointAction actionDispatcher.isExecutingPowerPointAnima:" +
                actionDispatcher.isExecutingPowerPointAnima() + " recordMode:" + makerModel.getRecordMode() + " recordStatus:" + makerModel.getCurrentStatus())
        if (actionDispatcher.isExecutingPowerPointAnima()) {
            return
        }
        val currentStatus = makerModel.getCurrentStatus()
        if (currentStatus != MakerModel.BEFORE_RECORD && currentStatus != MakerModel.RECORD_ING) {
            return
        }
        if (makerModel.getRecordMode() == MakerModel.RECORD_MODE_AUDIO) {
            return
        }
        val pptIndex = action.pptIndex
        if (!pptIndexSame(pptIndex)) {
            pausePowerPointMediaAndRecord(makerModel.getCurrentRecordTime().toInt())
            updateCurrentPowerPointIndex(pptIndex.toLong())
            clearCanvas(false)
            resetExcludePowerPointActions()
            val currentRecordTime = makerModel.getCurrentRecordTime().toLong()
            val prepare = Runnable {
                previewBeforeActions(currentRecordTime)
                changeWriteState()
            }
            if (actionDispatcher.hasExecutePowerPointAction(currentRecordTime)) {
                // When effect actions have already run by this time, the replay runs without page
                // effects. Otherwise prepare runs directly.
                actionDispatcher.executeWidthNoPowerPointEffect(prepare)
            } else {
                prepare.run()
            }

        }
        makerModel.obtainPowerPointAction(action)
        // Before recording starts, the current page index is updated only after the action has
        // been recorded.
        if (currentStatus == MakerModel.BEFORE_RECORD) {
            updateCurrentPowerPointIndex(pptIndex.toLong())
        }
    }

    /**
     * While recording in a non-audio-only mode, fullscreen, video and media actions are marked
     * drawn. Others are drawn when they precede the temporary list and are later than the cover
     * start. Effect actions are only ever set true. For example, with 10 actions and 3 temporary,
     * indexes 0 to 6 qualify.
     */
    private fun resetExcludePowerPointActions() {
        val actions = makerModel.getAllRecordActions()
        val fullSize = actions.size
        val effectSize = fullSize - makerModel.getTempActionList()!!.size

        if (makerModel.isRecording
                && makerModel.getRecordMode() != MakerModel.RECORD_MODE_AUDIO) {
            for (i in actions.indices) {
                val action = actions[i]
                if (action is PowerPointFullScreenAction
                        || action is BaseVideoAction
                        || action is PowerPointMediaAction) {
                    action.setHasDrew(true)
                } else {
                    val before = i < effectSize
                    val after = action.time > makerModel.getCoverStartTime()
                    val hasDrew = before && after
                    if (action is PowerPointEffectAction) {
                        if (hasDrew) {
                            action.setHasDrew(true)
                        }
                    } else {
                        action.setHasDrew(hasDrew)
                    }

                }
            }
        } else {
            actionDispatcher.resetExcludePowerPointActions()
        }

    }

    /**
     * Fullscreen changes are recorded only while recording outside audio-only mode.
     */
    override fun obtainPowerPointFullScreenAction(action: PowerPointFullScreenAction) {
        if (!makerModel.equalsStatus(MakerModel.RECORD_ING)) {
            return
        }
        if (makerModel.getRecordMode() == MakerModel.RECORD_MODE_AUDIO) {
            return
        }
        makerModel.obtainPowerPointFullScreenAction(action)
    }

    override fun obtainPowerPointMediaAction(action: PowerPointMediaAction) {
        if (!makerModel.equalsStatus(MakerModel.RECORD_ING)) {
            return
        }
        if (makerModel.getRecordMode() == MakerModel.RECORD_MODE_AUDIO) {
            return
        }
        // Media events from a page other than the current one are dropped.
        if (!pptIndexSame(action.pptIndex)) {
            return
        }
        makerModel.obtainPowerPointMediaAction(action)
    }

    fun equalsStatus(status: Int): Boolean {
        return makerModel.equalsStatus(status)
    }

    private fun isPreviewing(): Boolean {
        return equalsStatus(MakerModel.PREVIEW_ING)
    }

    /**
     * While recording, each tap is recorded as a down and up at the same point with zero pressure,
     * and the event passes on. In any other status the touch is consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // While recording a tap is recorded and passed on; otherwise the touch is consumed
        if (makerModel.equalsStatus(MakerModel.RECORD_ING)) {
            makerModel.obtainAction(event.x, event.y, MouseAction.LBUTTONDOWN, 0f)
            makerModel.obtainAction(event.x, event.y, MouseAction.LBUTTONUP, 0f)
        }
        return !(makerModel.equalsStatus(MakerModel.RECORD_ING))
    }

    /**
     * Pending countdown, preview and posted tasks are removed before the model is torn down. Temp
     * files are cleared according to whether saving succeeded.
     */
    override fun onDestroy() {
        makerHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
        BitmapCache.getBitmapCache()?.evictAll()
        ClearTextHoverCache.clearTextHoverCache()
        makerModel.clearTempFiles(isSaveSuccess)
        makerModel.onDestroy()
        mVideoPlayerManager.release()
    }

    /**
     * After an area action is saved, an auto-paused recording restarts, then the action is
     * recorded as PDF or general by handwriting type. Both outcomes recheck tools.
     */
    private val areaActionListener = object : HandWritingView.IAreaActionListener {
        override fun onSave(rectF: RectF, actionType: Int, offsetX: Float, offsetY: Float) {
            checkAutoStartRecord()
            if (makerModel.handWritingType == 3) {
                makerModel.obtainPdfAreaAction(rectF, actionType, offsetX, offsetY)
            } else {
                makerModel.obtainAreaAction(rectF, actionType, offsetX, offsetY)
            }
            checkActionsEnable()
        }

        override fun onCancel(actionType: Int) {
            checkActionsEnable()
            checkAutoStartRecord()
        }
    }

    override fun onUIReady() {
        if (!MakerApplication.checkAppAlive()) {
            // If the app process is not alive, the screen finishes after 200 ms and no
            // initialization runs.
            ViewHandler.runOnMainDelay(Runnable { makerView.finishSelf() }, 200)
        } else {
            initCanvasLayoutByCourseType()
            layoutBgPictures()
            checkActionsEnable()
            makerView.setAreaActionListener(areaActionListener)
            val courseType = makerModel.courseType
            // The resource dialog appears only for a new course with no type yet, no stored crash
            // directory and the permission config present.
            if (!makerModel.isReEditMode && "NONE" == courseType
                    && TextUtils.isEmpty(SharedPreferManager.get(makerView.context, "cwp_config_file", "cwp_crash_dir", ""))
                    && CPVDRemoteConfig.getConfig("cwpmaker_permission") != null) {
                makerView.showChooseResourceDialog()
            }
        }
    }

    override fun getCourseType(): String {
        return makerModel.courseType
    }

    /**
     * PPT canvases are full width and twice the screen height, for example 1080 gives 2160. PDF
     * uses one screen height. Other types are at least DEFAULT_HEIGHT.
     */
    private fun initCanvasParams() {
        val mainLayoutWidthHeight = makerView.mainLayoutWidthHeight
        when (makerModel.courseType) {
            "PPT" -> {
                mainLayoutWidthHeight[0] = ViewGroup.LayoutParams.MATCH_PARENT
                mainLayoutWidthHeight[1] = makerView.screenHeight * 2
                makerModel.updatePowerPointCourseCanvasHeight(mainLayoutWidthHeight[1])
            }
            "PDF" -> mainLayoutWidthHeight[1] = makerView.screenHeight
            else -> mainLayoutWidthHeight[1] = Math.max(mainLayoutWidthHeight[1], DEFAULT_HEIGHT)
        }
        makerView.updateCanvasLayoutParams(mainLayoutWidthHeight[0], mainLayoutWidthHeight[1])
        makerView.setAreaActionListener(areaActionListener)
        checkActionsEnable()
    }

    /**
     * Decoder callbacks are posted to handler and skipped once the view detaches. In that case
     * onComplete never fires and restoreCourse does not finish.
     */
    private fun restoreWaveViewFromAudio(callBack: IMakerModel.OnProgressCallBack) {
        makerModel.decodeWaveDataFromAmr(object : AmrWaveDecoder.AmrWaveDecodeCallBack {
            override fun onDecodeProgress(progress: Int) {
                handler.post(Runnable {
                    if (mView != null) {
                        callBack.onProgress(progress)
                    }
                })
            }

            override fun onDecodeComplete(list: List<Int>) {
                handler.post(Runnable {
                    if (mView != null) {
                        val audioTotalTime = makerModel.getAudioTotalTime()
                        makerView.restoreWaveView(list, audioTotalTime)
                        callBack.onComplete()
                    }
                })
            }
        })
    }

    /**
     * The video URL-to-path map must be set before the video actions are updated, because the
     * update runs right after it.
     */
    internal fun updateVideoAction() {
        actionDispatcher.setVideoUrlPathMap(makerModel.getVideoUrlPathMap())
        actionDispatcher.updateVideoAction()
    }

    /**
     * Scales the saved canvas to the screen. PPT sizes the web view from the course height, but
     * sizes the handwriting canvas from the separate PowerPoint canvas height.
     */
    private fun onInitCourseCanvasSize() {
        val courseCanvasWidth = makerModel.courseCanvasWidth
        val courseCanvasHeight = makerModel.courseCanvasHeight
        val scale = calculateScale(courseCanvasWidth, courseCanvasHeight)
        when (makerModel.courseType) {
            "PPT" -> {
                val width = (courseCanvasWidth * scale).toInt()
                makerView.updatePowerPointWebViewSize(width, (courseCanvasHeight * scale).toInt())
                val powerPointCanvasHeight = makerModel.powerPointCanvasHeight
                makerView.onScaleHandWritingViewCanvas(width, (powerPointCanvasHeight * scale).toInt())
            }
            "PDF" -> makerView.onScaleHandWritingViewCanvas((courseCanvasWidth * scale).toInt(),
                    (courseCanvasHeight * scale).toInt())
            else -> makerView.onScaleHandWritingViewCanvas((courseCanvasWidth * scale).toInt(),
                    (makerModel.courseFullHeight * scale).toInt())
        }
    }

    /**
     * Takes the smaller of the width and height ratios. For example, screen 1920x1080 with canvas
     * 1280x1440 gives min(1.5, 0.75) = 0.75. The cast requires the view to be an Activity.
     */
    fun calculateScale(courseCanvasWidth: Int, courseCanvasHeight: Int): Float {
        return (ScreenUtils.getScreenWidth(makerView.context).toFloat() / courseCanvasWidth)
                .coerceAtMost(ScreenUtils.getRawScreenHeight(makerView as Activity).toFloat() / courseCanvasHeight)
    }

    override fun bindViewDataCollection(view: View) {
        dataCollection.bindViewDataCollection(view)
    }

    /**
     * Registers the bridge, enables JavaScript and file access, and fixes text zoom at 100 with
     * zoom disabled. When the page finishes loading, the page size is stored and a completion
     * request is sent, which later fires runnable.
     */
    override fun initPowerPointWebView(webSettings: WebSettings, runnable: Runnable) {
        powerPointJsInterface.setPowerPointCallBack(this)
        makerView.onAddJavascriptInterface(powerPointJsInterface, "powerPointUtil")
        showRenderProgressBar()
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        webSettings.textZoom = 100
        webSettings.setSupportZoom(false)
        webSettings.displayZoomControls = false
        powerPointJsInterface.registerOnAnimateCompleteCallBack(runnable)
        powerPointJsInterface.registerOnPageFinishedCallBack {
            val powerPointWebViewSize = makerView.powerPointWebViewSize
            makerModel.updatePowerPointCourseSize(powerPointWebViewSize)
            makerView.onDispatchPowerPointAction(PowerPointJsInterface.requestCallPowerPointAnimateComplete())
        }
        // Returning true consumes the event and false lets the page receive it. Before recording,
        // the event passes but the page is told touch is disabled. While recording, page touch is
        // on except in audio-only mode.
        makerView.onBindWebViewTouchListener { _, event ->
            if (!pptTouchEnable) {
                return@onBindWebViewTouchListener true
            }
            // The page only reacts to touches before recording starts or while recording
            val powerPointTouchEnable = when (makerModel.getCurrentStatus()) {
                MakerModel.BEFORE_RECORD -> false
                MakerModel.RECORD_ING -> makerModel.getRecordMode() != MakerModel.RECORD_MODE_AUDIO
                else -> return@onBindWebViewTouchListener true
            }
            makerView.onDispatchPowerPointAction(
                    MakerPowerPointJsInterface.obtainPowerPointTouchEnableJsCode(powerPointTouchEnable))
            // On down, the scroll view is asked not to intercept, so a page gesture is not taken
            // over by board scrolling.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                makerView.requestScrollViewDisallowInterceptTouchEvent(true)
            }
            false
        }
        makerView.onBindWebView(PowerPointWebViewClient(), PowerPointWebChromeClient())
        makerView.updatePowerPointTouchEnableController(pptTouchEnable)
        checkUpdatePowerPointTouchEnableVisible()
    }

    /**
     * The page-touch toggle is visible only while recording, and only for PPT courses.
     */
    private fun checkUpdatePowerPointTouchEnableVisible() {
        if ("PPT" == makerModel.courseType) {
            val currentStatus = makerModel.getCurrentStatus()
            makerView.updatePowerPointTouchEnableVisible(currentStatus == MakerModel.RECORD_ING)
        }
    }

    /**
     * Works only while recording. Disabling scrolls the board down a fifth of the screen height,
     * for example 384 for 1920, and shows a toast. Enabling scrolls back to the top.
     */
    override fun togglePowerPointTouchEnable() {
        if (makerModel.getCurrentStatus() != MakerModel.RECORD_ING) {
            return
        }
        pptTouchEnable = !pptTouchEnable
        if (pptTouchEnable) {
            makerView.actionScrollTo(0, 0)
        } else {
            val screenHeight = makerView.screenHeight
            makerView.actionScrollTo(0, screenHeight / 5)
        }
        makerView.updatePowerPointTouchEnableController(pptTouchEnable)
        if (!pptTouchEnable) {
            makerView.showToast(R.string.ppt_touch_disable)
        }
    }

    /**
     * Clears the view first, then records the clear as a drawn PDF or general action by
     * handwriting type.
     */
    override fun obtainClearCanvas() {
        clearHandWritingView()
        if (makerModel.handWritingType == 3) {
            makerModel.obtainPDFClearCanvasAction().setHasDrew(true)
        } else {
            makerModel.obtainClearCanvasAction().setHasDrew(true)
        }
        checkRevokeActionEnable()
        checkRecoveryActionEnable()
    }

    override fun updateRubberSize(rubberSize: Int) {
        makerModel.getRecordParams().setRubberSize(rubberSize)
    }

    /**
     * Unknown view ids fall back to the default pen size. The size is stored, applied to the
     * view's stroke threshold and shown as selected.
     */
    override fun updateHandWritingStrokeSize(penSizeViewId: Int) {
        val penSize = when (penSizeViewId) {
            R.id.btn_hand_writing_pen_size_big -> RecordStatusParams.BIG_PEN_SIZE
            R.id.btn_hand_writing_pen_size_super_big -> RecordStatusParams.SUPER_BIG_PEN_SIZE
            else -> RecordStatusParams.DEFAULT_PEN_SIZE
        }
        val recordParams = makerModel.getRecordParams()
        val size = penSize.toFloat()
        recordParams.setPenSize(size)
        makerView.updateHandWritingViewStrokesThreshold(size)
        makerView.onUpdatePenSizeViewSelected(penSizeViewId)
    }

    /**
     * Does nothing unless the view can revoke. Otherwise it revokes in the view and records the
     * matching action, so replay repeats the undo. Redo below works the same way.
     */
    override fun obtainRevokeAction() {
        if (!makerView.handWritingViewCanRevoke()) {
            return
        }
        makerView.handWritingViewRevoke()
        if (makerModel.handWritingType == 3) {
            makerModel.obtainPdfRevokeAction().setHasDrew(true)
        } else {
            makerModel.obtainRevokeAction().setHasDrew(true)
        }
        checkRevokeActionEnable()
        checkRecoveryActionEnable()
    }

    override fun obtainRecoveryAction() {
        if (!makerView.handWritingViewCanRecovery()) {
            return
        }
        makerView.handWritingViewRecovery()
        if (makerModel.handWritingType == 3) {
            makerModel.obtainPdfRecoveryAction().setHasDrew(true)
        } else {
            makerModel.obtainRecoveryAction().setHasDrew(true)
        }
        checkRevokeActionEnable()
        checkRecoveryActionEnable()
    }

    /**
     * Every area choice selects the area tool. Capture stores only the special action type, while
     * clear, copy and move also set it on the view. The area icon is refreshed afterwards.
     */
    fun chooseAreaActions(actionId: Int) {
        val recordParams = makerModel.getRecordParams()
        when (actionId) {
            R.id.btn_area_capture -> {
                setSelected(R.id.btn_handwriting_select_area)
                // -1000 marks the area capture mode
                recordParams.setHandWritingActionType(RecordStatusParams.ACTION_AREA_CAPTURE)
            }
            R.id.btn_area_clear -> {
                setSelected(R.id.btn_handwriting_select_area)
                makerView.setActionType(HandWritingScrollCoreView.ACTION_TYPE_AREA_CLEAR)
                recordParams.setHandWritingActionType(HandWritingScrollCoreView.ACTION_TYPE_AREA_CLEAR)
            }
            R.id.btn_area_copy -> {
                setSelected(R.id.btn_handwriting_select_area)
                makerView.setActionType(HandWritingScrollCoreView.ACTION_TYPE_AREA_COPY)
                recordParams.setHandWritingActionType(HandWritingScrollCoreView.ACTION_TYPE_AREA_COPY)
            }
            R.id.btn_area_move -> {
                setSelected(R.id.btn_handwriting_select_area)
                makerView.setActionType(HandWritingScrollCoreView.ACTION_TYPE_AREA_MOVE)
                recordParams.setHandWritingActionType(HandWritingScrollCoreView.ACTION_TYPE_AREA_MOVE)
            }
        }
        updateHandWritingViewActionDrawable()
    }

    override fun showAreaActionsPop() {
        makerView.showAreaActionsPop(makerModel.getRecordParams().handWritingActionType)
    }

    /**
     * The wave container cannot be hidden or shown while the cursor range is active.
     */
    override fun toggleWaveViewContainerVisible(oldVisible: Boolean) {
        if (waveCursorEnable()) {
            return
        }
        makerView.updateWaveViewContainerVisible(!oldVisible)
    }

    override fun checkStopped() {
        stopAudioRecordOrPausePreview()
    }

    /**
     * Same gate as the other area tools, plus the stored action type must be area capture.
     */
    private fun checkAreaCaptureEnable() {
        val handWritingActionType = makerModel.getRecordParams().handWritingActionType
        val recordStatusNormal = makerModel.equalsStatus(MakerModel.RECORD_ING)
        val previewing = makerModel.equalsStatus(MakerModel.PREVIEW_ING)
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val hasGeometryView = makerView.hasGeometryView()
        val cursorEnable = makerView.cursorEnable()
        val onIndicatorLine = makerView.isOnIndicatorLine
        val resourcePopShowing = makerView.resourcePopShowing()
        val captureEnable = (recordStatusNormal || onIndicatorLine && !previewing && !cursorEnable || cursorRecordPause())
                && !hasFloatViewOnLayoutMain
                && !touchingWaveSurfaceView
                && !hasGeometryView
                && !resourcePopShowing
                && handWritingActionType == RecordStatusParams.ACTION_AREA_CAPTURE
        makerView.updateAreaCaptureEnable(captureEnable)
    }

    /**
     * The area button icon follows the stored action type, and any unlisted type falls back to the
     * generic icon.
     */
    private fun updateHandWritingViewActionDrawable() {
        checkAreaCaptureEnable()
        val drawableRes = when (makerModel.getRecordParams().handWritingActionType) {
            RecordStatusParams.ACTION_AREA_CAPTURE -> R.drawable.selector_icon_area_capture_small
            HandWritingScrollCoreView.ACTION_TYPE_AREA_CLEAR -> R.drawable.selector_icon_area_clear_small
            HandWritingScrollCoreView.ACTION_TYPE_AREA_COPY -> R.drawable.selector_icon_area_copy_small
            HandWritingScrollCoreView.ACTION_TYPE_AREA_MOVE -> R.drawable.selector_icon_area_move_small
            else -> R.drawable.selector_icon_area_action
        }
        makerView.updateAreaActionDrawable(drawableRes)
    }

    private val refreshPdfView = Runnable {
        makerView.refreshPdfView()
    }

    /**
     * Run on the main thread by stopRecord. The view handles the stop before the model repairs
     * video actions.
     */
    private val makerViewOnStop = Runnable {
        makerView.onStopRecord()
        makerModel.repairVideoAction()
    }

    /**
     * The pivot is normalized by view size. For example, pivot (540, 960) on a 1080x1920 view
     * records 0.5, 0.5. With no pivot, nothing is recorded.
     */
    private fun addZoomAction() {
        val pdfView = pdfListener.getPdfView()
        val zoom = pdfView.zoom
        val pivot = pdfView.getPivot() ?: return
        val xTrans = pivot.x / pdfView.width
        val yTrans = pivot.y / pdfView.height
        makerModel.obtainPdfZoomAction(xTrans, yTrans, zoom)
    }

    /**
     * Records the current page, the offset within it, and the x and y offsets divided by the
     * view's width and height.
     */
    private fun createPdfScrollAction() {
        val pdfView = pdfListener.getPdfView() as PDFView
        val currentPage = pdfView.currentPage
        val positionOffset = pdfView.positionOffset
        val xTrans = pdfView.currentXOffset / pdfView.width
        val yTrans = pdfView.currentYOffset / pdfView.height
        makerModel.obtainPdfScrollAction(currentPage, positionOffset, xTrans, yTrans)
    }

    /**
     * Empty URL or path and an already-added URL are rejected with a toast. Otherwise the local
     * path is mapped, recording stops, and the video is added with the view's float layout.
     */
    private fun addVideo(videoUrl: String, localFilePath: String, firstFrame: Bitmap?) {
        if (StringUtils.isEmpty(videoUrl) || StringUtils.isEmpty(localFilePath)) {
            makerView.showLongToast("视频路径为空")
            return
        }

        Log.d(TAG, "插入的视频的url: $videoUrl")
        if (mVideoPlayerManager.contain(videoUrl)) {
            makerView.showLongToast("不能添加两个相同的视频")
            return
        }
        // Rewrites the external-storage prefix into the file URI form the player map stores. Paths
        // with other prefixes pass through unchanged.
        val videoLocalFile = localFilePath.replace("/storage/emulated/0", "file:///mnt/sdcard")
        mVideoPlayerManager.addUrlLocalPathMap(videoUrl, videoLocalFile)
        stopRecordAndDisableTools()
        val layoutParams = makerView.obtainFloatVideoViewLayoutParams() as ViewGroup.LayoutParams

        mVideoPlayerManager.addVideo(videoUrl, firstFrame, layoutParams)
    }

    /**
     * Connects player events to recorded video actions. Insert waits for an auto-paused recording
     * to resume. Start and pause are recorded only while recording. Delete is always recorded and
     * stops recording. Volume changes are always recorded.
     */
    fun initVideoManager(videoContainerHigh: ViewGroup, videoContainerLow: ViewGroup) {
        mVideoPlayerManager.init(makerView.context, true, videoContainerHigh, videoContainerLow)
        mVideoPlayerManager.setVideoActionListener(object : VideoPlayerManager.OnVideoActionListener {
            override fun onInsert(videoUrl: String, videoPath: String, x: Int, y: Int, mWidth: Int, mHeight: Int, thumb: Bitmap) {
                // The insert is deferred until recording resumes, so its action falls inside the
                // recording.
                checkAutoStartRecord(Runnable {
                    val thumbnailName = saveBitmap(thumb)
                    val videoAction = makerModel.obtainVideoInsertAction(videoUrl, videoPath, x, y, mWidth, mHeight, thumbnailName!!)
                    videoAction.setHasDrew(true)
                    Log.d("MVideoPlayer", "记录视频插入事件，时间：${videoAction.time}  url: ${videoAction.getVideoUrl()} thumbnail:${videoAction.thumbnailPath}")
                })
            }

            override fun onDelete(videoUrl: String) {
                val videoAction = makerModel.obtainVideoDeleteAction(videoUrl)
                videoAction!!.setHasDrew(true)
                Log.d("MVideoPlayer", "记录视频删除事件，时间：${videoAction.time}  url: ${videoAction.getVideoUrl()}")
                updateAutoPaused(makerModel.isRecording)
                stopRecordAndDisableTools()
            }

            override fun onStart(videoUrl: String, progress: Int) {
                if (!makerModel.isRecording) {
                    return
                }
                val videoAction = makerModel.obtainVideoStartAction(videoUrl, progress)
                videoAction.setHasDrew(true)
                Log.d("MVideoPlayer", "记录视频开始事件，进度：${videoAction.progress}  url: ${videoAction.getVideoUrl()}")
            }

            override fun onPause(videoUrl: String, progress: Int, thumb: Bitmap) {
                if (!makerModel.isRecording) {
                    return
                }
                val thumbnailName = saveBitmap(thumb)
                val videoAction = makerModel.obtainVideoPauseAction(videoUrl, progress, thumbnailName!!)
                videoAction.setHasDrew(true)
                Log.d("MVideoPlayer", "记录视频暂停事件，进度：${videoAction.progress}  url: ${videoAction.getVideoUrl()} thumbnail:${videoAction.thumbnailPath}")
            }

            override fun onDeleteConfirmed() {
                checkAutoStartRecord()
            }

            override fun onVolumeChanged(videoUrl: String, volume: Float) {
                val volumeAction = makerModel.obtainVideoVolumeAction(videoUrl, volume)
                volumeAction.setHasDrew(true)
            }

        })
        mVideoPlayerManager.setOnInteractStatusListener(object : XhExoVideoPlayer.OnInteractStatusListener {
            override fun canInteract(): Boolean {
                return isFloatViewInteractive()
            }

            override fun canPlay(): Boolean {
                return canVideoPlay()
            }

            override fun onFullscreen(videoUrl: String) {
                mVideoPlayerManager.stopAllOtherVideo(null)
                makerView.startVideoPreview(videoUrl)
            }
        })
    }

    /**
     * Returns null for no bitmap. Otherwise it saves a half-size copy into the section directory
     * under a millisecond-based name, for example 800x600 saved as 400x300, and returns that name.
     */
    private fun saveBitmap(thumb: Bitmap?): String? {
        return if (thumb == null) {
            null
        } else {
            val thumbnailName = "${DateUtils.getCurTimeMillis()}_image"
            val zoomBitmap = ImageUtils.zoomBitmap(thumb, thumb.width / 2, thumb.height / 2)
            makerModel.saveImageToSectionDir(zoomBitmap, thumbnailName)
            thumbnailName
        }
    }

    private fun videoActionBeforePreview(previewTime: Long) {
        actionDispatcher.videoActionBeforePreview(previewTime)
    }

    /**
     * Float views react only on the indicator line or while recording, with no geometry or float
     * overlay, preview, cursor range or countdown.
     */
    private fun isFloatViewInteractive(): Boolean {
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val onIndicatorLineOrNormal = makerView.isOnIndicatorLine
                || makerModel.equalsStatus(MakerModel.RECORD_ING)
        val previewing = isPreviewing()
        val geometryViewVisible = makerView.hasGeometryView()
        return !geometryViewVisible
                && !hasFloatViewOnLayoutMain
                && onIndicatorLineOrNormal
                && !previewing
                && !waveCursorEnable()
                && !onRecordCountDown
    }

    /**
     * Same as isFloatViewInteractive without the cursor check, but the status must also be
     * RECORD_ING or 2.
     */
    private fun canVideoPlay(): Boolean {
        val hasFloatViewOnLayoutMain = makerView.isHasFloatViewOnLayoutMain
        val onIndicatorLineOrNormal = makerView.isOnIndicatorLine
                || makerModel.equalsStatus(MakerModel.RECORD_ING)
        val previewing = isPreviewing()
        val geometryViewVisible = makerView.hasGeometryView()
        return !geometryViewVisible
                && !hasFloatViewOnLayoutMain
                && onIndicatorLineOrNormal
                && !previewing
                && !onRecordCountDown
                && (makerModel.equalsStatus(MakerModel.RECORD_ING)
                || makerModel.equalsStatus(2))
    }

    fun getFirstVideoFrame(videoPath: String) = actionDispatcher.getFirstVideoFrame(videoPath)

    /**
     * Outside cursor mode nothing is deleted and complete runs at once. During preview only a
     * toast is shown. The cursor indices and times are read before the asynchronous delete, and
     * afterwards the wave range is removed and the canvas re-rendered.
     */
    fun deleteCourse(complete: Runnable?) {
        if (!waveCursorEnable()) {
            complete?.run()
            return
        }
        if (equalsStatus(MakerModel.PREVIEW_ING)) {
            makerView.showLongToast("预览中不支持删除操作")
            return
        }
        val previewStartCursor = makerModel.getPreviewStartCursor()
        val previewEndCursor = makerModel.getPreviewEndCursor()
        val startWaveIndex = previewStartCursor.getIndex()
        val endWaveIndex = previewEndCursor.getIndex()
        val startTime = previewStartCursor.getTime().toInt()
        val endTime = previewEndCursor.getTime().toInt()
        Log.d(TAG, "deleteCourse startTime:$startTime endTime:$endTime")
        showRenderProgressBar()
        deleteCourseAsync(startTime, endTime, Runnable {
            makerView.deleteWaveDataRange(startWaveIndex, endWaveIndex, makerModel.getAudioTotalTime())
            makerView.scrollToIndex(previewStartCursor.getIndex())
            val previewTimePoint = makerModel.getPreviewTimePoint()[PREVIEW_ACTION]
            seekToIndicator(Runnable {
                hideRenderingProgressBar()
                if (null != complete) {
                    complete.run()
                } else if (makerView.getMaxWaveIndex() <= 0) {
                    cancelReRecord()
                    refreshRecordDuration()
                }
            }, previewTimePoint.toLong())
        })
    }

    /**
     * The model deletes the time range on the IO dispatcher. complete is posted to handler only if
     * the view is still attached.
     */
    private fun deleteCourseAsync(startTime: Int, endTime: Int, complete: Runnable) {
        launchMain {
            io {
                makerModel.deleteCourse(startTime, endTime)
            }
            if (mView != null) {
                handler.post(complete)
            }
        }
    }


    /**
     * Shifts every action at or after the preview time by addTime, then re-renders. For example,
     * with preview 4000 and addTime 500, an action at 4000 moves to 4500 and one at 3999 stays.
     */
    fun debugAddTimeToAction(addTime: Long) {
        val previewTimePoint = makerModel.getPreviewTimePoint()[PREVIEW_ACTION].toLong()
        for (baseAction in makerModel.getAllRecordActions()) {
            if (baseAction.time >= previewTimePoint) {
                baseAction.time = baseAction.time + addTime
            }
        }
        showRenderProgressBar()
        seekToIndicator(Runnable {
            hideRenderingProgressBar()
        }, previewTimePoint)
    }

    fun backupActionsAndAudio() = makerModel.backupActionsAndAudio()
    fun restoreActionsAndAudio() = makerModel.restoreActionsAndAudio()

    /**
     * Compares element 0 of the preview time point with the end cursor's index. Reaching or
     * passing it returns true, and a null end cursor returns false.
     */
    private fun inEndCursor(): Boolean {
        if (makerModel.getPreviewEndCursor() != null) {
            val currentTime = makerModel.getPreviewTimePoint()[0]
            if (currentTime >= makerModel.getPreviewEndCursor().getIndex()) {
                return true
            }
        }
        return false
    }

    fun getCurrentPptIndex() = actionDispatcher.getCurrentPPtIndex()

    companion object {
        private const val TAG = "MakerPresenter"
        // PREVIEW_ACTION serves both as the message code in MakerHandler and as the index of the
        // time element in getPreviewTimePoint.
        private const val PREVIEW_ACTION = 1
        private const val COUNT_DOWN_RECORD = 2
        // Starting value for the countdown, one step per second.
        private const val RECORD_COUNT_DOWN_VALUE = 3
        // Minimum canvas height for courses that are neither PPT nor PDF.
        private const val DEFAULT_HEIGHT = 3968
    }
}
