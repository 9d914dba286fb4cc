/*
 * Holds the state of one courseware recording session and turns user input into timed actions. It
 * builds a SectionEntity (and, for PDF, a MicroCourseEntity) from the launch bundle. Factory
 * methods create pen, area, image, PDF, PPT and video actions, each stamped with the recorder time
 * or the preview position. While recording, new actions collect in tempActionList; on stop,
 * actions between coverStartTime and coverEndTime are cut from allActionList, broken strokes at
 * the edges are closed or reopened, and the temporary actions are spliced in. The recorder and
 * player managers are created lazily, and every status change is reported to the presenter.
 * Packaging writes a config or section file and compresses the work directory.
 */
package com.zalnerex.cwpmaker.other.model.impl

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.util.SparseArray

import com.google.gson.Gson
import com.xh.common.base.MakerApplication
import com.xh.common.constant.Config
import com.xh.common.util.ImageUtils
import com.xh.common.util.other.Base64
import com.xh.common.util.other.CloseUtils
import com.xh.common.util.other.FileUtils
import com.xh.common.util.other.Util
import com.xh.common.util.time.DateUtils
import com.xh.microrecord.constant.AMRConstant
import com.xh.player.action.base.BaseAction
import com.xh.player.action.base.BaseGeometricViewAction
import com.xh.player.action.base.BasePenAction
import com.xh.player.action.base.BaseVideoAction
import com.xh.player.action.pdf.PDFAreaAction
import com.xh.player.action.pdf.PDFClearCanvasAction
import com.xh.player.action.pdf.PDFGeometricViewAction
import com.xh.player.action.pdf.PDFPenAction
import com.xh.player.action.pdf.PDFRecoveryAction
import com.xh.player.action.pdf.PDFRevokeAction
import com.xh.player.action.pdf.PDFScrollAction
import com.xh.player.action.pdf.PDFStrokesAction
import com.xh.player.action.pdf.PDFZoomAction
import com.xh.player.action.pdf.PdfPicDelAction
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
import com.xh.player.model.ActionReader
import com.xh.player.model.BaseSectionEntity
import com.xh.player.model.MouseAction
import com.xh.player.util.CWPVideoUrlUtils
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadProxy
import com.zalnerex.cwpmaker.MainActivity
import com.zalnerex.cwpmaker.bean.ActionScale
import com.zalnerex.cwpmaker.bean.MicroCourseEntity
import com.zalnerex.cwpmaker.bean.PdfMicroCourseEntity
import com.zalnerex.cwpmaker.bean.PictureEntity
import com.zalnerex.cwpmaker.bean.PowerPointEntity
import com.zalnerex.cwpmaker.bean.RecordStatusParams
import com.zalnerex.cwpmaker.bean.ResourceInfo
import com.zalnerex.cwpmaker.resource.presenter.IResourceType
import com.zalnerex.cwpmaker.bean.SectionEntity
import com.zalnerex.cwpmaker.bean.StandardPictureEntity
import com.zalnerex.cwpmaker.cursor.model.CursorInfo
import com.zalnerex.cwpmaker.other.model.IMakerModel
import com.zalnerex.cwpmaker.other.presenter.impl.MakerPresenter
import com.zalnerex.cwpmaker.utils.AmrWaveDecoder
import com.zalnerex.cwpmaker.utils.CloseableMaster
import com.zalnerex.cwpmaker.utils.ColorUtil
import com.zalnerex.cwpmaker.utils.CourseCompress
import com.zalnerex.cwpmaker.utils.CwpCrashUtils
import com.zalnerex.cwpmaker.utils.CwpRecordActionHelper
import com.zalnerex.cwpmaker.utils.ExecutorServiceUtils
import com.zalnerex.cwpmaker.utils.PackCwpFile
import com.zalnerex.cwpmaker.utils.StringUtils
import com.zalnerex.cwpmaker.utils.UnZipPicsSortByName
import com.zalnerex.cwpmaker.utils.audio.CompoundFileManager
import com.zalnerex.cwpmaker.utils.audio.IMediaRecorderManager
import com.zalnerex.cwpmaker.utils.audio.MediaPlayerManager
import com.zalnerex.cwpmaker.utils.audio.MediaRecorderManager
import com.zalnerex.resourcecenter.resourcehelper.ResourceInfoDaoHelper
import com.zalnerex.resourcecenter.utils.FileUtil
import com.zalnerex.resourcecenter.utils.GsonUtil

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The presenter receives status changes and recorder and player callbacks. It also supplies the
 * canvas scale, the current PPT page index and picture loading, so it must be usable as soon as
 * the model is built.
 */
class MakerModel(private val mMakerPresenter: MakerPresenter) : IMakerModel {

    /**
     * Work directory read from the bundle key cwpArchiverRoot; every section, audio, action and
     * temp path is built by appending to it.
     */
    private var cwpRoot: String? = null
    /**
     * Set by handlerExtras before anything reads it; reading it earlier throws
     * UninitializedPropertyAccessException. When re-editing, it ends up holding the saved
     * section's type rather than COURSE.
     */
    private lateinit var courseType: String

    override fun getCourseType(): String = courseType

    override fun setCourseType(courseType: String) {
        this.courseType = courseType
    }
    /**
     * Created on first use by initMediaRecorderManager; its audioFile also feeds the player, so
     * the recorder must exist before the player.
     */
    private lateinit var mMediaRecorderManager: IMediaRecorderManager
    private lateinit var mMediaPlayerManager: MediaPlayerManager
    /**
     * Replaced wholesale by each load or create path; every file path used by the model comes from
     * the current instance.
     */
    private lateinit var sectionEntity: SectionEntity

    override fun getSectionEntity(): SectionEntity = sectionEntity
    /**
     * Holds one of BEFORE_RECORD, RECORD_ING, RECORD_PAUSE, PREVIEW_ING or PREVIEW_PAUSE; change
     * it through setCurrentStatus so the presenter is notified.
     */
    private var currentStatus = BEFORE_RECORD
    /**
     * The launch bundle is kept for the crash restart intent, the saved video map, the saved
     * broadcast and clearTempFiles. Those methods fail if handlerExtras never ran.
     */
    private lateinit var extras: Bundle
    /**
     * Holds the current pen, rubber, colour, scroll and axisUnit settings that the action
     * factories copy. The presenter is registered as its listener when the model is built.
     */
    private val recordStatusParams = RecordStatusParams().apply {
        setRecordStatusChangeListener(mMakerPresenter)
    }
    /**
     * Audio length in milliseconds, since it is formatted by millisToTime and divided by 1000 for
     * the broadcast time. It is set from the audio file on re-edit and after each compound step.
     */
    private var totalTime: Int = 0

    override fun getCurrentStatus(): Int {
        return currentStatus
    }

    /**
     * The presenter callback runs synchronously on the calling thread, after the new value is
     * stored.
     */
    override fun setCurrentStatus(value: Int) {
        currentStatus = value
        updateCurrentStatusTask.run()
    }

    override fun isPreviewPause(): Boolean {
        return currentStatus == PREVIEW_PAUSE
    }

    override fun isBeforeRecord(): Boolean {
        return currentStatus == BEFORE_RECORD
    }

    override fun isRecordPause(): Boolean {
        return currentStatus == RECORD_PAUSE
    }

    override fun isRecording(): Boolean {
        return currentStatus == RECORD_ING
    }

    /**
     * Committed actions, kept in time order by insertAction and the merge code. It is a var
     * because restoreActionsAndAudio swaps in the backed-up list object.
     */
    private var allActionList = mutableListOf<BaseAction>()

    /**
     * Actions captured while status is RECORD_ING, held apart until the recorded span is merged. A
     * copy-on-write list gives each iterator a snapshot, so it can be read while actions are
     * added.
     */
    private val tempActionList = CopyOnWriteArrayList<BaseAction>()

    // 重录是否需要恢复原先的操作
    private var backedRecordActions: MutableList<BaseAction>? = null

    /**
     * Returns the live list, not a copy, so callers see later additions and the clear done by a
     * merge.
     */
    override fun getTempActionList(): List<BaseAction> {
        return tempActionList
    }

    override fun getCoverStartTime(): Long {
        return coverStartTime
    }

    override fun setCoverStartTime(coverStartTime: Long) {
        this.coverStartTime = coverStartTime
    }

    /**
     * Start and end of the time span that the current take replaces; both are read by
     * managerAllActionList.
     */
    private var coverStartTime: Long = 0
    private var coverEndTime: Long = 0

    private var previewEndCursor: CursorInfo? = null

    override fun getPreviewEndCursor(): CursorInfo? = previewEndCursor

    override fun setPreviewEndCursor(previewEndCursor: CursorInfo?) {
        this.previewEndCursor = previewEndCursor
    }

    private var previewStartCursor: CursorInfo? = null

    override fun getPreviewStartCursor(): CursorInfo? = previewStartCursor

    /**
     * Only the first non-null assignment raises both change flags. Later calls replace the cursor
     * without touching the flags, which are then cleared only through their setters.
     */
    override fun setPreviewStartCursor(previewStartCursor: CursorInfo?) {
        if (this.previewStartCursor == null) {
            setPreviewStartCursorChange(true)
            setRecordStartCursorChanged(true)
        }
        this.previewStartCursor = previewStartCursor
    }

    /**
     * Only index 1 is read here, as the current preview position in milliseconds of course time;
     * the whole array is handed to the player and recorder when they start.
     */
    private var previewTimePoint = IntArray(2)

    override fun getPreviewTimePoint(): IntArray = previewTimePoint

    override fun setPreviewTimePoint(previewTimePoint: IntArray) {
        this.previewTimePoint = previewTimePoint
    }

    override fun getCwpRoot(): String? {
        return cwpRoot
    }

    override fun setCwpRoot(cwpRoot: String?) {
        this.cwpRoot = cwpRoot
    }

    private var isReEditMode = false

    override fun isReEditMode(): Boolean = isReEditMode

    override fun setReEditMode(isReEditMode: Boolean) {
        this.isReEditMode = isReEditMode
    }


    /**
     * Raised by the first setPreviewStartCursor call and reported by
     * checkPreviewStartCursorChanged.
     */
    private var startPreviewCursorChanged: Boolean = false

    /**
     * Stays 0 unless a saved course supplied a ScaleInfo line or a PDF config; handlerExtras
     * passes these to the presenter to compute the action scale.
     */
    private var courseCanvasWidth: Int = 0

    override fun getCourseCanvasWidth(): Int = courseCanvasWidth

    private var courseCanvasHeight: Int = 0

    override fun getCourseCanvasHeight(): Int = courseCanvasHeight

    /**
     * Replaced only when a ScaleInfo line carries a third value.
     */
    private var courseFullHeight: Int = 3968

    override fun getCourseFullHeight(): Int = courseFullHeight

    /**
     * One of the RECORD_MODE_* constants. It decides whether starting records or plays audio,
     * whether actions are kept while recording, and which clock stamps actions.
     */
    private var recordMode: Int = 0

    override fun getRecordMode(): Int = recordMode

    override fun setRecordMode(recordMode: Int) {
        this.recordMode = recordMode
    }

    /**
     * Maps each video URL to a local file. Filled by copyVideoToWorkDir and downloadVideos, and
     * exposed live through getVideoUrlPathMap.
     */
    private val videoUrlPathMap = HashMap<String, String>()

    override fun getVideoUrlPathMap(): MutableMap<String, String> = videoUrlPathMap

    private fun markReEditMode() {
        isReEditMode = true
    }

    override fun checkPreviewStartCursorChanged(): Boolean {
        return startPreviewCursorChanged
    }

