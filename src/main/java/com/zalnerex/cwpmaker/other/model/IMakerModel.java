/*
 * Declares the model side of the course maker. It holds the session state a presenter reads and
 * sets: course type, root folder, status, record mode, re-edit flag, the preview cursors and the
 * time points. It also turns pen, area, scroll, zoom, picture and video input into PowerPoint or
 * PDF action objects for the recording. The rest covers the course around recording: audio
 * capture, preview, backup and restore of actions and audio, deleting a time range, packaging, the
 * saved-course broadcast and temp-file cleanup.
 */
package com.zalnerex.cwpmaker.other.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;

import com.xh.player.action.base.BaseAction;
import com.xh.player.action.base.BaseGeometricViewAction;
import com.xh.player.action.pdf.PDFAreaAction;
import com.xh.player.action.pdf.PDFClearCanvasAction;
import com.xh.player.action.pdf.PDFPenAction;
import com.xh.player.action.pdf.PDFRecoveryAction;
import com.xh.player.action.pdf.PDFRevokeAction;
import com.xh.player.action.pdf.PDFScrollAction;
import com.xh.player.action.pdf.PDFStrokesAction;
import com.xh.player.action.pdf.PDFZoomAction;
import com.xh.player.action.pdf.PdfPicInsertAction;
import com.xh.player.action.ppt.PowerPointAreaAction;
import com.xh.player.action.ppt.PowerPointClearCanvasAction;
import com.xh.player.action.ppt.PowerPointEffectAction;
import com.xh.player.action.ppt.PowerPointFullScreenAction;
import com.xh.player.action.ppt.PowerPointMediaAction;
import com.xh.player.action.ppt.PowerPointPenAction;
import com.xh.player.action.ppt.PowerPointRecoveryAction;
import com.xh.player.action.ppt.PowerPointRevokeAction;
import com.xh.player.action.ppt.VideoDeleteAction;
import com.xh.player.action.ppt.VideoInsertAction;
import com.xh.player.action.ppt.VideoPauseAction;
import com.xh.player.action.ppt.VideoStartAction;
import com.xh.player.action.ppt.VideoVolumeAction;
import com.xh.player.model.MouseAction;
import com.zalnerex.cwpmaker.bean.RecordStatusParams;
import com.zalnerex.cwpmaker.bean.SectionEntity;
import com.zalnerex.cwpmaker.bean.StandardPictureEntity;
import com.zalnerex.cwpmaker.cursor.model.CursorInfo;
import com.zalnerex.cwpmaker.other.presenter.impl.MakerPresenter;
import com.zalnerex.cwpmaker.utils.AmrWaveDecoder;
import com.zalnerex.cwpmaker.utils.CourseCompress;

import java.util.List;
import java.util.Map;

public interface IMakerModel {

    String getImagePath(String imageName);

    void previewRecord();

    void pausePreview();

    void onDestroy();


    /**
     * Takes the same canvas width, height and full height that packageCourse takes.
     */
    void handleCrash(int courseWareWidth, int courseWareHeight, int fullHeight);

    void restoreVideoFile(OnProgressCallBack callBack);

    void startAudioRecord();

    void handlerExtras(Bundle bundle);

    /**
     * Each element pairs a background bitmap with an int array, just as getUnzipPicsInfoArray
     * pairs a String with one.
     */
    Pair<Bitmap, int[]>[] getCwpBgPictures();

    void stopAudioRecord();

    void scanUselessVideoAction();

    void updatePowerPointCourseCanvasHeight(int height);

    boolean actionListIsEmpty();

    void replacePdfFile(String pdfResourceFile);

    /**
     * The range is given as two int times, while the cursors below carry their time as a long in
     * ms.
     */
    void deleteCourse(int startTime, int endTime);

    void onCompoundFileFinished(long duration);

    void restoreActionsAndAudio();

    /**
     * sparseArray maps int keys to strings. Progress and the end of compression come through
     * CourseCompress.CompressCallBack, not through a return value.
     */
    void packageCourse(int courseWareWidth, int courseWareHeight, int fullHeight, SparseArray<String> sparseArray, CourseCompress.CompressCallBack compressCallBack);

    boolean needStickyBroadCast();

    void updatePowerPointCourseSize(int[] widthHeight);

    void addPictureToSection(String filePath);

    void clearTempFiles(boolean saveSuccess);

    void managerAllActionList();

    void repairVideoAction();

    void deletePowerPointDir();

    void backupActionsAndAudio();

    void updatePowerPointIndexFile();

    /**
     * Only builds and returns the Intent. IMakerView has both sendBroadCast and
     * sendStickyBroadcast to send one, and needStickyBroadCast gives a yes or no.
     */
    Intent initCourseWardSavedBroadCast(String courseWarePath);

    String saveImageToSectionDir(Bitmap bitmap, String imageName);

    Pair<String, int[]>[] getUnzipPicsInfoArray(String dir);

    /**
     * PowerPoint form; obtainPdfAreaAction takes the same rectangle, action type and offsets for a
     * PDF course.
     */
    PowerPointAreaAction obtainAreaAction(RectF rectF, int actionType, float offsetX, float offsetY);

    SectionEntity getSectionEntity();

    int getPowerPointCanvasHeight();

    void initPPTMicroEntity();

    void initPDFMicroCourseEntity(String pdfResourcePath);

    /**
     * These flags are read and set apart from the CursorInfo objects themselves, through the two
     * setters below.
     */
    boolean checkRecordStartCursorChanged();

    boolean checkPreviewStartCursorChanged();

    boolean courseIsEmpty();

    void addTempActionsToAllActionList();

    void setRecordStartCursorChanged(boolean startRecordCursorChanged);