    /**
     * Reads the work root, source archive path and course type from the bundle and prepares the
     * section for that type. A type matching no branch leaves sectionEntity unset, so later calls
     * that read it throw.
     */
    override fun handlerExtras(bundle: Bundle) {
        this.extras = bundle
        cwpRoot = bundle.getString("cwpArchiverRoot")
        val cwpArchiverPath = bundle.getString("cwpArchiverPath")
        courseType = bundle.getString("courseware_type", "NONE")
        when (courseType) {
            "COURSE" -> {//再次编辑
                // Re-edit order matters: the section and its paths are loaded first, then the
                // action file they name is read, then the loaded actions are scaled. The audio is
                // restored last, since it creates the managers from the section's audio path.
                markReEditMode()
                loadSectionEntityFromCWP(cwpRoot, cwpArchiverPath)
                readCourseActionsFromCWP()
                // Scale comes from the saved canvas size. When no ScaleInfo line was read, both
                // values passed are 0.
                val scale = mMakerPresenter.calculateScale(courseCanvasWidth, courseCanvasHeight)
                scaleAllActions(scale)
                restoreAudioFileInfo()
                // The saved type replaces COURSE, so later PDF or PPT checks see the real kind of
                // course.
                val type = sectionEntity.courseType
                courseType = type
            }
            "IMAGES_ZIP" -> {
                // Fresh timestamped section; the presenter then loads pictures from the archive
                // path given in the bundle.
                sectionEntity = getSectionEntity(cwpRoot)
                sectionEntity.courseType = courseType
                mMakerPresenter.addZipPictures(cwpArchiverPath)
            }
            "IMAGE" -> {
                sectionEntity = getSectionEntity(cwpRoot)
                sectionEntity.courseType = courseType
                mMakerPresenter.addBgPathToSectionPics(Config.path)
            }
            "CWP" -> {
                // Imports a section-format file: the section and its pictures come from the file,
                // while the course type stays the one from the bundle.
                loadSectionEntity(cwpRoot, cwpArchiverPath)
                sectionEntity.courseType = courseType
            }
            "NONE" -> {
                sectionEntity = getSectionEntity(cwpRoot)
                sectionEntity.courseType = courseType
            }
            "PDF" -> {
                sectionEntity = getSectionEntity(cwpRoot)
                // The fresh section is built first because initPDFMicroCourseEntity reads its
                // unzip path and directory to fill the PDF entity.
                initPDFMicroCourseEntity(Config.path)
            }
            "PPT" -> {
                initPPTMicroEntity()
            }
        }
    }

    /**
     * Starts a new PPT section. It locates index.html under the work root and stores its path
     * relative to cwpRoot, creating the PowerPointEntity if the section has none.
     */
    override fun initPPTMicroEntity() {
        sectionEntity = getSectionEntity(cwpRoot)
        sectionEntity.courseType = "PPT"
        courseType = "PPT"
        val pptIndexFile = searchPowerPointIndex()
        Log.e(TAG, "pptIndexFile:$pptIndexFile")
        var powerPointEntity = sectionEntity.powerPointEntity
        if (powerPointEntity == null) {
            powerPointEntity = PowerPointEntity()
            sectionEntity.powerPointEntity = powerPointEntity
        }
        powerPointEntity.pptIndexFile = pptIndexFile
    }

    private fun searchPowerPointIndex(): String {
        // Takes the first index.html found under cwpRoot and expects at least one. For cwpRoot /w
        // and a match at /w/deck/index.html the result is /deck/index.html.
        val pptIndexFile = FileUtils.searchFileInDir(cwpRoot, "index.html")[0]
        return pptIndexFile.path.replace(cwpRoot!!, "")
    }

    /**
     * Deletes the top-level folder holding the PPT pages. For a stored path /deck/sub/index.html,
     * the first separator is dropped, leaving deck/sub/index.html, and everything before the next
     * separator gives deck, so cwpRoot/deck is deleted. The stored path must have at least one
     * folder level, or substring throws.
     */
    override fun deletePowerPointDir() {
        if (sectionEntity.courseType != "PPT") {
            return
        }
        val pptIndexFilePath = File(sectionEntity.powerPointEntity.pptIndexFile).path.replaceFirst(File.separator, "")
        val pptIndexFileDir = pptIndexFilePath.substring(0, pptIndexFilePath.indexOf(File.separator, 0))
        val pptIndexRootDir = cwpRoot + File.separator + pptIndexFileDir
        FileUtils.deleteDir(pptIndexRootDir)
    }

    /**
     * Re-runs the index.html search, for use after the PPT files under cwpRoot have changed.
     */
    override fun updatePowerPointIndexFile() {
        if (sectionEntity.courseType != "PPT") {
            return
        }
        sectionEntity.powerPointEntity.pptIndexFile = searchPowerPointIndex()
    }

    /**
     * Wipes the whole work root before building the PDF entity. initBaseCourseEntity then
     * recreates the section's VoiceFile and VideoRecordFile folders, and the source PDF is copied
     * in under a name taken from the current time in milliseconds.
     */
    override fun initPDFMicroCourseEntity(pdfResourcePath: String) {
        FileUtils.deleteDir(cwpRoot)
        courseType = "PDF"
        sectionEntity.courseType = "PDF"
        microCourseEntity = PdfMicroCourseEntity().apply {
            isLocal = true
            pdfPath = "${System.currentTimeMillis()}.pdf"
        }
        initBaseCourseEntity(courseType, microCourseEntity)
        // The section's audio path is replaced by the PDF entity's one
        // (VoiceFile/microRecordAudio), and the recorder later takes its file name from
        // compoundFileName.
        sectionEntity.audioFile = microCourseEntity.audioFile
        // The copy must follow initBaseCourseEntity, because getPDFResourcePath builds the target
        // from the entity's directory.
        FileUtils.copyFile(pdfResourcePath, getPDFResourcePath())
    }

    /**
     * Deletes the current PDF, then copies the new one to the same path, so the entity's pdfPath
     * does not change.
     */
    override fun replacePdfFile(pdfResourceFile: String) {
        val pdfResourcePath = getPDFResourcePath()
        FileUtils.deleteFile(pdfResourcePath)
        FileUtils.copyFile(pdfResourceFile, pdfResourcePath)
    }

    /**
     * Fills the entity's paths from the current section and creates the audio and action folders.
     * As a side effect it sets compoundFileName, which must happen before initMediaRecorderManager
     * because the recorder reads the name only once.
     */
    private fun initBaseCourseEntity(courseType: String, microCourseEntity: MicroCourseEntity) {
        val absoluteRootPath = sectionEntity.cwpUnZipPath
        val sectionDir = sectionEntity.directory
        microCourseEntity.absoluteRootPath = absoluteRootPath
        microCourseEntity.courseVersionCode = Util.getVersionCode(XhBaseApplication.getXhBaseApplication())
        microCourseEntity.courseType = courseType
        microCourseEntity.name = System.currentTimeMillis().toString()
        microCourseEntity.directory = sectionDir
        val audioDir = sectionDir + File.separator + "VoiceFile"
        compoundFileName = "microRecordAudio"
        microCourseEntity.audioFile = audioDir + File.separator + compoundFileName
        val actionDir = sectionDir + File.separator + "VideoRecordFile"
        microCourseEntity.actionFile = actionDir + File.separator + "android_make"
        FileUtils.createDirs(audioDir)
        FileUtils.createDirs(actionDir)
    }

    /**
     * 根据课件放大倍数调整所有画笔的线条粗细
     *
     * @param scale
     */
    private fun scaleAllActions(scale: Float) {
        // An axisUnit of 0 leaves the current setting alone. Otherwise it is scaled and truncated,
        // for example 10 × 1.25 = 12.5 gives 12.
        val axisUnit = sectionEntity.axisUnit
        if (axisUnit != 0) {
            recordStatusParams.setAxisUnit((axisUnit * scale).toInt())
        }
        for (action in allActionList) {
            ActionScale.scale(action, scale)
        }
    }

    /**
     * Parses the saved action file one action per line. The first comma token picks the
     * MouseAction, and ActionReader builds the object from the remaining tokens; lines for which
     * it returns null are dropped. The file is deleted in finally, even after an IOException, so
     * the actions live only in allActionList until saveCourseWare writes them again.
     */
    private fun readCourseActionsFromCWP() {
        val mActionReader = ActionReader(sectionEntity as BaseSectionEntity)
        val actionFile = sectionEntity.actionFile
        var br: BufferedReader? = null
        try {
            br = BufferedReader(FileReader(File(actionFile)))
            var readLine: String? = br.readLine()
            while (readLine != null) {
                // Trimming every char up to space removes spaces, tabs and other control
                // characters at both ends.
                readLine = readLine.trim { it <= ' ' }

                if (readLine.isEmpty()) {//跳过空行
                    readLine = br.readLine()
                    continue
                }
                val tokenizer = ActionReader.ActionStringTokenizer(readLine, ",")
                if (tokenizer.hasMoreElements()) {
                    val strActionType = tokenizer.nextToken()
                    val action = MouseAction.toEnum(strActionType)
                    val instance = mActionReader.switchReadAction(tokenizer, action)
                    if (instance != null) {
                        allActionList.add(instance)
                    }
                }
                readLine = br.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            CloseUtils.closeIOQuietly(br)
            FileUtils.deleteFile(actionFile)
        }
    }

    /**
     * 修复录制起点之前最后一个未收笔的笔迹,返回补充的动作,没有则返回null
     *
     * @return
     */
    override fun repairBeforeMissingAction(): BaseAction? {
        return repairBeforeMissingAction(coverStartTime)
    }

    /**
     * Only the last action at or before the given time is inspected. It is repaired when it is a
     * pen action; otherwise null is returned. Example: down@100, move@200, up@300 with time 250
     * finds move@200, so an up at 200 is queued in tempActionList.
     */
    private fun repairBeforeMissingAction(coverStartTime: Long): BaseAction? {
        for (i in allActionList.indices.reversed()) {
            val action = allActionList[i]
            if (action.time <= coverStartTime) {
                return if (action is BasePenAction) {
                    repairAction(action)
                } else {
                    null
                }
            }
        }
        return null
    }

    /**
     * Returns the index of the first action later than time, so equal times keep their earlier
     * entries first. For times [10, 20, 20, 30] and time 20 the result is 3. -1 means nothing is
     * later, and callers append.
     */
    private fun findInsertIndexByTime(time: Long): Int {
        var i = 0
        val size = allActionList.size
        while (i < size) {
            if (allActionList[i].time > time) {
                return i
            }
            i++
        }
        return -1
    }


    /**
     * 该段时间内没有如mouseup,pdfPenUp这种收笔事件，找到没有收笔的笔
     *
     * @return 补充的收笔动作,没有则返回null
     */
    private fun repairAction(lastBasePenAction: BasePenAction): BaseAction? {
        val action = lastBasePenAction.action
        var complementAction: BaseAction? = null
        when (action) {
            MouseAction.LBUTTONDOWN, MouseAction.PDF_PEN_DOWN -> allActionList.remove(lastBasePenAction)
            MouseAction.MOUSEMOVE -> {
                // A MOUSEMOVE action is cast to PowerPointPenAction; any other pen subclass
                // carrying that action would throw ClassCastException.
                complementAction = obtainAction(lastBasePenAction as PowerPointPenAction, MouseAction.LBUTTONUP, lastBasePenAction.time)
                tempActionList.add(complementAction)
            }
            MouseAction.PDF_PEN_MOVE -> {
                complementAction =
                        obtainPDFPenAction(lastBasePenAction as PDFPenAction, MouseAction.PDF_PEN_UP, lastBasePenAction.time)
                tempActionList.add(complementAction)
            }
            else -> {
            }
        }
        return complementAction
    }


    /**
     * Creates the managers once and starts the take at the current preview position.
     * RECORD_MODE_ACTION plays the existing audio so actions can be re-recorded over it; every
     * other mode records new audio.
     */
    override fun startAudioRecord() {
        initMediaRecorderManager()
        initMediaPlayerManager()
        coverStartTime = previewTimePoint[1].toLong()
        when (recordMode) {
            RECORD_MODE_ACTION -> {
                mMediaPlayerManager.initPlayer()
                mMediaPlayerManager.startPlayer(previewTimePoint)
            }
            RECORD_MODE_AUDIO_ACTION -> mMediaRecorderManager.startRecord(previewTimePoint)
            else -> mMediaRecorderManager.startRecord(previewTimePoint)
        }
    }

    /**
     * Set by whichever section or entity builder ran last. The recorder reads it only when it is
     * created, so later changes do not affect an existing recorder.
     */
    private var compoundFileName: String? = null
    /**
     * Does nothing once created. The recorder writes into the section's audio folder under
     * compoundFileName and reports to the presenter.
     */
    private fun initMediaRecorderManager() {
        if (::mMediaRecorderManager.isInitialized) {
            return
        }
        val audioDir = sectionEntity.audioDir + File.separator
        mMediaRecorderManager = MediaRecorderManager(audioDir, compoundFileName).apply {
            setRecordCallBack(mMakerPresenter)
        }
    }

    /**
     * Reads the recorder's audioFile, so initMediaRecorderManager must run first. The observer is
     * attached at once because setMediaPlayerObserver now finds the player.
     */
    private fun initMediaPlayerManager() {
        if (::mMediaPlayerManager.isInitialized) {
            return
        }
        val audioDataFile = mMediaRecorderManager.audioFile
        mMediaPlayerManager = MediaPlayerManager(audioDataFile)
        setMediaPlayerObserver(mMakerPresenter)
    }


    /**
     * Only acts while RECORD_ING. Each mode sets coverEndTime after stopping and, except for
     * audio-only, merges the take into allActionList. The status always becomes RECORD_PAUSE, even
     * for a recordMode that matches no branch.
     */
    override fun stopAudioRecord() {
        if (currentStatus != RECORD_ING) {
            return
        }
        when (recordMode) {
            RECORD_MODE_AUDIO_ACTION -> {
                // The cover variant passes 0 to stopRecord and the insert variant passes 1. The
                // end time is read after the recorder has stopped.
                stopRecordManagerAndCover()
                coverEndTime = getCurrentRecordTime().toLong()
                managerAllActionList()
            }
            // No merge here: in this mode insertAction never adds to tempActionList while
            // recording, so existing actions stay untouched.
            RECORD_MODE_AUDIO -> {
                stopRecordManagerAndCover()
                coverEndTime = getCurrentRecordTime().toLong()
            }
            RECORD_MODE_ACTION -> {//播放动画结束,暂停即可
                mMediaPlayerManager.pausePlayer()
                coverEndTime = previewTimePoint[1].toLong()
                managerAllActionList()
            }
            RECORD_MODE_AUDIO_ACTION_INSERT -> {
                stopRecordManagerAndInsert()
                coverEndTime = getCurrentRecordTime().toLong()
                // Later actions are shifted before the merge. With coverStartTime 5000 and
                // coverEndTime 8000, an old action at 6000 moves to 9000, outside the span 5000 to
                // 8000, so the merge removes nothing and only inserts the take.
                updateActionTimeAfterInsertAudio()
                managerAllActionList()
            }
        }
        setCurrentStatus(RECORD_PAUSE)
    }

    /**
     * Returns the same list object, not a copy, so changes made through it change allActionList.
     */
    private val oldActionList: List<BaseAction>
        get() {
            return allActionList
        }

    /**
     * Actions exactly at coverStartTime stay put; only strictly later ones move by coverEndTime −
     * coverStartTime.
     */
    private fun updateActionTimeAfterInsertAudio() {
        val addTime = (coverEndTime - coverStartTime).toInt()

        for (action in oldActionList) {
            if (action.time <= coverStartTime) {
                continue
            }
            action.time = action.time + addTime
        }
    }


    private fun stopRecordManagerAndCover() {
        if (::mMediaRecorderManager.isInitialized) {
            mMediaRecorderManager.stopRecord(0)
        }
    }


    private fun stopRecordManagerAndInsert() {
        if (::mMediaRecorderManager.isInitialized) {
            mMediaRecorderManager.stopRecord(1)
        }
    }

    /**
     * 是否未进行任何动作和录音
     *
     * @return
     */
    override fun courseIsEmpty(): Boolean {
        // True only when there is no audio length and the current record time is not positive; in
        // RECORD_MODE_ACTION that time is the preview position.
        return getAudioTotalTime() <= 0 && getCurrentRecordTime() <= 0
    }

    /**
     * 从CWP文件加载SectionEntity
     */
    private fun loadSectionEntity(cwpRoot: String?, cwpFilenamePath: String?) {
        // An empty path returns at once, leaving sectionEntity and tcwePath as they were.
        if (TextUtils.isEmpty(cwpFilenamePath)) {
            return
        }
        var br: BufferedReader? = null
        try {
            val file = File(cwpFilenamePath)
            // The file is read as GBK text. Lines are matched by prefix, and each prefix length is
            // the count cut by substring: NewLayer plus space is 9, StandardPicture plus space is
            // 16, ObjectName plus space is 11.
            br = BufferedReader(InputStreamReader(FileInputStream(file), "gbk"))
            var line: String? = br.readLine()
            while (line != null) {
                line = line.trim { it <= ' ' }//除去两端空格或tab
                if (line.startsWith("NewLayer ")) {    //section 行
                    val sectionArgs = line.substring(9).split(",").toTypedArray()
                    // The action file name gains -android_make before the section is built, and
                    // that file is then emptied. Picture lines must follow the NewLayer line,
                    // because they read sectionEntity.
                    sectionArgs[4] = sectionArgs[4] + "-android_make"
                    val sectionEntity = getSectionEntity(cwpRoot, sectionArgs)
                    clearActionRecordContent(sectionEntity)
                    this.sectionEntity = sectionEntity
                } else if (line.startsWith("StandardPicture ")) {//标准图片entity
                    val standardPictureEntity = getStandardPictureEntity(line)
                    sectionEntity.addStandardPicture(standardPictureEntity)
                } else if (line.startsWith("ObjectName ")) {
                    var strPicPath = line.substring(11)
                    // Only pictures whose path contains this section's folder name are kept. The
                    // -ObjectPic marker is removed and each backslash becomes /, so a\b\c.png
                    // becomes a/b/c.png.
                    if (strPicPath.contains(sectionEntity.sectionDirName)) {
                        strPicPath = strPicPath.replace("-ObjectPic", "")
                        strPicPath = strPicPath.replace("\\\\".toRegex(), "/")//file.separator
                        val pictureEntity = PictureEntity(strPicPath, cwpRoot)
                        pictureEntity.initEntity()
                        sectionEntity.addPicture(pictureEntity)
                    }
                }
                line = br.readLine()
            }
        } catch (e: IOException) {
            // An IOException is only logged, so whatever was parsed before it is kept.
            Log.d(TAG, e.localizedMessage)
        } finally {
            CloseableMaster.close(br)
        }

        sectionEntity.tcwePath = cwpFilenamePath
    }

    /**
     * 从已编辑的课件加载section entity
     */
    private fun loadSectionEntityFromCWP(cwpRoot: String?, cwpFilenamePath: String?) {
        // With no path, a saved crash directory is passed as null to saveCrashDir, and
        // sectionEntity stays unset.
        if (TextUtils.isEmpty(cwpFilenamePath)) {
            if (CwpCrashUtils.isHasCrashed()) {
                CwpCrashUtils.saveCrashDir(null)
            }
            return
        }
        var br: BufferedReader? = null
        try {
            val file = File(cwpFilenamePath)
            br = BufferedReader(InputStreamReader(FileInputStream(file), "gbk"))
            var line: String? = br.readLine()
            // A first line of exactly JSON, as written by preparePackage for PDF courses, marks a
            // JSON config; any other first line is handled by the line loop.
            if (line == "JSON") {
                initPDFCourseFromCWP(cwpRoot, br)
            } else {
                while (line != null) {
                    line = line.trim { it <= ' ' }//除去两端空格或tab
                    if (line.startsWith("NewLayer ")) {    //section 行
                        val sectionArgs = line.substring(9).split(",").toTypedArray()
                        val folderName = sectionArgs[3]
                        // Strips the -android_make suffix so getSectionEntity does not double it.
                        // abc-android_make becomes abc, giving the audio file
                        // abc-android_make.amr.
                        sectionArgs[3] = folderName.replace("-android_make", "")
                        sectionEntity = getSectionEntity(cwpRoot, sectionArgs)
                    } else if (line.startsWith("StandardPicture ")) {//标准图片entity
                        val standardPictureEntity = getStandardPictureEntity(line)
                        sectionEntity.addStandardPicture(standardPictureEntity)
                    } else if (line.startsWith("ObjectName ")) {
                        var picPath = line.substring(11)
                        if (picPath.contains(sectionEntity.sectionDirName)) {
                            picPath = picPath.replace("-ObjectPic", "")
                            picPath = picPath.replace("\\\\".toRegex(), "/")//file.separator
                            sectionEntity.addPicture(PictureEntity(picPath, cwpRoot).apply { initEntity() })
                        }
                    } else if (line.startsWith("PowerPointInfo ")) {
                        val json = line.substring(15)
                        sectionEntity.powerPointEntity = Gson().fromJson(json, PowerPointEntity::class.java)
                    } else if (line.startsWith("ScaleInfo ")) {
                        // Spaces are removed before splitting, so ScaleInfo 1280, 720, 3000 gives
                        // width 1280, height 720 and full height 3000; the third value is
                        // optional.
                        val scaleInfo = line.replace("ScaleInfo ", "").replace(" ".toRegex(), "").split(",").toTypedArray()
                        val widthStr = scaleInfo[0]
                        val widthHeight = scaleInfo[1]
                        courseCanvasWidth = widthStr.toInt()
                        courseCanvasHeight = widthHeight.toInt()
                        if (scaleInfo.size > 2) {
                            courseFullHeight = scaleInfo[2].toInt()
                        }

                    } else if (line.startsWith("HandWritingInfo ")) {
                        // Only the first value is used, as the section's axisUnit, which
                        // scaleAllActions later multiplies.
                        val handWritingInfo = line.replace("HandWritingInfo ", "").replace(" ".toRegex(), "").split(",").toTypedArray()
                        val axisUnit = handWritingInfo[0]
                        sectionEntity.axisUnit = axisUnit.toInt()
                    }
                    line = br.readLine()
                }//end while
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            CloseableMaster.close(br)
        }

        sectionEntity.tcwePath = cwpFilenamePath
    }

    /**
     * Reads the JSON entity from the second line and rebuilds a section around it. The stored
     * directory is relative to cwpRoot, and the audio and action paths are relative to that
     * directory. They are joined by plain concatenation, so each must begin with a separator: /w +
     * /123 + /VoiceFile/microRecordAudio gives /w/123/VoiceFile/microRecordAudio.
     */
    private fun initPDFCourseFromCWP(cwpRoot: String?, br: BufferedReader) {
        microCourseEntity = GsonUtil.fromJson(PdfMicroCourseEntity::class.java, br.readLine())

        courseCanvasWidth = microCourseEntity.courseCanvasWidth
        courseCanvasHeight = microCourseEntity.courseCanvasHeight
        sectionEntity = SectionEntity()
        sectionEntity.axisUnit = microCourseEntity.axisUnit
        sectionEntity.cwpUnZipPath = cwpRoot
        sectionEntity.courseType = "PDF"
        sectionEntity.totalTime = microCourseEntity.totalTime
        microCourseEntity.absoluteRootPath = cwpRoot
        val sectionRelativePath = microCourseEntity.directory
        val sectionAbsoluteDir = cwpRoot + sectionRelativePath
        microCourseEntity.directory = sectionAbsoluteDir
        sectionEntity.directory = sectionAbsoluteDir
        val sectionDirName = File(sectionAbsoluteDir).name
        sectionEntity.sectionDirName = sectionDirName
        val audioDir = sectionAbsoluteDir + File.separator + "VoiceFile"
        sectionEntity.audioDir = audioDir
        val audioAbsouteRelativePath = sectionAbsoluteDir + microCourseEntity.audioFile
        sectionEntity.audioFile = audioAbsouteRelativePath
        // The recorder will reuse the saved audio name, so new takes write into the same file.
        compoundFileName = File(audioAbsouteRelativePath).name

        val actionFileRealativePath = sectionAbsoluteDir + microCourseEntity.actionFile
        microCourseEntity.actionFile = actionFileRealativePath
        sectionEntity.actionFile = actionFileRealativePath
    }

    /**
     * A saved audio file with an odd number of frames loses its last frame. With frame length F
     * and a duration of 7F, the range 6F to 7F is deleted. The managers are then built from the
     * section's paths, and the format and total time are read from the file.
     */
    private fun restoreAudioFileInfo() {
        val audioFile = File(sectionEntity.audioFile)
        val audioDuration = CompoundFileManager.getInstance().getDuration(audioFile)
        //音频为奇数帧时删除最后一帧
        if (audioDuration / AMRConstant.FRAME_DURATION % 2 != 0L) {
            Log.e(TAG, "非偶数帧音频，删除最后一帧")
            CompoundFileManager.getInstance().deleteAudio(audioFile, audioDuration - AMRConstant.FRAME_DURATION, audioDuration)
        }
        // The audio is kept under a _bak name while both managers are built, then renamed back, so
        // the managers are constructed while no file exists at the audio path.
        val tempFile = File(audioFile.path + "_bak")
        FileUtils.rename(audioFile, tempFile.name)
        initMediaRecorderManager()
        initMediaPlayerManager()
        FileUtils.rename(tempFile, audioFile.name)
        changeMediaRecordConfig(audioFile)
    }

    /**
     * 根据音频文件更新录音格式和总时长
     *
     * @param file
     */
    private fun changeMediaRecordConfig(file: File) {
        // The recorder takes its format from the file header, so new takes can be joined to the
        // old audio; totalTime becomes the file's duration.
        mMediaRecorderManager.setFormat(AMRConstant.readHeader(file))
        this.totalTime = CompoundFileManager.getInstance().getDuration(file).toInt()
    }


    /**
     * One decoder is used for the model's lifetime: each decode call replaces its callback, and
     * onDestroy stops it.
     */
    private val amrWaveDecoder = AmrWaveDecoder()

    override fun decodeWaveDataFromAmr(waveDecodeCallBack: AmrWaveDecoder.AmrWaveDecodeCallBack) {
        amrWaveDecoder.setAmrWaveDecodeCallBack(waveDecodeCallBack)
        amrWaveDecoder.decodeAmr(sectionEntity.audioFile)
    }

    /**
     * Takes an undo point before a re-record. Each action, committed and temporary, is cloned, so
     * later edits to the live objects leave the backup unchanged. The audio is copied to
     * VoiceFile/TEMP.amr after any old copy is deleted.
     */
    override fun backupActionsAndAudio() {
        Log.d(TAG, "backupActionsAndAudio")
        backedRecordActions = ArrayList()
        for (action in getAllRecordActions()) {
            backedRecordActions?.add(action.clone() as BaseAction)
        }
        val tempAudioPath = backupAudioPath
        FileUtils.deleteFile(tempAudioPath)//先删除,再复制
        FileUtils.copyFile(sectionEntity.audioFile, tempAudioPath)
    }

    /**
     * Does nothing without a backup. Otherwise the temporary actions are dropped, the backed list
     * becomes allActionList, and the audio file is overwritten from TEMP.amr. The backup is then
     * cleared, so a second call does nothing; totalTime is not recalculated here.
     */
    override fun restoreActionsAndAudio() {
        Log.d(TAG, "restoreActionsAndAudio")
        val backedActions = backedRecordActions
        if (backedActions != null) {
            tempActionList.clear()
            allActionList = backedActions
            FileUtils.deleteFile(sectionEntity.audioFile)
            FileUtils.copyFile(backupAudioPath, sectionEntity.audioFile)
            clearBackedActionsAndAudio()
        }
    }

    private fun clearBackedActionsAndAudio() {
        backedRecordActions = null
        FileUtils.deleteFile(backupAudioPath)
    }

    private val backupAudioPath: String
        get() {
            val audioFile = sectionEntity.audioDir + File.separator + "TEMP.amr"
            return audioFile
        }

    /**
     * For a line like StandardPicture pic1,x,[a\b.png], the name is the first comma field, pic1.
     * The path is the text between the first [ and the first ], with backslashes turned to /,
     * giving a/b.png. It is resolved against the section's unzip path.
     */
    private fun getStandardPictureEntity(strPicPath: String): StandardPictureEntity {
        val picArgs = strPicPath.substring(16).split(",").toTypedArray()
        val name = picArgs[0]
        var strPicPath = strPicPath.substring(16)
        strPicPath = strPicPath.replace("\\\\".toRegex(), "/")
        val standardPicPath = strPicPath.substring(strPicPath.indexOf("[", 0) + 1, strPicPath.indexOf("]", 0))
        val standardPictureEntity = StandardPictureEntity(standardPicPath, sectionEntity.cwpUnZipPath)
        standardPictureEntity.name = name
        return standardPictureEntity
    }

    /**
     * Builds a section from the NewLayer fields. Field 0 is split on | and its second part is the
     * name; field 3 is the audio base name, 4 the action file name, 7 the section folder, and 8,
     * 11 and 12 are optional extras. Only the section and VoiceFile folders are created.
     */
    private fun getSectionEntity(cwpRoot: String?, sectionArgs: Array<String>): SectionEntity {
        val sectionEntity = SectionEntity()
        sectionEntity.cwpUnZipPath = (cwpRoot)
        Log.d(TAG, "sectionEntity.setDirRoot(cwpRoot)=" + cwpRoot)
        val tempStrs = sectionArgs[0].split("|").toTypedArray()
        // Sequence is fixed at 1 and newLayerName is random on every load, so neither is taken
        // from the file.
        sectionEntity.sequence = 1
        sectionEntity.name = (tempStrs[1])

        val newLayerName = DateUtils.randomFileName("", "-")
        sectionEntity.newLayerName = (newLayerName)

        val sectionDirName = sectionArgs[7]
        sectionEntity.sectionDirName = (sectionDirName)
        val sectionDir = cwpRoot + File.separator + sectionDirName
        sectionEntity.directory = (sectionDir)

        val audioDir = sectionDir + File.separator + "VoiceFile"
        sectionEntity.audioDir = (audioDir)

        compoundFileName = sectionArgs[3] + "-android_make.amr"
        sectionEntity.audioFile = (audioDir + File.separator + compoundFileName)

        val totalTimeFormat = if (sectionArgs.size >= 9) sectionArgs[8] else ""

        sectionEntity.totalTimeFormat = totalTimeFormat

        if (sectionArgs.size > 11) {
            val courseType = sectionArgs[11]
            sectionEntity.courseType = courseType
        }

        if (sectionArgs.size > 12) {
            // A non-numeric version field throws NumberFormatException, which the callers'
            // IOException handlers do not catch.
            val versionCode = Integer.parseInt(sectionArgs[12])
            sectionEntity.courseVersionCode = versionCode
        }

        val actionDir = sectionDir + File.separator + "VideoRecordFile"
        sectionEntity.actionFile = (actionDir + File.separator + sectionArgs[4])

        FileUtils.createDirs(sectionDir)
        FileUtils.createDirs(audioDir)
        return sectionEntity
    }

    /**
     * Builds a new empty section in a folder named by the current timestamp, sets compoundFileName
     * to match, creates the section and audio folders and empties the action file.
     */
    private fun getSectionEntity(cwpRoot: String?): SectionEntity {
        val sectionEntity = SectionEntity()
        sectionEntity.cwpUnZipPath = cwpRoot
        val sectionDirName = DateUtils.getTimesTamp().toString()
        sectionEntity.sectionDirName = sectionDirName
        val sectionDir = cwpRoot + File.separator + sectionDirName
        sectionEntity.directory = sectionDir
        val audioDir = sectionDir + File.separator + "VoiceFile"
        sectionEntity.audioDir = audioDir

        compoundFileName = sectionDirName + "-android_make.amr"
        sectionEntity.audioFile = audioDir + File.separator + compoundFileName

        val actionDir = sectionDir + File.separator + "VideoRecordFile"
        sectionEntity.actionFile = actionDir + File.separator + "android_make"
        FileUtils.createDirs(sectionDir)
        FileUtils.createDirs(audioDir)
        clearActionRecordContent(sectionEntity)
        return sectionEntity
    }

    /**
     * 清空/覆盖旧缓存的动作记录
     *
     * @param sectionEntity entity
     */
    private fun clearActionRecordContent(sectionEntity: SectionEntity) {
        val actionFile = sectionEntity.actionFile
        CwpRecordActionHelper.appendContent(actionFile, "", true)
    }

    /**
     * Returns one pair per section picture, in list order. A graphic file is preferred over
     * embedded base64 data. The bitmap is null when neither exists or decoding fails, and the left
     * and top positions are truncated to ints.
     */
    override fun getCwpBgPictures(): Array<Pair<Bitmap?, IntArray>> {
        val pictures = sectionEntity.pictures
        val pairs = ArrayList<Pair<Bitmap?, IntArray>>()
        val cwpUnZipPath = sectionEntity.cwpUnZipPath
        for (entity in pictures) {
            var bitmap: Bitmap? = null
            if (entity.hasGraphic()) {
                bitmap = ImageUtils.getLocalBitmap(cwpUnZipPath + File.separator + entity.graphic)
            } else if (entity.hasImage()) {
                try {
                    val bitmapArray = Base64.decode(entity.image)
                    bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            pairs.add(Pair(bitmap, intArrayOf(entity.left.toInt(), entity.top.toInt())))
        }
        return pairs.toTypedArray()
    }

    /**
     * Does nothing until the player exists; each call attaches a new PlayerObserver.
     */
    override fun setMediaPlayerObserver(makerPresenter: MakerPresenter) {
        if (::mMediaPlayerManager.isInitialized) {
            mMediaPlayerManager.setMediaPlayerObserver(PlayerObserver(makerPresenter, this))
        }
    }


    /**
     * Called with the audio length after joining recordings; updates both the millisecond total
     * and the section's formatted time.
     */
    override fun onCompoundFileFinished(compoundDuration: Long) {
        Log.e(TAG, "totalTime:$compoundDuration")
        this.totalTime = compoundDuration.toInt()
        val format = DateUtils.millisToTime(totalTime)
        sectionEntity.totalTimeFormat = format
    }

    override fun getStandardPictureList(): List<StandardPictureEntity> {
        return sectionEntity.standardPictures
    }

    override fun getRecordParams(): RecordStatusParams {
        return recordStatusParams
    }


    /**
     * Builds a PPT pen sample from the current pen settings, scroll offsets and the presenter's
     * current page. It is stamped by actionTime and routed by insertAction, so while recording in
     * audio-only mode it is returned but not stored.
     */
    override fun obtainAction(axisX: Float, axisY: Float, mouseAction: MouseAction, pressure: Float): PowerPointPenAction {
        val currentRecordTime = actionTime
        val scrollX = recordStatusParams.blackBoardScrollX
        val scrollY = recordStatusParams.blackBoardScrollY
        val strColor = recordStatusParams.penStringColor
        return PowerPointPenAction().apply {
            penSize = recordStatusParams.penStrokeSize
            action = mouseAction
            status = recordStatusParams.currentActionType
            this@apply.axisX = axisX
            this@apply.axisY = axisY
            this@apply.scrollX = scrollX
            pptIndex = currentPowerPointIndex
            this@apply.scrollY = scrollY
            rubberSize = recordStatusParams.rubberSize
            penColor = ColorUtil.toColor(strColor)
            time = currentRecordTime
            this@apply.pressure = pressure
        }.also {
            insertAction(it)
        }
    }

    private val currentPowerPointIndex: Int
        get() = mMakerPresenter.getCurrentPptIndex()

    /**
     * While recording, actions go to tempActionList unless the mode is audio-only. In any other
     * status they collect in recentActionList: pen down and move stay buffered, and the next other
     * action flushes the whole buffer to allActionList at its own time position. Example: times
     * [100, 500] plus down@200, move@210, up@220 gives [100, 200, 210, 220, 500].
     */
    private fun insertAction(action: BaseAction) {
        if (equalsStatus(RECORD_ING)) {//录制中先存入临时列表
            if (recordMode != RECORD_MODE_AUDIO) {
                tempActionList.add(action)
            }
        } else {
            val actionKind = action.action
            recentActionList.add(action)
            if (actionKind in listOf(MouseAction.LBUTTONDOWN, MouseAction.MOUSEMOVE, MouseAction.PDF_PEN_DOWN, MouseAction.PDF_PEN_MOVE)) {
                return
            }
            val idx = findInsertIndexByTime(action.time)
            Log.d(TAG, "insertIndex:$idx mouseAction:$actionKind recentActionList:${recentActionList.size}")
            if (idx == -1) {
                allActionList.addAll(recentActionList)
            } else {
                allActionList.addAll(idx, recentActionList)
            }
            recentActionList.clear()
        }
    }

    /**
     * Holds an unfinished stroke outside recording until an up or any other action flushes it.
     */
    private val recentActionList = mutableListOf<BaseAction>()

    /**
     * Action types 2, 3 and 4 map to area clear, copy and move. Any other type returns null and
     * nothing is stored.
     */
    override fun obtainAreaAction(rectF: RectF, actionType: Int, offsetX: Float, offsetY: Float): PowerPointAreaAction? {
        val mouseAction = when (actionType) {
            2 -> MouseAction.AREA_CLEAR
            3 -> MouseAction.AREA_COPY
            4 -> MouseAction.AREA_MOVE
            else -> {
                return null
            }
        }
        val actionTime = actionTime
        val scrollX = recordStatusParams.blackBoardScrollX
        val scrollY = recordStatusParams.blackBoardScrollY
        return PowerPointAreaAction().apply {
            hasDrew = true
            action = mouseAction
            time = actionTime
            this@apply.scrollX = scrollX
            this@apply.scrollY = scrollY
            pptIndex = currentPowerPointIndex
            this@apply.rectF = rectF
            this@apply.actionType = actionType
            this@apply.offsetX = offsetX
            this@apply.offsetY = offsetY
        }.also {
            insertAction(it)
        }
    }

    override fun obtainPdfAreaAction(rectF: RectF, actionType: Int, offsetX: Float, offsetY: Float): PDFAreaAction {
        val actionTime = actionTime
        // The action is stored from inside apply, after its fields are set, so the stored and
        // returned objects are the same.
        return PDFAreaAction().apply {
            when (actionType) {
                2 -> {
                    action = MouseAction.PDF_AREA_CLEAR
                }
                3 -> {
                    action = MouseAction.PDF_AREA_COPY
                }
                4 -> {
                    action = MouseAction.PDF_AREA_MOVE
                }
            }
            time = actionTime
            this.rectF = rectF
            this.actionType = actionType
            this.offsetX = offsetX
            this.offsetY = offsetY
            hasDrew = true
            insertAction(this)
        }
    }

    /**
     * The shape's right and bottom are stored in axisX and axisY, and its stroke data as the
     * geometricPoints string.
     */
    override fun obtainGeometryViewAction(stokes: String, right: Float, bottom: Float): PowerPointPenAction {
        val actionTime = actionTime
        val scrollX = recordStatusParams.blackBoardScrollX
        val scrollY = recordStatusParams.blackBoardScrollY
        val strColor = recordStatusParams.penStringColor
        return PowerPointPenAction().apply {
            penSize = recordStatusParams.penStrokeSize
            action = MouseAction.WM_GEOMETRIC_VIEW
            status = recordStatusParams.currentActionType
            axisX = right
            axisY = bottom
            pptIndex = currentPowerPointIndex
            this@apply.scrollX = scrollX
            this@apply.scrollY = scrollY
            rubberSize = recordStatusParams.rubberSize
            penColor = ColorUtil.toColor(strColor)
            time = actionTime
            geometricPoints = stokes
        }.also {
            insertAction(it)
        }
    }

    /**
     * While recording in an audio mode, actions are stamped with the recorder clock. In
     * RECORD_MODE_ACTION, and in every other status, they use the preview position
     * previewTimePoint[1].
     */
    private val actionTime: Long
        get() {
            return if (isRecording() && recordMode != RECORD_MODE_ACTION) {
                getCurrentRecordTime().toLong()
            } else {
                previewTimePoint[1].toLong()
            }
        }

    /**
     * Unlike the PPT version, it carries no scroll offsets or page index and copies penColor
     * directly instead of converting a colour string.
     */
    override fun obtainPDFGeometryViewAction(stokes: String, right: Float, bottom: Float): BaseGeometricViewAction {
        val actionTime = actionTime
        val penSize = recordStatusParams.penStrokeSize
        val penColor = recordStatusParams.penColor
        return PDFGeometricViewAction().apply {
            this.penSize = penSize
            action = MouseAction.PDF_GEOMETRIC_VIEW
            status = recordStatusParams.currentActionType
            this.axisX = right
            this.axisY = bottom
            this.penColor = penColor
            time = actionTime
            geoStroke = stokes
        }.also {
            insertAction(it)
        }
    }

    /**
     * Before recording starts, the static insert action is used; in any later status the timed
     * insert is used.
     */
    override fun obtainImageInsertAction(left: Float, top: Float, right: Float, bottom: Float, imageName: String): PowerPointPenAction {
        return if (getCurrentStatus() == BEFORE_RECORD) {
            obtainImageInsertAction(MouseAction.WM_INSERT_STANDARDPICTURES_STATIC, left, top, right, bottom, imageName)
        } else {
            obtainImageInsertAction(MouseAction.WM_INSERT_STANDARDPICTURES, left, top, right, bottom, imageName)

        }
    }

    /**
     * hasDrew is set after insertAction, on the same object that was stored.
     */
    override fun obtainImageDeleteAction(mouseAction: MouseAction, imageName: String) {
        val scrollX = recordStatusParams.blackBoardScrollX
        val scrollY = recordStatusParams.blackBoardScrollY
        PowerPointPenAction().apply {
            penSize = recordStatusParams.penStrokeSize
            rubberSize = recordStatusParams.rubberSize
            pptIndex = currentPowerPointIndex
            time = actionTime
            action = mouseAction
            this.scrollX = scrollX
            this.scrollY = scrollY
            setPicPath(sectionEntity.directory, imageName)
        }.also {
            insertAction(it)
            it.hasDrew = true
        }
    }

    /**
     * Width and height come from the corners, so left 10 and right 110 give picWidth 100. The
     * image is resolved against the section folder.
     */
    override fun obtainImageInsertAction(
        mouseAction: MouseAction,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        imageName: String
    ): PowerPointPenAction {
        val scrollX = recordStatusParams.blackBoardScrollX
        val scrollY = recordStatusParams.blackBoardScrollY
        val actionTime = actionTime
        return PowerPointPenAction().apply {
            penSize = recordStatusParams.penStrokeSize
            rubberSize = recordStatusParams.rubberSize
            time = actionTime
            action = mouseAction
            picLeft = left
            picTop = top
            picHeight = bottom - top
            pptIndex = currentPowerPointIndex
            picWidth = right - left
            this.scrollX = scrollX
            this.scrollY = scrollY
            this.setPicPath(sectionEntity.directory, imageName)
        }.also {
            insertAction(it)
        }
    }

    /**
     * PDF image actions point into the section's StandardPicture folder.
     */
    override fun obtainPdfImageDeleteAction(mouseAction: MouseAction, imageName: String) {
        PdfPicDelAction().apply {
            time = actionTime
            action = mouseAction
            setPicPath(sectionEntity.directory + File.separator + "StandardPicture" + File.separator + imageName)
        }.also {
            insertAction(it)
            it.hasDrew = true
        }
    }

    override fun obtainPdfImageInsertAction(
        mouseAction: MouseAction,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        imageName: String
    ): PdfPicInsertAction {
        return PdfPicInsertAction().apply {
            time = actionTime
            action = mouseAction
            picLeft = left
            picTop = top
            picHeight = bottom - top
            picWidth = right - left
            setPicPath(sectionEntity.directory + File.separator + "StandardPicture" + File.separator + imageName)
        }.also {
            insertAction(it)
        }
    }

    /**
     * The clear, revoke and recovery factories below differ only in the MouseAction they set and
     * whether a PPT page index is attached.
     */
    override fun obtainPDFClearCanvasAction(): PDFClearCanvasAction {
        val actionTime = actionTime
        return PDFClearCanvasAction().apply {
            action = MouseAction.PDF_CLEAR_CANVAS
            time = actionTime
        }.also {
            insertAction(it)
        }
    }

    override fun obtainClearCanvasAction(): PowerPointClearCanvasAction {
        val actionTime = actionTime
        return PowerPointClearCanvasAction().apply {
            action = MouseAction.CLEAR_CANVAS
            time = actionTime
            pptIndex = currentPowerPointIndex
        }.also {
            insertAction(it)
        }
    }

    override fun obtainRevokeAction(): PowerPointRevokeAction {
        val actionTime = actionTime
        return PowerPointRevokeAction().apply {
            action = MouseAction.HANDWRITING_REVOKE
            time = actionTime
            pptIndex = currentPowerPointIndex
        }.also {
            insertAction(it)
        }
    }

    override fun obtainRecoveryAction(): PowerPointRecoveryAction {
        val actionTime = actionTime
        return PowerPointRecoveryAction().apply {
            action = MouseAction.HANDWRITING_RECOVERY
            time = actionTime
            pptIndex = currentPowerPointIndex
        }.also {
            insertAction(it)
        }
    }

    override fun obtainPdfRevokeAction(): PDFRevokeAction {
        val actionTime = actionTime
        return PDFRevokeAction().apply {
            action = MouseAction.PDF_REVOKE
            time = actionTime
        }.also {
            insertAction(it)
        }
    }

    override fun obtainPdfRecoveryAction(): PDFRecoveryAction {
        val actionTime = actionTime
        return PDFRecoveryAction().apply {
            action = MouseAction.PDF_RECOVERY
            time = actionTime
        }.also {
            insertAction(it)
        }
    }

    /**
     * 根据课件的路径读取所有的图片，根据名称按从小到大顺序排序
     * 返回Pair（图片路径，页数位置信息）
     *
     * @param dir 课件的路径
     */
    override fun getUnzipPicsInfoArray(dir: String): Array<Pair<String, IntArray>>? {
        val files = FileUtils.listFilesInDir(dir)

        if (files == null || files.size == 0) {
            Log.d(TAG, "loadManyImages: 压缩包内没有文件！！！")
            return null
        }

        val pairs = arrayOfNulls<Pair<String, IntArray>>(files.size)

        Collections.sort(files, UnZipPicsSortByName())
        var offset = 0
        var index = 0
        var imgH: Int
        for (file in files) {
            val path = file!!.path
            val bitmap = BitmapFactory.decodeFile(path)
            val options = ImageUtils.getBitmapSize(path)
            imgH = options[1]
            sectionEntity.addUnzipBackgroundPics(bitmap)
            pairs[index] = Pair(path, intArrayOf(5, offset))
            offset += imgH
            index++
        }
        return pairs.requireNoNulls()
    }


    override fun managerAllActionList() {
        mergeAllActionList(coverStartTime, coverEndTime)
    }

    /**
     * The covered span is cut first. The take is then inserted at the returned index, ahead of any
     * reopening pen-down. Result: [actions up to start][take][repair][later actions].
     * tempActionList is emptied, and checkActionsValid only prints diagnostics.
     */
    private fun mergeAllActionList(coverStartTime: Long, coverEndTime: Long) {
        val insertIndex = removeCoveredAndRepairActions(coverStartTime, coverEndTime)
        Log.e(TAG, "insertIndex:$insertIndex coverStartTime:$coverStartTime coverEndTime:$coverEndTime")
        allActionList.addAll(insertIndex, tempActionList)
        tempActionList.clear()
        checkActionsValid()
    }

    /**
     * Scratch list for reopening pen-downs, filled and cleared within one merge.
     */
    private val repairActions = mutableListOf<BaseAction>()

    /**
     * Records the last index at or before the start and collects the actions up to the end for
     * removal. Only the first later action is inspected. Example: down@100, move@150, move@300,
     * move@400, up@500 with span 200 to 350 removes move@300 and reopens move@400 with a down@400,
     * giving [down@100, move@150, take, down@400, move@400, up@500]. Returns the insert position.
     */
    private fun removeCoveredAndRepairActions(coverStartTime: Long, coverEndTime: Long): Int {
        val removeList = mutableListOf<BaseAction>()
        var startIndex = -1
        for (idx in allActionList.indices) {
            val action = allActionList[idx]
            val actionTime = action.time
            when {
                actionTime <= coverStartTime -> startIndex = idx
                actionTime <= coverEndTime -> removeList.add(action)
                else -> {
                    if (action is BasePenAction) {
                        removeCoveredAndRepairActions(action)
                    }
                    break
                }
            }
        }
        Log.d(TAG, "startIndex:$startIndex repairActions:${repairActions.size} coverStartTime:$coverStartTime coverEndTime:$coverEndTime allActionList:${allActionList.size} removeList:${removeList.size}")
        allActionList.removeAll(removeList)
        // On failure, every action's type and time is logged before the exception is rethrown.
        try {
            allActionList.addAll(startIndex + 1, repairActions)
        } catch (e: IndexOutOfBoundsException) {
            val sb = StringBuilder()
            allActionList.forEach { sb.append("${it.action}:${it.time}").append(",") }
            Log.e(TAG, "removeCoveredAndRepairActions IndexOutOfBoundsException:${sb}")
            throw e
        }
        repairActions.clear()
        return startIndex + 1
    }

    /**
     * Diagnostics only: prints when times go backwards or a move or up does not follow a down or
     * move, and never changes the list.
     */
    private fun checkActionsValid() {
        var lastAction: MouseAction? = null
        var lastActionTime: Long = 0
        for (baseAction in allActionList) {
            if (lastActionTime > baseAction.time) {
                println("时间顺序有误 lastAction:${lastAction?.value} lastActionTime:$lastActionTime actionTime:${baseAction.time}")
            }
            lastActionTime = baseAction.time
            val nextMouseAction = baseAction.action
            when (nextMouseAction) {
                MouseAction.LBUTTONDOWN, MouseAction.PDF_PEN_DOWN -> {
                    lastAction = baseAction.action
                }
                MouseAction.MOUSEMOVE, MouseAction.PDF_PEN_MOVE -> {
                    if (lastAction != MouseAction.LBUTTONDOWN && lastAction != MouseAction.PDF_PEN_DOWN && lastAction != MouseAction.MOUSEMOVE && lastAction != MouseAction.PDF_PEN_MOVE) {
                        println("Assertion failed lastAction:${lastAction?.value}")
                    }
                    lastAction = baseAction.action
                }
                MouseAction.LBUTTONUP, MouseAction.PDF_PEN_UP -> {
                    if (lastAction != MouseAction.LBUTTONDOWN && lastAction != MouseAction.PDF_PEN_DOWN && lastAction != MouseAction.MOUSEMOVE && lastAction != MouseAction.PDF_PEN_MOVE) {
                        println("Assertion failed")
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * A move that continues past the span gets a copied down at its own time, so the tail forms a
     * whole stroke. An up with nothing before it in the span is removed. Other actions are left
     * alone.
     */
    private fun removeCoveredAndRepairActions(noFinishedAction: BasePenAction) {
        when (noFinishedAction.action) {
            MouseAction.MOUSEMOVE -> {
                repairActions.add(obtainAction(noFinishedAction as PowerPointPenAction, MouseAction.LBUTTONDOWN, noFinishedAction.time))
            }
            MouseAction.PDF_PEN_MOVE -> {
                repairActions.add(obtainPDFPenAction(noFinishedAction as PDFPenAction, MouseAction.PDF_PEN_DOWN, noFinishedAction.time))
            }
            MouseAction.LBUTTONUP, MouseAction.PDF_PEN_UP -> {
                //删除
                allActionList.remove(noFinishedAction)
            }
            else -> {
            }
        }
    }


    /**
     * Appends without sorting by time, then empties the source list.
     */
    private fun addActionToAllActionList(actionsList: MutableList<BaseAction>) {
        allActionList.addAll(actionsList)
        actionsList.clear()
    }

    override fun addTempActionsToAllActionList() {
        Log.d(TAG, "addTempActionsToAllActionList tempActionList:${tempActionList.size}")
        addActionToAllActionList(tempActionList)
    }

    override fun getAudioTotalTime(): Int {
        return totalTime
    }

    /**
     * Copies position, status, colour, scroll, page and sizes but not pressure; used to synthesize
     * ups and downs.
     */
    private fun obtainAction(action: PowerPointPenAction, mouseAction: MouseAction, beginTime: Long): PowerPointPenAction {
        val powerPointPenAction = PowerPointPenAction()
        powerPointPenAction.action = mouseAction
        powerPointPenAction.axisX = action.axisX
        powerPointPenAction.axisY = action.axisY
        powerPointPenAction.status = action.status
        powerPointPenAction.penColor = action.penColor
        powerPointPenAction.time = beginTime
        powerPointPenAction.scrollX = action.scrollX
        powerPointPenAction.pptIndex = action.pptIndex
        powerPointPenAction.scrollY = action.scrollY
        powerPointPenAction.rubberSize = action.rubberSize
        powerPointPenAction.penSize = action.penSize
        return powerPointPenAction
    }

    /**
     * Copies position, colour, size, pressure and rubber size but not status.
     */
    fun obtainPDFPenAction(pdfPenAction: PDFPenAction, mouseAction: MouseAction, actionTime: Long): PDFPenAction {
        val action = PDFPenAction().apply {
            this.action = mouseAction
            this.axisX = pdfPenAction.axisX
            this.axisY = pdfPenAction.axisY
            this.penColor = pdfPenAction.penColor
            this.penSize = pdfPenAction.penSize
            this.pressure = pdfPenAction.pressure
            time = actionTime
            rubberSize = pdfPenAction.rubberSize
        }
        return action
    }

    /**
     * Live list of committed actions, not a copy.
     */
    override fun getOldRecordActions(): List<BaseAction> {
        return allActionList
    }

    override fun actionListIsEmpty(): Boolean {
        return getAllRecordActions().isEmpty()
    }

    /**
     * A new list each call: committed actions first, then the temporary ones in the order
     * captured, without re-sorting.
     */
    override fun getAllRecordActions(): List<BaseAction> {
        val actions = mutableListOf<BaseAction>()
        actions.addAll(allActionList)
        actions.addAll(tempActionList)
        return actions
    }

    override fun setPreviewStartCursorChange(change: Boolean) {
        startPreviewCursorChanged = change
    }

    override fun checkRecordStartCursorChanged(): Boolean {
        return startRecordCursorChanged
    }


    private var startRecordCursorChanged = false

    override fun setRecordStartCursorChanged(startRecordCursorChanged: Boolean) {
        this.startRecordCursorChanged = startRecordCursorChanged
    }

    /**
     * Needs the player manager, which exists only after startAudioRecord or a re-edit load; status
     * is set before playback starts.
     */
    override fun previewRecord() {
        setCurrentStatus(PREVIEW_ING)
        mMediaPlayerManager.initPlayer()
        mMediaPlayerManager.startPlayer(previewTimePoint)
    }

    override fun pausePreview() {
        setCurrentStatus(PREVIEW_PAUSE)
        mMediaPlayerManager.pausePlayer()
    }


    /**
     * Fills in the caller's object and stores it; hasDrew is set before insertion.
     */
    override fun obtainPowerPointAction(action: PowerPointEffectAction) {
        val time = actionTime
        action.time = time
        action.action = MouseAction.WM_PPT_ANIMATION
        val scrollX = recordStatusParams.blackBoardScrollX
        val scrollY = recordStatusParams.blackBoardScrollY
        action.scrollX = scrollX
        action.scrollY = scrollY
        action.hasDrew = true
        insertAction(action)
    }

    override fun obtainPowerPointFullScreenAction(action: PowerPointFullScreenAction) {
        val time = actionTime
        action.time = time
        action.action = MouseAction.WM_PPT_FULLSCREEN
        val scrollX = recordStatusParams.blackBoardScrollX
        val scrollY = recordStatusParams.blackBoardScrollY
        action.scrollX = scrollX
        action.scrollY = scrollY
        action.pptIndex = currentPowerPointIndex
        action.hasDrew = true
        insertAction(action)
    }

    /**
     * Media actions carry no scroll offsets or page index.
     */
    override fun obtainPowerPointMediaAction(action: PowerPointMediaAction) {
        val time = actionTime
        action.time = time
        action.action = MouseAction.WM_PPT_MEDIA_ACTION
        action.hasDrew = true
        insertAction(action)
    }

    /**
     * Uses penSize and penColor from the record parameters, where the PPT version uses
     * penStrokeSize and a colour string.
     */
    override fun obtainPDFPenAction(axisX: Float, axisY: Float, mouseAction: MouseAction, pressure: Float): PDFPenAction {
        val time = actionTime
        val strColor = recordStatusParams.penColor
        val pdfPenAction = PDFPenAction()
        pdfPenAction.run {
            this.penSize = recordStatusParams.penSize
            rubberSize = recordStatusParams.rubberSize
            this.penColor = strColor
            action = mouseAction
            status = recordStatusParams.currentActionType
            this.axisX = axisX
            this.axisY = axisY
            this.time = time
            this.pressure = pressure
        }
        insertAction(pdfPenAction)
        return pdfPenAction
    }

    override fun obtainPdfScrollAction(currentPage: Int, positionOffset: Float, currentOffsetX: Float, currentOffsetY: Float): PDFScrollAction {
        val actionTime = actionTime
        val pdfScrollAction = PDFScrollAction()
        pdfScrollAction.run {
            action = MouseAction.PDF_SCROLL
            time = actionTime
            page = currentPage
            setPositionOffset(positionOffset)
            this.currentOffsetX = currentOffsetX
            this.currentOffsetY = currentOffsetY

        }
        insertAction(pdfScrollAction)
        pdfScrollAction.hasDrew = true
        return pdfScrollAction
    }

    override fun obtainPdfZoomAction(pointX: Float, pointY: Float, zoom: Float): PDFZoomAction {
        val actionTime = actionTime
        val pdfZoomAction = PDFZoomAction()
        pdfZoomAction.run {
            action = MouseAction.PDF_ZOOM
            time = actionTime
            this.pointX = pointX
            this.pointY = pointY
            this.zoom = zoom
        }
        pdfZoomAction.hasDrew = true
        insertAction(pdfZoomAction)
        return pdfZoomAction
    }

    override fun obtainStrokesAction(noteDir: String): PDFStrokesAction {
        val actionTime = actionTime
        val strokesAction = PDFStrokesAction()
        strokesAction.run {
            action = MouseAction.PDF_STROKES_ACTION
            time = actionTime
            this.noteDir = noteDir
        }
        insertAction(strokesAction)
        strokesAction.hasDrew = true
        return strokesAction
    }

    /**
     * The thumbnail is resolved through getImagePath, so an empty name stores null.
     */
    override fun obtainVideoInsertAction(
        url: String,
        path: String,
        x: Int,
        y: Int,
        videoWidth: Int,
        videoHeight: Int,
        thumbnailPath: String
    ): VideoInsertAction {
        val actionTime = actionTime
        val videoInsertAction = VideoInsertAction().apply {
            action = MouseAction.VIDEO_INSERT
            videoUrl = url
            videoPath = path
            this.x = x
            this.y = y
            time = actionTime
            width = videoWidth
            height = videoHeight
            this.thumbnailPath = getImagePath(thumbnailPath)
            insertAction(this)
        }
        return videoInsertAction
    }

    override fun obtainVideoStartAction(url: String, progress: Int): VideoStartAction {
        val actionTime = actionTime
        val videoStartAction = VideoStartAction()
        videoStartAction.run {
            action = MouseAction.VIDEO_START
            this.progress = progress
            videoUrl = url
            time = actionTime
        }
        insertAction(videoStartAction)
        return videoStartAction
    }

    override fun obtainVideoPauseAction(url: String, progress: Int, thumbnailPath: String): VideoPauseAction {
        val actionTime = actionTime
        val videoPauseAction = VideoPauseAction()
        videoPauseAction.run {
            action = MouseAction.VIDEO_PAUSE
            videoUrl = url
            this.progress = progress
            time = actionTime
            this.thumbnailPath = getImagePath(thumbnailPath)
        }
        insertAction(videoPauseAction)
        return videoPauseAction
    }

    override fun obtainVideoDeleteAction(url: String): VideoDeleteAction {
        val actionTime = actionTime
        val videoDeleteAction = VideoDeleteAction()
        videoDeleteAction.run {
            action = MouseAction.VIDEO_DELETE
            time = actionTime
            videoUrl = url
        }
        insertAction(videoDeleteAction)
        return videoDeleteAction
    }

    override fun obtainVideoVolumeAction(url: String, volume: Float): VideoVolumeAction {
        val actionTime = actionTime
        val videoVolumeAction = VideoVolumeAction()
        videoVolumeAction.run {
            action = MouseAction.VIDEO_VOLUME
            time = actionTime
            this.volume = volume
            videoUrl = url
        }
        insertAction(videoVolumeAction)
        return videoVolumeAction
    }

    /**
     * Splits at the last /. For /a/b/c.png the entity gets /c.png and /a/b, and its name is c.png.
     * A path without / makes substring throw.
     */
    override fun addPictureToSection(filePath: String) {
        val index = filePath.lastIndexOf("/")
        val name = filePath.substring(index)
        val directory = filePath.substring(0, index)
        val imageName = filePath.substring(index + 1)
        val entity = StandardPictureEntity(name, directory).also {
            it.name = imageName
        }
        sectionEntity.addStandardPicture(entity)
    }

    override fun saveImageToSectionDir(bitmap: Bitmap, imageName: String): String {
        return FileUtils.saveBitmap(bitmap, sectionEntity.directory + File.separator + "StandardPicture" + File.separator, imageName)
    }

    /**
     * In RECORD_MODE_ACTION the preview position is the clock. Otherwise the recorder's time is
     * used, or 0 before the recorder exists.
     */
    override fun getCurrentRecordTime(): Int {
        if (recordMode == RECORD_MODE_ACTION) {
            return previewTimePoint[1]
        }
        return if (::mMediaRecorderManager.isInitialized) {
            mMediaRecorderManager.currentAudioTime.toInt()
        } else {
            0
        }
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that builds the model
     * and throws if that thread has none.
     */
    private val courseCompress = CourseCompress(Handler())

    /**
     * Writes the package config, deletes the temp_file_root folder, then compresses cwpRoot into
     * the package path returned by preparePackage; completion is reported through
     * compressCallBack.
     */
    override fun packageCourse(
        courseWareWidth: Int,
        courseWareHeight: Int,
        fullHeight: Int,
        sparseArray: SparseArray<String>,
        compressCallBack: CourseCompress.CompressCallBack
    ) {
        val packageName = preparePackage(courseWareWidth, courseWareHeight, fullHeight, sparseArray)
        FileUtils.deleteDir(tempRoot)
        courseCompress.compress(cwpRoot, packageName, compressCallBack)
    }

    /**
     * Skipped when no audio was recorded. Otherwise it writes the package config and actions,
     * records the work folder as a crash folder, and schedules MainActivity with the original
     * bundle through AlarmManager four seconds later.
     */
    override fun handleCrash(courseWareWidth: Int, courseWareHeight: Int, fullHeight: Int) {
        if (getAudioTotalTime() == 0) {
            return
        }

        preparePackage(courseWareWidth, courseWareHeight, fullHeight, SparseArray<String>())

        saveCourseWare()

        Log.e(TAG, "崩溃处理,路径:${sectionEntity.cwpUnZipPath}")

        val context = MakerApplication.getAppContext()
        CwpCrashUtils.saveCrashDir(sectionEntity.cwpUnZipPath)
        val intent = Intent(context, MainActivity::class.java).also {
            it.putExtras(extras)
        }
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, intent.flags or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 4000, pendingIntent)
    }

    /**
     * PDF courses update the entity's time, canvas size and axisUnit and write JSON plus the
     * serialized entity to the entity's config file, the form loadSectionEntityFromCWP expects.
     * The package path is the root path plus .cwp. Other types store axisUnit on the section, set
     * the global course type and let PackCwpFile write the section.
     */
    private fun preparePackage(courseWareWidth: Int, courseWareHeight: Int, fullHeight: Int, sparseArray: SparseArray<String>): String {
        val packagePath: String
        if (courseType == "PDF") {

            microCourseEntity.run {
                totalTime = this@MakerModel.totalTime.toLong()
                courseCanvasWidth = courseWareWidth
                courseCanvasHeight = courseWareHeight
                axisUnit = recordStatusParams.axisUnit

                val configFilePath = configFilePath
                val courseContent = microCourseEntity.serialize().toString()
                FileUtils.writeAppendFile(configFilePath, "JSON\n$courseContent", false)
                packagePath = this.absoluteRootPath + ".cwp"
            }
        } else {
            packagePath = sectionEntity.courseWareZipPath
            sectionEntity.axisUnit = recordStatusParams.axisUnit
            val packCwpFile = PackCwpFile(sectionEntity, courseWareWidth, courseWareHeight, fullHeight, sparseArray)
            Config.coursewareType = courseType
            packCwpFile.preparePackage()
        }
        return packagePath
    }

    /**
     * Without any video actions the callback completes at once. If the saved url-to-path map is
     * missing or empty, does not cover every video, or any of its files is empty, all videos are
     * downloaded. Otherwise the local files are copied.
     */
    override fun restoreVideoFile(callBack: IMakerModel.OnProgressCallBack) {
        val videoUrlsList = CWPVideoUrlUtils.getVideoUrlsList(allActionList)
        if (videoUrlsList.isEmpty()) {
            callBack.onComplete()
            return
        }
        // A missing bundle entry is treated as an empty map, which leads to downloading.
        val videoUrlPathMap = extras.getSerializable("videoUrlPathMap") as Map<String, String>? ?: emptyMap()
        if (videoUrlPathMap.isEmpty()) {
            downloadVideos(videoUrlsList, callBack)
            return
        }
        // Copying is used only when the map has one entry per video and all its files are
        // non-empty.
        if (videoUrlPathMap.size != videoUrlsList.size || !FileUtils.isFilesNotEmpty(videoUrlPathMap.values)) {//不是所有视频都可以拷贝
            downloadVideos(videoUrlsList, callBack)
            return
        }

        copyVideoToWorkDir(videoUrlPathMap, callBack)
    }

    /**
     * Runs on an executor thread, so callbacks arrive off the main thread. A file already
     * registered for the URL is reused; otherwise the old file is copied into the download folder
     * and registered. Progress grows by 100 / count in integer steps, so three videos report 33,
     * 66 and 99 before onComplete.
     */
    private fun copyVideoToWorkDir(videoUrlPathMap: Map<String, String>, callBack: IMakerModel.OnProgressCallBack) {
        ExecutorServiceUtils.execute {
            val insertProgress = 100 / videoUrlPathMap.size
            var progress = 0
            videoUrlPathMap.forEach { (url, oldPath) ->
                val videoInfo = ResourceInfoDaoHelper.getInstance().getResourceByUrl(url)
                val hasSameFile = videoInfo != null && FileUtils.isFilesNotEmpty(videoInfo.downloadFilePath)
                val localPath =
                    if (hasSameFile) {
                        videoInfo.downloadFilePath
                    } else {
                        val localPath = FileUtil.getDownLoadPath() + File.separator + FileUtils.getFileName(oldPath)
                        FileUtils.copyFile(oldPath, localPath)
                        insertVideoInfo(url, localPath)
                        localPath
                    }
                this.videoUrlPathMap[url] = localPath
                progress += insertProgress
                callBack.onProgress(progress)
            }
            callBack.onComplete()
        }
    }

    fun downloadVideos(videoUrlList: MutableList<String>, callBack: IMakerModel.OnProgressCallBack) {
        val progressArray = DoubleArray(videoUrlList.size)
        videoUrlList.forEachIndexed { index, url ->
            val videoInfo = ResourceInfoDaoHelper.getInstance().getResourceByUrl(url)
            // A URL already registered with a non-empty file is reused at once instead of being
            // downloaded.
            if (videoInfo != null && FileUtils.isFilesNotEmpty(videoInfo.downloadFilePath)) {
                progressArray[index] = 100.0 * videoUrlList.size
                videoUrlPathMap[url] = videoInfo.downloadFilePath
                if (videoUrlPathMap.size == videoUrlList.size) {
                    callBack.onComplete()
                }
            } else {
                // Uses the last path segment as the file name: for a URL ending in /a.mp4?t=1,
                // Uri.parse drops the query and leaves /a.mp4 under the download folder. Download
                // callbacks are switched to the main thread.
                val videoName = url.substring(url.lastIndexOf("/"))
                val fileName = Uri.parse(videoName).path
                val savePath = "${FileUtil.getDownLoadPath()}${File.separator}${fileName}"
                XHDownloadProxy.createOkHttp().setUrl(url)
                    .setSavePath(savePath)
                    .setExchangeToMainThread(true)
                    .setCallback(VideoDownloadCallback(progressArray, this, url, videoUrlList, callBack, index))
                    .request()
            }
        }
    }

    /**
     * Registers a downloaded or copied video as a video resource under a random id, so later calls
     * can find it by URL.
     */
    fun insertVideoInfo(videoUrl: String, savePath: String) {
        val info = ResourceInfo()
        info.type = IResourceType.RES_VIDEO_TYPE
        info.zipUrl = videoUrl
        info.downloadFilePath = savePath
        info.sourceId = UUID.randomUUID().toString()
        info.createTime = System.currentTimeMillis()
        ResourceInfoDaoHelper.getInstance().insert(info)
    }

    /**
     * Saving discards the re-record backup. Every action, committed then temporary, is serialized
     * into the shared builder and appended to the section's action file.
     */
    override fun saveCourseWare() {
        clearBackedActionsAndAudio()
        sb.setLength(0)
        getAllRecordActions().forEach { action ->
            action.serialize(sb)
        }
        FileUtils.writeAppendFile(sectionEntity.actionFile, sb.toString(), true)
    }

    /**
     * Builds the broadcast describing the saved courseware from global Config values and the
     * bundle. An empty trId becomes 0, and time is whole seconds: 12345 ms gives 12.
     */
    override fun initCourseWardSavedBroadCast(courseWarePath: String): Intent {
        val courseWareSavedAction = Config.uploadBroadcastReceiverStr
        val intent = Intent(courseWareSavedAction)
        intent.putExtra("ho_id", Config.hoId)
        val trId = Integer.valueOf(if (TextUtils.isEmpty(Config.trId)) "0" else Config.trId)
        intent.putExtra("trId", trId.toInt())
        intent.putExtra("success_state", false)
        intent.putExtra("path", courseWarePath)
        intent.putExtra("time_milliseconds", totalTime)
        intent.putExtra("time", totalTime / 1000)
        intent.putExtra("seme_id", Config.semeId)
        intent.putExtra("source_trid", Config.sourceTrId)
        intent.putExtra("hw_ho_id", Config.hwHoId)
        intent.putExtra("package_name", Config.packagename_v)
        intent.putExtra("courseware_type", sectionEntity.courseType)
        intent.putExtra("class_id", Config.classId)
        intent.putExtra("is_homework", Config.isHomeWork)
        intent.putExtra("unique", Config.unique)
        intent.putExtra("course_extra_data", extras.getString("course_extra_data"))
        intent.putExtra("courseware_sticky_broadcast", extras.getBoolean("courseware_sticky_broadcast"))
        return intent
    }

    override fun needStickyBroadCast(): Boolean {
        return extras.getBoolean("courseware_sticky_broadcast")
    }


    override fun equalsStatus(status: Int): Boolean {
        return status == currentStatus
    }

    /**
     * 保存动作
     *
     * @param action
     */
    private fun saveAction(action: BaseAction) {
        sb.setLength(0)
        action.serialize(sb)
        FileUtils.writeAppendFile(sectionEntity.actionFile, sb.toString(), true)
    }

    /**
     * Releases only the managers that were created, then stops the wave decoder.
     */
    override fun onDestroy() {
        if (::mMediaRecorderManager.isInitialized) {
            mMediaRecorderManager.onDestroy()
        }
        if (::mMediaPlayerManager.isInitialized) {
            mMediaPlayerManager.onDestroy()
        }
        amrWaveDecoder.stop()
    }

    /**
     * Returns null when the section has no PPT entity; otherwise joins the unzip path with the
     * stored relative index path.
     */
    override fun getPptIndexFile(): String? {
        return sectionEntity.powerPointEntity?.run {
            sectionEntity.cwpUnZipPath + File.separator + pptIndexFile
        }
    }

    /**
     * Set only on the PDF paths; getPDFResourcePath and getPDFHandWritingViewNoteDir throw before
     * then, and the former also needs a PdfMicroCourseEntity.
     */
    private lateinit var microCourseEntity: MicroCourseEntity
    /**
     * Creates the pdf folder on every call, so the returned path's parent always exists.
     */
    override fun getPDFResourcePath(): String {
        val microCourseEntity = microCourseEntity as PdfMicroCourseEntity
        val pdfDir = microCourseEntity.directory + File.separator + "pdf"
        FileUtils.createDirs(pdfDir)
        return pdfDir + File.separator + microCourseEntity.pdfPath
    }

    override fun getPDFHandWritingViewNoteDir(): String {
        return "${microCourseEntity.directory}${File.separator}pdfNote"
    }

    /**
     * Only builds the path; the audioAmplitude folder is not created here.
     */
    override fun getAudioAmplitudeFilePath(): String {
        val amplitudeFileDir = sectionEntity.directory + File.separator + "audioAmplitude"
        return amplitudeFileDir + File.separator + "audioAmplitudeData"
    }

    override fun updatePowerPointCourseSize(widthHeight: IntArray) {
        val powerPointEntity = sectionEntity.powerPointEntity ?: return
        powerPointEntity.pptWidth = widthHeight[0]
        powerPointEntity.pptHeight = widthHeight[1]
    }

    override fun updatePowerPointCourseCanvasHeight(height: Int) {
        val powerPointEntity = sectionEntity.powerPointEntity ?: return
        powerPointEntity.courseCanvasHeight = height
    }

    /**
     * After a successful save, only subfolders of the work root are deleted and top-level files
     * remain. After a failure the whole root goes. A missing key or a non-folder root does
     * nothing.
     */
    override fun clearTempFiles(saveSuccess: Boolean) {
        val workDir = extras.getString("cwpArchiverRoot") ?: return
        val root = File(workDir)
        if (!root.isDirectory) {
            return
        }

        if (saveSuccess) {
            val workDirs = root.listFiles()
            workDirs.forEach { file ->
                if (file.isDirectory) {
                    FileUtils.deleteDir(file)
                }
            }
        } else {
            FileUtils.deleteDir(workDir)
        }
    }

    override fun getHandWritingType(): Int {
        return if (courseType == "PDF") 3 else 2
    }

    /**
     * Walks the committed actions in order, tracking URLs whose video is inserted and not yet
     * deleted. Deletes, starts and pauses for URLs not open at that point are removed. Example:
     * insert A, start A, delete A, start A drops the last start.
     */
    override fun scanUselessVideoAction() {
        val insertVideoUrlSet = mutableSetOf<String>()
        val iterator = allActionList.iterator()
        while (iterator.hasNext()) {
            val action = iterator.next()
            if (action is VideoInsertAction) {
                val url = action.videoUrl
                insertVideoUrlSet.add(url)
                continue
            }
            if (action is VideoDeleteAction) {
                if (insertVideoUrlSet.contains((action as BaseVideoAction).videoUrl)) {
                    insertVideoUrlSet.remove(action.videoUrl)
                } else {
                    iterator.remove()
                }
                continue
            }
            if (action is VideoStartAction || action is VideoPauseAction) {
                if (!insertVideoUrlSet.contains((action as BaseVideoAction).videoUrl)) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Finds the first start that comes while an earlier start is still playing, with no pause or
     * delete for that URL in between. A pause for the earlier video is inserted just before it.
     * Example: start A at progress 1000, time 5000, then start B at 8000 inserts a pause for A
     * with progress 4000 at time 7999. One pair is repaired per call.
     */
    override fun repairVideoAction() {
        var lastStartAction: VideoStartAction? = null
        var secondStartAction: VideoStartAction? = null
        var pauseIndex = 0
        for ((index, action) in allActionList.withIndex()) {
            if (action is VideoDeleteAction) {
                if (lastStartAction != null && action.videoUrl == lastStartAction.videoUrl) {
                    lastStartAction = null
                }
                continue
            }

            if (action is VideoStartAction) {
                if (lastStartAction == null) {
                    lastStartAction = action
                } else {
                    secondStartAction = action
                    pauseIndex = index
                    break
                }
            } else if (action is VideoPauseAction) {
                if (lastStartAction != null && action.videoUrl == lastStartAction.videoUrl) {
                    lastStartAction = null
                }
            }
        }

        secondStartAction?.apply {
            val repairProgress = (lastStartAction!!.progress + this.time - lastStartAction!!.time).toInt()
            repairVideoPauseAction(pauseIndex, lastStartAction!!.videoUrl, repairProgress, this.time - 1)
        }

    }

    /**
     * Empty names give null. Bare names are placed in the section's StandardPicture folder, and
     * names already containing StandardPicture are returned unchanged.
     */
    override fun getImagePath(imageName: String): String? {
        if (StringUtils.isEmpty(imageName)) {
            return null
        }
        val sectionDir = sectionEntity.directory
        if (!imageName.contains("StandardPicture")) {
            return sectionDir + File.separator + "StandardPicture" + File.separator + imageName
        }
        return imageName
    }

    /**
     * Inserts the pause at the index of the second start, so it lands just before it in list
     * order.
     */
    private fun repairVideoPauseAction(index: Int, url: String, progress: Int, time: Long) {
        val videoAction = VideoPauseAction().apply {
            action = MouseAction.VIDEO_PAUSE
            videoUrl = url
            this.progress = progress
            this.time = time
        }
        allActionList.add(index, videoAction)
    }

    override fun getPowerPointCanvasHeight(): Int {
        return sectionEntity.powerPointEntity?.courseCanvasHeight ?: 0
    }

    /**
     * Needs the recorder. Cuts the audio from startTime to endTime, closes any stroke left open at
     * the start, merges with that span as the cover, shifts later actions back by the span length,
     * and updates totalTime from the remaining audio length.
     */
    override fun deleteCourse(startTime: Int, endTime: Int) {
        val audioFile = mMediaRecorderManager.audioFile
        val compoundFileManager = CompoundFileManager.getInstance()
        val audioTotalTime =
            compoundFileManager.deleteAudio(
                File(audioFile),
                startTime.toLong(),
                endTime.toLong()
            )
        repairBeforeMissingAction(startTime.toLong())
        mergeAllActionList(startTime.toLong(), endTime.toLong())
        val timeDiff = endTime - startTime
        allActionList.forEach { action ->
            if (action.time > startTime && action.time >= endTime) {
                action.time = action.time - timeDiff
            }
        }
        onCompoundFileFinished(audioTotalTime.toLong())

    }

    /**
     * Folder under the work root deleted before each compression.
     */
    private val tempRoot: String
        get() = cwpRoot + File.separator + "temp_file_root"

    /**
     * RECORD_ING is 0, RECORD_PAUSE 1, BEFORE_RECORD -1, and preview states 3 and 4. Record modes
     * 0 to 3 are compared against recordMode, not currentStatus.
     */
    companion object {

        const val RECORD_PAUSE = 1
        const val RECORD_ING = 0
        const val BEFORE_RECORD = -1
        private val TAG = "MakerModel"

        const val PREVIEW_ING = 3
        const val PREVIEW_PAUSE = 4
        const val RECORD_MODE_AUDIO_ACTION = 0
        const val RECORD_MODE_AUDIO = 1
        const val RECORD_MODE_ACTION = 2
        const val RECORD_MODE_AUDIO_ACTION_INSERT = 3

        const val RE_RECORDING = 2
    }

    /**
     * Shared serialization buffer, reset to length 0 at the start of each use.
     */
    private val sb = StringBuilder()
    /**
     * Reads currentStatus when it runs, so it reports the value just stored by setCurrentStatus.
     */
    private val updateCurrentStatusTask = Runnable { mMakerPresenter.onStatusChange(currentStatus) }

}