    void setPreviewStartCursorChange(boolean change);


    /**
     * Used by restoreVideoFile. onProgress gets an int and onComplete gets nothing, so there is no
     * separate call for failure.
     */
    interface OnProgressCallBack {
        void onProgress(int progress);
        void onComplete();
    }

    String getCourseType();

    void setCourseType(String courseType);

    String getCwpRoot();

    void setCwpRoot(String cwpRoot);

    int getCurrentStatus();

    void setCurrentStatus(int currentStatus);

    int getRecordMode();

    void setRecordMode(int recordMode);

    long getCoverStartTime();

    void setCoverStartTime(long coverStartTime);

    boolean isReEditMode();

    void setReEditMode(boolean isReEditMode);
    /**
     * Each cursor is a CursorInfo: a wave sample index, that sample's time in ms, its screen x,
     * and whether the last move changed the sample. getPreviewTimePoint gives the range as a plain
     * int array instead.
     */
    CursorInfo getPreviewStartCursor();

    void setPreviewStartCursor(CursorInfo previewStartCursor);

    CursorInfo getPreviewEndCursor();

    void setPreviewEndCursor(CursorInfo previewEndCursor);

    int[] getPreviewTimePoint();

    void setPreviewTimePoint(int[] previewTimePoint);
    boolean isRecording();

    boolean isBeforeRecord();
    boolean isRecordPause();

    boolean isPreviewPause();

    String getPDFResourcePath();

    String getAudioAmplitudeFilePath();
    String getPptIndexFile();

    List<BaseAction> getAllRecordActions();
    int getCurrentRecordTime();

    int getAudioTotalTime();
    List<StandardPictureEntity> getStandardPictureList();

    int getCourseCanvasWidth();
    int getCourseCanvasHeight();

    int getCourseFullHeight();
    Map<String, String> getVideoUrlPathMap();

    String getPDFHandWritingViewNoteDir();
    int getHandWritingType();

    RecordStatusParams getRecordParams();
    List<BaseAction> getTempActionList();

    List<BaseAction> getOldRecordActions();
    boolean equalsStatus(int status);
    /**
     * The callback gets onDecodeProgress from 0 to 100. It then gets onDecodeComplete with the
     * wave as one 0-90 value per 40 ms of audio.
     */
    void decodeWaveDataFromAmr(AmrWaveDecoder.AmrWaveDecodeCallBack waveDecodeCallBack);
    /**
     * Takes the concrete MakerPresenter rather than an interface, so the model is tied to that
     * class.
     */
    void setMediaPlayerObserver(MakerPresenter makerPresenter);
    BaseAction repairBeforeMissingAction();
    void saveCourseWare();

    /**
     * Two overloads build a picture insert. This one takes the MouseAction of the touch; the one
     * below takes only the rectangle and image name. Both return a PowerPointPenAction.
     */
    PowerPointPenAction obtainImageInsertAction(MouseAction mouseAction, float left, float top, float right, float bottom, String imageName);

    /**
     * Unlike the insert, the delete returns nothing.
     */
    void obtainImageDeleteAction(MouseAction mouseAction, String imageName);

    PowerPointPenAction obtainImageInsertAction(float left, float top, float right, float bottom, String imageName);

    PDFStrokesAction obtainStrokesAction(String noteDir);

    PDFScrollAction obtainPdfScrollAction(int page, float offset, float offsetX, float offsetY);

    PDFClearCanvasAction obtainPDFClearCanvasAction();

    PowerPointRecoveryAction obtainRecoveryAction();

    PowerPointRevokeAction obtainRevokeAction();

    PowerPointPenAction obtainAction(float axisX, float axisY, MouseAction mouseAction, float pressure);

    PowerPointClearCanvasAction obtainClearCanvasAction();

    PDFPenAction obtainPDFPenAction(float axisX, float axisY, MouseAction mouseAction, float pressure);

    PDFAreaAction obtainPdfAreaAction(RectF rectF, int actionType, float offsetX, float offsetY);

    PdfPicInsertAction obtainPdfImageInsertAction(MouseAction mouseAction, float left, float top, float right, float bottom, String imageName);

    void obtainPdfImageDeleteAction(MouseAction mouseAction, String imageName);

    /**
     * These three take an action the caller has already built and return nothing, unlike the
     * obtain methods that build and return one.
     */
    void obtainPowerPointAction(PowerPointEffectAction action);

    void obtainPowerPointFullScreenAction(PowerPointFullScreenAction action);

    void obtainPowerPointMediaAction(PowerPointMediaAction action);

    PDFRevokeAction obtainPdfRevokeAction();

    PDFZoomAction obtainPdfZoomAction(float pointX, float pointY, float zoom);

    PDFRecoveryAction obtainPdfRecoveryAction();

    /**
     * The PDF geometry action comes back as a BaseGeometricViewAction, while the PowerPoint form
     * below returns a PowerPointPenAction.
     */
    BaseGeometricViewAction obtainPDFGeometryViewAction(String stokes, float right, float bottom);

    PowerPointPenAction obtainGeometryViewAction(String stokes, float right, float bottom);

    /**
     * Video actions name their video by url. Only the insert also takes the local path, position,
     * size and thumbnail, and getVideoUrlPathMap maps one String to another.
     */
    VideoVolumeAction obtainVideoVolumeAction(String url, float volume);

    VideoStartAction obtainVideoStartAction(String url, int progress);

    VideoPauseAction obtainVideoPauseAction(String url, int progress, String thumbnailPath);

    VideoInsertAction obtainVideoInsertAction(String url, String path, int x, int y, int videoWidth, int videoHeight, String thumbnailPath);

    VideoDeleteAction obtainVideoDeleteAction(String url);
}

