/*
 * Records a teaching session as a timed list of actions while audio is captured, then packages the
 * result into a course folder. Callbacks from the PDF view, the PowerPoint JS bridge, the zoomable
 * scroll container and three handwriting layers each turn UI events into actions and append them
 * to one shared list. The shared RecordStatusParams holds pen, page, scroll, time and amplitude
 * state and is handed to the ActionBuilder in init. init must run before any recording call, and
 * the course type and resource path must be set before startRecord. On stop, the actions are
 * serialized into the course's action file. PDF courses are then zipped to ".mcwp" and other types
 * are packed by PackCwpFile, with an optional WebP thumbnail, and progress and completion are
 * reported to MicroRecordListener.
 */
package com.xh.microrecord.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.xh.microrecord.audio.IAudioProvider;
import com.xh.microrecord.audio.IMediaRecorderManager;
import com.xh.microrecord.audio.IRecordCallBack;
import com.xh.microrecord.audio.MediaRecorderManager;
import com.xh.microrecord.entity.Action;
import com.xh.microrecord.entity.MicroCourseEntity;
import com.xh.microrecord.entity.PdfMicroCourseEntity;
import com.xh.microrecord.entity.PowerPointEntity;
import com.xh.microrecord.entity.SectionEntity;
import com.xh.microrecord.entity.StrokesAction;
import com.xh.microrecord.lisener.ConvertWebpCallBack;
import com.xh.microrecord.lisener.MicroRecordListener;
import com.xh.microrecord.lisener.PowerPointJsListener;
import com.xh.microrecord.utils.ConvertWebpTools;
import com.xh.microrecord.utils.DateUtils;
import com.xh.microrecord.utils.GeometryViewHandler;
import com.xh.microrecord.utils.PackCwpFile;
import com.xh.microrecord.utils.TimeUtil;
import com.xh.microrecord.utils.file.CourseCompress;
import com.xh.microrecord.utils.file.FileUtils;
import com.xh.microrecord.widget.RecordScrollView;
import com.xh.player.action.base.BaseAction;
import com.xh.player.action.base.BasePenAction;
import com.xh.player.action.ppt.PowerPointAreaAction;
import com.xh.player.action.ppt.PowerPointEffectAction;
import com.xh.player.action.ppt.PowerPointFullScreenAction;
import com.xh.player.action.ppt.PowerPointMediaAction;
import com.xh.player.cover.widget.CoverBlockView;
import com.xh.player.model.MouseAction;
import com.xh.player.util.ImageUtils;
import com.xh.player.util.PdfHandWritingHelper;
import com.xh.player.widget.MakerHandWritingView;
import com.xh.player.widget.RecordHandWritingListener;
import com.xh.player.widget.RecordPDFView;
import com.xh.player.widget.RecordPdfHandWritingView;
import com.xh.player.widget.RecordPdfListener;
import com.xh.player.widget.ZoomLayout;
import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HandWritingView;
import com.pelnotor.xh_handwriting.ScrollHandWritingView;
import com.pelnotor.xh_handwriting.inner.PathInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @description 动作数据采集
 */
public class MicroRecordModel implements IRecordCallBack {

    private static final String TAG = "MicroRecordModel";
    /**
     * Holds the current pen size, color and status, page index, scroll offsets, record time and
     * amplitude. The listeners below update it, and init gives the same instance to actionBuilder.
     * startRecord resets it through clearCourseData.
     */
    private final RecordStatusParams recordStatusParams = new RecordStatusParams();
    private final ActionBuilder actionBuilder = new ActionBuilder();

    /**
     * Copy-on-write, so the loop in saveCourseWare walks a snapshot and an append made during
     * serialization cannot make it throw ConcurrentModificationException.
     */
    private final List<BaseAction> actionList = new CopyOnWriteArrayList<>();
    /**
     * Compared against "PDF", "PPT", "PAGES" and "IMAGE". Any other value falls to the default
     * branches, which treat the course like the scroll-view types. It must be set before
     * setResourcePath and startRecord, because both branch on it.
     */
    private String courseType = "PDF";
    private String subCourseType = "";
    private MicroRecordListener microRecordListener;
    private IMediaRecorderManager mediaRecorderManager;
    private boolean isNeedThumbnailBitmap = true;
    private MicroCourseEntity microCourseEntity;
    private String rootPath;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs this model, and
     * that thread must have a Looper. Progress callbacks and CourseCompress both use it.
     */
    private final Handler handler = new Handler();
    private String resourcePath;
    private String coverListData;
    private CourseCompress courseCompress;
    private IAudioProvider audioProvider;
    private String pdfHandWritingNoteDir;
    /**
     * Written by the MediaRecorderManager callback registered in init; the long value is narrowed
     * to int.
     */
    private int totalTime;
    /**
     * Reused drawing surface for captureBitmap; getCourseThumbnail recreates both only when the
     * course view size changes.
     */
    private Canvas canvas;
    private Bitmap captureBitmap;
    /**
     * Volatile so that the flag set in onDestroy is seen by the packaging and conversion
     * callbacks, which check it before calling the listener.
     */
    private volatile boolean isDestroyed;

    /**
     * 手写
     */
    private final RecordHandWritingListener majorRecordHandWritingListener = new MicroRecordHandWritingListener();

    /**
     * 附白
     */
    private final RecordHandWritingListener minorRecordHandWritingListener = new MicroRecordHandWritingListener();

    /**
     * 讲解笔
     */
    private final RecordHandWritingListener explainRecordHandWritingListener = new MicroRecordHandWritingListener();

    /**
     * Zoom and page-scroll events become actions while recording and also while paused; only an
     * idle recorder drops them. The builder methods read the view state directly instead of using
     * the callback arguments.
     */
    private final RecordPdfListener pdfListener = new RecordPdfListener() {
        @Override
        public void onZoom(float scaleFactor, PointF scalePoint) {
            if (!isRecording() && !isPausing()) return;
            addZoomAction();
        }

        @Override
        public void onPageScroll(int page, float positionOffset) {
            if (!isRecording() && !isPausing()) return;
            createPdfScrollAction();
        }
    };


    /**
     * Converts timeline, full-screen and embedded-media messages from the PowerPoint page into
     * actions, under the same recording-or-paused gate as the PDF listener.
     */
    private final PowerPointJsListener powerPointJsListener = new PowerPointJsListener() {
        @Override
        public void onSendCurrentTimeLine(int page, int anim,
                                          int subAnim, boolean isShow, long stamp) {
            if (!isRecording() && !isPausing()) return;
            // Stores the page reported by the animation timeline as the current page.
            // pptIndexChange only skips a write that would leave the value unchanged.
            if (pptIndexChange(page)) {
                //记录当前页码
                recordStatusParams.setCurrentPageIndex(page);
            }
            PowerPointEffectAction action = actionBuilder.obtainPowerPointAction(page, anim, subAnim, isShow, stamp);
            addAction(action);
        }

        @Override
        public void onSendFullScreen(boolean fullScreen) {
            if (!isRecording() && !isPausing()) return;
            PowerPointFullScreenAction action = actionBuilder.obtainPowerPointFullScreenAction(fullScreen);
            addAction(action);
        }

        @Override
        public void onSendMediaTimeLineExactly(int pages, int eid,
                                               double offset, int isPlay, long stamp, int platform) {
            if (!isRecording() && !isPausing()) return;
            PowerPointMediaAction action = actionBuilder
                    .obtainPowerPointMediaAction(pages, eid, offset, isPlay, stamp, platform);
            addAction(action);
        }
    };

    /**
     * Receives scroll and pinch-zoom events from the drawable scroll view used by non-PDF courses.
     */
    private final RecordScrollView.IScrollRecorder scrollRecorder = new RecordScrollView.IScrollRecorder() {

        @Override
        protected void onScrollChange(int scrollX, int scrollY) {
            //记录子视图滚动坐标
            recordStatusParams.setScrollX(scrollX);
            recordStatusParams.setScrollY(scrollY);
            // Unlike the other listeners, a scroll while paused only updates the stored offsets.
            // For example, a scroll to (0, 800) during a pause records nothing, and the next
            // scroll after resume records its own position.
            if (!isRecording() || isPausing()) return;
            // The coordinate arguments are zero; the scroll offsets written just above are in the
            // status params the builder was given.
            Action action = actionBuilder.obtainAction(0, 0, MouseAction.WM_VSCROLL, 0);
            addAction(action);
        }

        @Override
        public void onScale(float currentZoom, float centerX, float centerY) {
            if (!isRecording() && !isPausing()) return;
            addCanvasZoomAction(currentZoom, centerX, centerY);
        }
    };

    private boolean isExplaining = false;

    /**
     * Posted once for every progress update. It reads the time and amplitude when it runs, so it
     * reports the latest values. microRecordListener must be set before recording starts.
     */
    private final Runnable callBackRecordProgress = new Runnable() {
        @Override
        public void run() {
            microRecordListener.onRecordProgress(recordStatusParams.getCurrentRecordTime());
            microRecordListener.onAmplitudeCallback(recordStatusParams.getAmplitude());
        }
    };

    /**
     * 设置课件子类型
     *
     * @param type
     */
    public void setSubCourseType(String type) {
        this.subCourseType = type;
    }

    /**
     * 是否需要生成缩略图
     *
     * @param needThumbnailBitmap
     */
    public void setNeedThumbnailBitmap(boolean needThumbnailBitmap) {
        isNeedThumbnailBitmap = needThumbnailBitmap;
    }

    /**
     * 选择课件类型
     *
     * @param courseType
     */
    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }


    /**
     * 设置PDF目录数据
     *
     * @param coverListData
     */
    public void setCoverListData(String coverListData) {
        this.coverListData = coverListData;
    }

    private String getPdfHandWritingNoteDir() {
        return pdfHandWritingNoteDir;
    }

    public void setPdfHandWritingNoteDir(String pdfHandWritingNoteDir) {
        this.pdfHandWritingNoteDir = pdfHandWritingNoteDir;
    }

    /**
     * 设置 Audio Provider 进行时钟提供者
     *
     * @param audioProvider
     */
    public void setUpAudioProvider(IAudioProvider audioProvider) {
        this.audioProvider = audioProvider;
    }


    /**
     * True when the reported page differs from the stored page index.
     */
    private boolean pptIndexChange(int page) {
        int index = recordStatusParams.getCurrentPageIndex();
        if (index != page) return true;

        return false;
    }


    /**
     * Records the PDF zoom factor, with the pivot expressed as a fraction of the view size. For
     * example, a pivot at (540, 960) on a 1080×1920 view gives (0.5, 0.5). No action is added
     * while the view has no pivot.
     */
    private void addZoomAction() {
        RecordPDFView pdfView = pdfListener.getPdfView();
        float factor = pdfView.getZoom();
        PointF point = pdfView.getPivot();
        if (point == null) return;
        float x = point.x / pdfView.getWidth();
        float y = point.y / pdfView.getHeight();
        BaseAction action = actionBuilder.obtainPdfZoomAction(x, y, factor);
        addAction(action);
    }

    /**
     * Records the current page, the position offset, and the view's x/y content offsets divided by
     * its width and height. For example, an x offset of -200 on a 1000-wide view is stored as
     * -0.2.
     */
    private void createPdfScrollAction() {
        PDFView pdfView = pdfListener.getPdfView();
        int page = pdfView.getCurrentPage();
        float positionOffset = pdfView.getPositionOffset();
        float x = pdfView.getCurrentXOffset() / pdfView.getWidth();
        float y = pdfView.getCurrentYOffset() / pdfView.getHeight();
        BaseAction action = actionBuilder.obtainPdfScrollAction(page, positionOffset, x, y);
        addAction(action);
    }


    public void setMicroRecordListener(MicroRecordListener microRecordListener) {
        this.microRecordListener = microRecordListener;
    }


    public long getDuration() {
        return recordStatusParams.getCurrentRecordTime();
    }


    /**
     * Does no recording-state check of its own; each caller decides whether an event counts.
     * obtainPdfNoteAction and checkNeedRepairAction append to the list directly.
     */
    private void addAction(BaseAction action) {
        actionList.add(action);
    }


    /**
     * 获取课件画板宽高
     *
     * @return
     */
    private int[] getCourseWidthHeight() {
        // PDF courses measure the PDF view and all other types measure the drawable scroll view,
        // so the matching view must already be attached to its listener.
        int width, height;
        if (courseType.equals("PDF")) {
            RecordPDFView pdfView = pdfListener.getPdfView();
            width = pdfView.getWidth();
            height = pdfView.getHeight();
        } else {
            RecordScrollView drawableScrollView = scrollRecorder.getDrawableScrollView();
            width = drawableScrollView.getWidth();
            height = drawableScrollView.getHeight();
        }
        return new int[]{width, height};
    }

    /**
     * 获取当前截图
     *
     * @return
     */
    private Bitmap getCourseThumbnail() {
        // The returned bitmap is the cached field, so a later capture overwrites its pixels.
        int[] widthHeight = getCourseWidthHeight();
        int width = widthHeight[0], height = widthHeight[1];
        // Allocates a new ARGB_8888 bitmap only on the first call or when the course view size has
        // changed, and binds the reused canvas to it.
        if (captureBitmap == null || (captureBitmap.getWidth() != width ||
                captureBitmap.getHeight() != height)) {
            captureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(captureBitmap);
        }
        // Clears the previous capture, because the views draw over whatever is already in the
        // bitmap.
        captureBitmap.eraseColor(Color.TRANSPARENT);
        // For PDF courses the page is drawn first, then the main handwriting layer, then any cover
        // blocks found under the PDF view's grandparent, so the covers end up on top.
        switch (courseType) {
            case "PDF":
                RecordPDFView pdfView = pdfListener.getPdfView();
                ViewGroup parent = (ViewGroup) pdfView.getParent();
                pdfView.draw(canvas);
                captureHandWritingView();
                drawCoverBlockView((ViewGroup) parent.getParent(), canvas);
                break;
            default:
                RecordScrollView scrollView = scrollRecorder.getDrawableScrollView();
                scrollView.draw(canvas);
                break;
        }

        return captureBitmap;
    }

    /**
     * Walks the view tree depth-first and draws every CoverBlockView it finds. Each cover is
     * switched to an opaque white style with stripes and no tips for the capture. It is then set
     * back to the translucent "#CCF5F5F5" style with divider lines shown. These are fixed values,
     * not the cover's previous settings.
     */
    private void drawCoverBlockView(ViewGroup parentView, Canvas canvas) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            if (childView instanceof CoverBlockView) {
                CoverBlockView coverView = (CoverBlockView) childView;
                coverView.setCoverColor(Color.WHITE);
                coverView.setTipVisible(false);
                coverView.setCoverStripeVisible(true);
                coverView.setLineVisibleBetweenOpened(false);
                canvas.save();
                // Offsets by the child's own scroll, as a parent does when it draws a child. The
                // child's left/top position is not added, so the child is drawn from the canvas
                // origin.
                canvas.translate(-childView.getScrollX(), -childView.getScrollY());
                childView.draw(canvas);
                canvas.restore();
                coverView.setCoverColor(Color.parseColor("#CCF5F5F5"));
                coverView.setTipVisible(false);
                coverView.setCoverStripeVisible(false);
                coverView.setLineVisibleBetweenOpened(true);
            } else if (childView instanceof ViewGroup) {
                drawCoverBlockView((ViewGroup) childView, canvas);
            }
        }
    }

    /**
     * Scales the canvas by the handwriting view's scaleX/scaleY so the strokes match the on-screen
     * zoom. save/restore keeps that scale from affecting the cover blocks drawn next.
     */
    private void captureHandWritingView() {
        canvas.save();
        RecordPdfHandWritingView pdfHandWritingView = majorRecordHandWritingListener.getRecordPdfHandWritingView();
        canvas.scale(pdfHandWritingView.getScaleX(),
                pdfHandWritingView.getScaleY());

        pdfHandWritingView.draw(canvas);
        canvas.restore();
    }


    /**
     * Only PPT courses are validated here, so setCourseType must come first for the check to run.
     * For PDF, getSectionEntity may later replace this value with the name of a copied file.
     */
    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
        switch (courseType) {
            case "PPT":
                checkPowerPointResource(resourcePath);
                break;
            default:
                break;
        }
    }

    private void checkPowerPointResource(String resourcePath) {
        PowerPointRecorder.checkPowerPointFolderValid(resourcePath);
    }


    /**
     * Records the canvas zoom with its center expressed as a fraction of the scroll view size, in
     * the same way as addZoomAction.
     */
    private void addCanvasZoomAction(float currentZoom, float centerX, float centerY) {
        ZoomLayout drawableScrollView = scrollRecorder.getDrawableScrollView();
        float x = centerX / drawableScrollView.getWidth();
        float y = centerY / drawableScrollView.getHeight();
        BaseAction action = actionBuilder.obtainZoomAction(x, y, currentZoom);
        addAction(action);
    }


    /**
     * Adds the action regardless of recording state.
     */
    public void obtainPageCanvasMatrixAction(float currentZoom, float dx, float dy) {
        BaseAction action = actionBuilder.obtainPageMatrixAction(currentZoom, dx, dy);
        addAction(action);
    }

    /**
     * obtainPageChangeAction takes no page argument, so the new index is written to the status
     * params the builder holds before the action is built.
     */
    public void addPageChangeAction(int pageIndex) {
        recordStatusParams.setCurrentPageIndex(pageIndex);
        BaseAction action = actionBuilder.obtainPageChangeAction();
        addAction(action);
    }


    /**
     * PPT and PAGES use the page-level layer action and PDF uses its own. Any other course type,
     * such as IMAGE, records nothing.
     */
    public void addHandwritingLayerAction(boolean visible) {
        BaseAction action;
        switch (courseType) {
            case "PPT":
            case "PAGES":
                action = actionBuilder.obtainPageHandwritingLayerAction(visible);
                break;
            case "PDF":
                action = actionBuilder.obtainHandwritingLayerAction(visible);
                break;
            default:
                return;
        }
        addAction(action);
    }

    /**
     * The flag also changes behavior elsewhere: it decides which recorder handles PDF pen events,
     * which clear action is built, and which pen-up type checkNeedRepairAction appends.
     */
    public void addExplainHandwritingLayerAction(boolean visible) {
        isExplaining = visible;
        BaseAction action = actionBuilder.obtainExplainHandwritingLayerAction(visible);
        addAction(action);
    }


    /**
     * Must be called before isRecording, startRecord or any listener callback, since they all use
     * mediaRecorderManager. setUpAudioProvider must be called before this method for the provider
     * to reach the recorder.
     */
    public void init(Context context, String path) {
        rootPath = path;
        mediaRecorderManager = new MediaRecorderManager(context, totalTime -> {
            Log.e(TAG, "totalTime:" + totalTime);
            this.totalTime = (int) totalTime;
        });
        if (audioProvider != null) {
            mediaRecorderManager.setUpAudioProvider(audioProvider);
        }
        mediaRecorderManager.setRecordCallBack(this);
        actionBuilder.setRecordStatusParams(recordStatusParams);
        courseCompress = new CourseCompress(handler);
    }


    public RecordHandWritingListener obtainExplainHandWritingListener() {
        return explainRecordHandWritingListener;
    }

    public RecordHandWritingListener obtainHandWritingListener() {
        return majorRecordHandWritingListener;
    }

    public RecordHandWritingListener obtainMinorHandWritingListener() {
        return minorRecordHandWritingListener;
    }


    /**
     * Applies only to PDF courses and only while actively recording, not paused. It needs the
     * course directory created by startRecord.
     */
    public void updatePDFPageStroke(String md5, String strokeFilePath) {
        if (!courseType.equals("PDF")) return;
        if (!isRecording()) return;
        String noteDir = microCourseEntity.getDirectory() + File.separator + "pdfNote";
        PDFRecorder.updatePageStrokeFile(majorRecordHandWritingListener, noteDir,
                md5, strokeFilePath);
    }


    public RecordPdfListener obtainPdfListener() {
        return pdfListener;
    }

    public PowerPointJsListener obtainPowerPointJsListener() {
        return powerPointJsListener;
    }


    public RecordScrollView.IScrollRecorder obtainScrollRecordListener() {
        return scrollRecorder;
    }


    //绘图类型对应的笔状态码
    private int getPenStatus(DrawType type) {
        int penStatus;
        switch (type) {
            case LINE:
                penStatus = 10;
                break;
            case TRIANGLE:
                penStatus = 11;
                break;
            case RECTANGLE:
                penStatus = 12;
                break;
            case OVAL:
                penStatus = 14;
                break;
            case TRAPEZIUM:
                penStatus = 13;
                break;
            case COORDINATE:
                penStatus = 15;
                break;
            case NUMBER_AXIS:
                penStatus = 16;
                break;
            case DASHLINE:
                penStatus = 17;
                break;
            case DASH:
                penStatus = 21;
                break;
            case CIRCLE_INCLUSIVE_CENTER:
                penStatus = 18;
                break;
            case ARC2:
                penStatus = 19;
                break;
            case ARROW:
                penStatus = 3;
                break;
            case CIRCLE:
                penStatus = 20;
                break;
            case CUBE:
                penStatus = 22;
                break;
            case RHOMBUS:
                penStatus = 23;
                break;
            case PARALLELOGRAM:
                penStatus = 24;
                break;
            case CYLINDER:
                penStatus = 25;
                break;
            case CONE:
                penStatus = 26;
                break;
            default:
                penStatus = 2;
        }
        return penStatus;
    }

    public boolean isRecording() {
        return mediaRecorderManager.isRecording();
    }

    public boolean isPausing() {
        return mediaRecorderManager.isPausing();
    }

    /**
     * A call while already recording is ignored. The handwriting view is checked, and its rubber
     * size and axis unit are stored. The action list and status are then cleared, and a new course
     * entity is created along with its folders. Initial view state is recorded next, so those
     * actions come first in the list. Finally the pen button is intercepted and audio starts into
     * the entity's audio file.
     */
    public void startRecord() {
        if (mediaRecorderManager.isRecording()) return;
        switch (courseType) {
            case "PDF":
                PDFRecorder.checkHandWritingView(majorRecordHandWritingListener);
                RecordPdfHandWritingView pdfView = majorRecordHandWritingListener.getRecordPdfHandWritingView();
                recordStatusParams.setRubberSize(pdfView.getRubberSize());
                recordStatusParams.setAxisUnit(pdfView.getAxisUnit());
                break;
            default:
                PowerPointRecorder.checkHandWritingView(majorRecordHandWritingListener);
                MakerHandWritingView handWritingView = majorRecordHandWritingListener.getMakerHandWritingView();
                recordStatusParams.setRubberSize(handWritingView.getRubberSize());
                recordStatusParams.setAxisUnit(handWritingView.getAxisUnit());
                break;
        }
        clearCourseData();
        microCourseEntity = getSectionEntity(rootPath, courseType);
        microCourseEntity.setAxisUnit(recordStatusParams.getAxisUnit());
        recordDataBeforeRecord();
        setInterceptPenButton(true);
        mediaRecorderManager.startRecord(microCourseEntity.getAudioFile());
    }

    /**
     * Restarts the recorder on the audio file of the course created by startRecord, so startRecord
     * must have run first.
     */
    public void resumeRecord() {
        mediaRecorderManager.startRecord(microCourseEntity.getAudioFile());
    }

    /**
     * Records the state the view has when recording begins. PAGES records nothing. PDF records its
     * note strokes, zoom and scroll. Other types record both layers' existing strokes (none for
     * PPT), the canvas zoom and the scroll position.
     */
    private void recordDataBeforeRecord() {
        switch (courseType) {
            case "PAGES":
                break;
            case "PDF":
                obtainPdfNoteAction();
                addZoomAction();
                createPdfScrollAction();
                break;
            default:
                recordStrokes(majorRecordHandWritingListener);
                recordStrokes(minorRecordHandWritingListener);
                RecordScrollView scrollView = scrollRecorder.getDrawableScrollView();
                if (scrollView != null) {
                    // The same view, reached through its ZoomLayout type for the zoom getters.
                    ZoomLayout uzScrollView = scrollRecorder.getDrawableScrollView();
                    addCanvasZoomAction(uzScrollView.getCurrentZoom(), uzScrollView.getCenterX(), uzScrollView.getCenterY());
                    recordStatusParams.setScrollX(scrollView.getScrollX());
                    recordStatusParams.setScrollY(scrollView.getScrollY());
                    Action action = actionBuilder.obtainAction(0, 0, MouseAction.WM_VSCROLL, 0);
                    addAction(action);
                }
                break;
        }
    }

    /**
     * Adds one stroke action holding the layer's current strokes. It does nothing when the layer
     * has no view or the course is PPT.
     */
    private void recordStrokes(RecordHandWritingListener listener) {
        MakerHandWritingView handWritingView = listener.getMakerHandWritingView();
        if (handWritingView == null) return;
        String strokes = handWritingView.getStrokes();
        switch (courseType) {
            case "PPT":
                break;
            default:
                BaseAction action = actionBuilder.obtainStrokeAction(strokes);
                addAction(action);
                break;
        }
    }


    /**
     * Copies the image into the course's StandardPicture folder under a name built from the
     * current millisecond and "_image", records the insert with the rectangle's edges, and returns
     * that name. An empty path or an invalid file returns "" and adds nothing.
     */
    public String obtainImageInsertAction(RectF rectF, String path) {
        if (TextUtils.isEmpty(path)) return "";
        if (FileUtils.invalidFile(path)) return "";
        String directory = microCourseEntity.getDirectory();
        String md5 = DateUtils.getCurTimeMillis() + "_image";
        String imageDir = directory + File.separator + "StandardPicture";
        FileUtils.copyFile(path, imageDir + File.separator + md5);
        BaseAction action = actionBuilder
                .obtainImageInsertAction(MouseAction.WM_INSERT_STANDARDPICTURES,
                        rectF.left, rectF.top, rectF.right, rectF.bottom, directory, md5);
        addAction(action);
        return md5;
    }

    /**
     * 添加图片
     *
     * @param rectF
     * @param bitmap
     * @return
     */
    public String obtainImageInsertAction(RectF rectF, Bitmap bitmap, int page) {
        // A null or zero-sized bitmap returns "" with no action. Otherwise the bitmap is saved
        // under a millisecond-based name and the insert is recorded for the given page.
        if (bitmap == null || (bitmap.getWidth() == 0 || bitmap.getHeight() == 0)) return "";
        String directory = microCourseEntity.getDirectory();
        String md5 = DateUtils.getCurTimeMillis() + "_image";
        String imagePath = directory + File.separator + "StandardPicture" + File.separator + md5;
        FileUtils.createFile(imagePath);
        long time = System.currentTimeMillis();
        ImageUtils.saveBitmapToLocal(imagePath, bitmap);
        Log.d(TAG, "图片压缩耗时:" + (System.currentTimeMillis() - time));
        BaseAction action = actionBuilder
                .obtainImageInsertAction(MouseAction.WM_INSERT_STANDARDPICTURES,
                        rectF.left, rectF.top, rectF.right, rectF.bottom, directory, md5, page);
        addAction(action);
        return md5;
    }

    public void obtainImageDeleteAction(String md5, int page) {
        // An empty or null id records nothing; otherwise a delete action is built with the course
        // directory and page.
        if (md5 == null || md5.isEmpty()) return;
        String path = microCourseEntity.getDirectory();
        BaseAction action = actionBuilder
                .obtainImageDeleteAction(MouseAction.WM_DELETE_PICTURES, path, md5, page);
        addAction(action);
    }


    /**
     * Uses the page index last stored in the status params.
     */
    public void obtainPowerPointStrokeAction(String strokes) {
        obtainPowerPointStrokeAction(strokes,
                recordStatusParams.getCurrentPageIndex());
    }


    public void obtainPowerPointStrokeAction(String strokes, int page) {
        // Unlike most recorders, this is dropped while paused.
        if (!isRecording()) return;
        BaseAction action = actionBuilder.obtainStrokeAction(strokes, page);
        addAction(action);
    }


    /**
     * Copies the PDF note strokes into the course and records one StrokesAction pointing at them.
     * Nothing happens when no note directory is set. The helper converts the stroke files using
     * the handwriting view's size and scale offset, and each result overwrites a mirrored file
     * under the course's "pdfNote" folder. The action is still added when the helper returns null.
     */
    private void obtainPdfNoteAction() {
        String noteDir = getPdfHandWritingNoteDir();
        if (TextUtils.isEmpty(noteDir)) return;

        File file = new File(noteDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        String noteChildDir = microCourseEntity.getDirectory() + File.separator + "pdfNote";

        ScrollHandWritingView pdfHandWritingView = majorRecordHandWritingListener.getRecordPdfHandWritingView();
        int w = pdfHandWritingView.getmWidth();
        int h = pdfHandWritingView.getmHeight();
        float offset = pdfHandWritingView.getStrokeScaleOffset();
        HashMap<File, String> map = PdfHandWritingHelper.covertStroke(w, h, offset, noteDir);
        if (map != null) {
            for (Map.Entry<File, String> entry : map.entrySet()) {
                File key = entry.getKey();
                String value = entry.getValue();
                // Swaps the note directory prefix for the course copy. For example, with noteDir
                // "/n", the file "/n/p1" becomes "<course dir>/pdfNote/p1".
                String dst = key.getAbsolutePath().replace(noteDir, noteChildDir);
                FileUtils.deleteFile(dst);
                FileUtils.writeAppendFile(dst, value, false);
            }
        }
        // The action stores the path relative to the course entity, so the packaged course does
        // not depend on where it was recorded.
        String relativePath = microCourseEntity.removeDirectory(noteChildDir);
        StrokesAction action = actionBuilder.obtainStrokesAction(relativePath);
        actionList.add(action);
    }


    /**
     * The list is emptied and the status reset together, so a new recording never inherits actions
     * or pen, page or scroll state from the last one.
     */
    private void clearCourseData() {
        actionList.clear();
        recordStatusParams.reset();
    }


    /**
     * A cover list applies to one recording only; it is cleared once the PDF entity has taken it.
     */
    private void resetCoverListData() {
        setCoverListData(null);
    }


    public void stopRecord() {
        stopRecord(true);
    }


    /**
     * Accepts a paused recorder as well as an active one. The audio time is read before the
     * recorder stops and is stored as the course total. Then the course is either packaged or its
     * working files are deleted.
     */
    public void stopRecord(boolean needPackage) {
        if (!mediaRecorderManager.isRecording() && !mediaRecorderManager.isPausing()) return;
        checkNeedRepairAction();
        long time = mediaRecorderManager.getCurrentAudioTime();
        microCourseEntity.setTotalTime(time);
        mediaRecorderManager.stopRecord();
        mediaRecorderManager.resetStatus();
        if (needPackage) {
            packageCourse();
        } else {
            clearCourseWokeSpace();
        }
        setInterceptPenButton(false);
    }

    /**
     * Only an active recording can be paused. Open strokes are closed first, so the action list
     * never ends mid-stroke across a pause.
     */
    public void pauseRecord() {
        if (!mediaRecorderManager.isRecording()) return;
        checkNeedRepairAction();
        mediaRecorderManager.stopRecord();
    }

    /**
     * When the last action is a pen down or move, a clone of it with an up type is appended so the
     * stroke ends. PDF courses outside explain mode use PDF_PEN_UP; all others use LBUTTONUP. For
     * example, a list ending in MOUSEMOVE at (x, y) gains a LBUTTONUP at the same point.
     */
    private void checkNeedRepairAction() {
        if (actionList.isEmpty()) return;
        int last = actionList.size() - 1;
        BaseAction lastAction = actionList.get(last);
        MouseAction mouseAction = lastAction.getAction();
        if (mouseAction == MouseAction.LBUTTONDOWN
                || mouseAction == MouseAction.MOUSEMOVE
                || mouseAction == MouseAction.PDF_PEN_DOWN
                || mouseAction == MouseAction.PDF_PEN_MOVE) {
            BasePenAction basePenAction = (BasePenAction) lastAction;
            try {
                BasePenAction action = (BasePenAction) basePenAction.clone();
                boolean isPdf = courseType.equals("PDF");
                MouseAction type = isPdf && !isExplaining ? MouseAction.PDF_PEN_UP : MouseAction.LBUTTONUP;
                action.setAction(type);
                actionList.add(action);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 课件打包
     */
    private void packageCourse() {
        // Without a listener nothing is packaged, and the working files are left in place.
        if (microRecordListener == null) return;
        microRecordListener.onPackageCourseStart();
        Bitmap bitmap = null;
        if (isNeedThumbnailBitmap) {
            bitmap = getCourseThumbnail();
        }
        switch (courseType) {
            case "PDF":
                savePDFCourse(bitmap);
                break;
            default:
                saveCourse(bitmap);
                break;
        }
    }

    /**
     * Packs the course with the scroll view size and the handwriting view height. Just before
     * packing, PPT resources are copied and every action is written to the action file. After a
     * successful pack, the thumbnail is converted and the listener is told the path.
     */
    private void saveCourse(Bitmap thumbnailBitmap) {
        RecordScrollView scrollView = scrollRecorder.getDrawableScrollView();
        MakerHandWritingView handWritingView = majorRecordHandWritingListener.getMakerHandWritingView();
        final int width = scrollView.getWidth();
        final int height = scrollView.getHeight();
        int mH = handWritingView.getHeight();

        final PackCwpFile packCwpFile = new PackCwpFile((SectionEntity) microCourseEntity, width, height, mH, null);
        packCwpFile.setPackCourseWareCall(new PackCwpFile.PackCourseWareCall() {

            @Override
            public void onPreparePackage() {
                MicroRecordModel.this.onPreparePack(width, height);
                MicroRecordModel.this.saveCourseWare();

            }

            @Override
            public void onPackSuccess(String courseWarePath) {
                convertThumbnail(microCourseEntity.getDirectory(), thumbnailBitmap, courseWarePath);
            }
        });
        packCwpFile.registerSaveProgress(new PackCwpFile.SaveProgressObserver() {

            @Override
            public void needInitProgress() {
            }

            @Override
            public void saveSucceed() {
            }

            @Override
            public void saveProgress(int progress) {
                if (isDestroyed) return;
                microRecordListener
                        .onPackageCourseProgress(progress);
            }
        });
        packCwpFile.execute();
    }

    /**
     * For PPT courses only, copies the resource folder into the section root. It then stores the
     * path of the first "index.html" found, relative to the root. For example,
     * "/r/D/deck/index.html" under root "/r/D" becomes "/deck/index.html". A PowerPointEntity
     * sized to the canvas is created if none exists.
     */
    private void onPreparePack(int width, int height) {
        switch (courseType) {
            case "PPT":
                SectionEntity sectionEntity = (SectionEntity) microCourseEntity;
                File file = new File(resourcePath);
                String newDir = ((SectionEntity) microCourseEntity).getDirRoot() + File.separator + file.getName();
                Log.d(TAG, "newDir:" + newDir);
                long startTime = System.currentTimeMillis();
                FileUtils.copyDir(resourcePath, newDir);
                Log.d(TAG, "copy耗时：" + (System.currentTimeMillis() - startTime));

                String path = sectionEntity.getDirRoot();
                List<?> fileList = FileUtils.searchFileInDir(path, "index.html");
                String pptIndexFile = ((File) fileList.get(0)).getPath();
                pptIndexFile = pptIndexFile.replace(path, "");
                Log.d(TAG, "pptIndexFile:" + pptIndexFile);
                PowerPointEntity powerPointEntity = sectionEntity.getPowerPointEntity();
                if (powerPointEntity == null) {
                    powerPointEntity = new PowerPointEntity();
                    powerPointEntity.setPptWidth(width);
                    powerPointEntity.setPptHeight(height);
                    powerPointEntity.setCourseCanvasHeight(height);
                    sectionEntity.setPowerPointEntity(powerPointEntity);
                }
                powerPointEntity.setPptIndexFile(pptIndexFile);
                break;
            default:
                break;
        }
    }

    /**
     * 保存pdf课件
     *
     * @param bitmap
     */
    private void savePDFCourse(Bitmap bitmap) {
        // Writes the entity's serialized form, after a "JSON" header line, to its config file
        // before compressing.
        FileUtils.writeAppendFile(microCourseEntity.getConfigFilePath(),
                "JSON" + "\n" + microCourseEntity.serialize().toString(), false);
        String courseRootDir = microCourseEntity.getDirectory();
        // The archive sits next to the course directory inside the absolute root, which is why
        // clearCourseWokeSpace keeps files ending in "mcwp".
        String courseZipPath = courseRootDir + ".mcwp";
        courseCompress.compress(microCourseEntity.getAbsoluteRootPath(), courseZipPath, new CourseCompress.CompressCallBack() {
            @Override
            public void onPrepare() {
                // Actions are written to the action file just before compression, so the archive
                // includes them.
                saveCourseWare();
            }

            @Override
            public void onProgress(int progress) {
                if (isDestroyed) return;
                microRecordListener.onPackageCourseProgress(progress);
            }

            @Override
            public void onComplete() {
                convertThumbnail(courseRootDir, bitmap, courseZipPath);
            }
        });
    }

    /**
     * The thumbnail path is the parent of the course directory plus "thumbnail". For example,
     * "/x/R/D" gives "/x/R/thumbnail". It is encoded as WebP at quality 100 when thumbnails are
     * wanted and a bitmap exists. The working files are cleared in both branches before the
     * destroyed check, so cleanup happens even after onDestroy.
     */
    private void convertThumbnail(String courseRootDir, Bitmap bitmap, String courseZipPath) {
        if (isNeedThumbnailBitmap && bitmap != null) {
            String thumbnailPath = courseRootDir.substring(0, courseRootDir.lastIndexOf(File.separator)) + File.separator + "thumbnail";
            ConvertWebpTools.getInstance().convertToWebp(bitmap, 100, thumbnailPath, new ConvertWebpCallBack() {
                @Override
                public void endConvert(String path) {
                    clearCourseWokeSpace();
                    if (isDestroyed) return;
                    microRecordListener.onPackageCourseComplete(courseZipPath, thumbnailPath, recordStatusParams.getCurrentRecordTime());
                }
            });
        } else {
            clearCourseWokeSpace();
            if (isDestroyed) return;
            microRecordListener.onPackageCourseComplete(courseZipPath, "", recordStatusParams.getCurrentRecordTime());
        }
    }


    /**
     * Deletes every top-level entry of the course's absolute root except packed files (names
     * ending in "cwp", which includes "mcwp") and the "thumbnail" entry, leaving only the outputs.
     */
    private void clearCourseWokeSpace() {
        String rootDir = microCourseEntity.getAbsoluteRootPath();
        File dirRoot = new File(rootDir);
        if (!dirRoot.exists()) return;
        File[] files = dirRoot.listFiles();
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith("cwp")
                    || name.endsWith("mcwp")
                    || name.equals("thumbnail")) continue;
            if (file.isDirectory()) {
                FileUtils.deleteDir(file);
            } else {
                FileUtils.deleteFile(file);
            }
        }
    }


    /**
     * May arrive off the main thread; the value is stored and delivery is moved to the handler's
     * thread.
     */
    @Override
    public void onRecordProgress(long progress) {
        recordStatusParams.setCurrentRecordTime(progress);
        handler.post(callBackRecordProgress);
    }

    @Override
    public void onAmplitudeCallback(int amplitude) {
        // Only stored here; it reaches the listener with the next progress post.
        recordStatusParams.setAmplitude(amplitude);
    }


    /**
     * 录制数据
     *
     * @param rootPath
     * @param
     * @return
     */
    private MicroCourseEntity getSectionEntity(String rootPath, String courseType) {
        // PPT, PAGES and IMAGE all get a SectionEntity tagged with the course and sub-types. PDF
        // gets a PdfMicroCourseEntity, and any other type gets a bare MicroCourseEntity.
        MicroCourseEntity microCourseEntity;
        switch (courseType) {
            case "PPT":
                SectionEntity sectionEntity = getSectionEntity(rootPath);
                sectionEntity.setCourseType(courseType);
                sectionEntity.setSubCourseType(subCourseType);
                microCourseEntity = sectionEntity;
                break;
            case "PAGES":
                sectionEntity = getSectionEntity(rootPath);
                sectionEntity.setCourseType(courseType);
                sectionEntity.setSubCourseType(subCourseType);
                microCourseEntity = sectionEntity;
                break;
            case "IMAGE":
                sectionEntity = getSectionEntity(rootPath);
                sectionEntity.setCourseType(courseType);
                sectionEntity.setSubCourseType(subCourseType);
                microCourseEntity = sectionEntity;
                break;
            case "PDF":
                PdfMicroCourseEntity pdfEntity = new PdfMicroCourseEntity();
                initBaseCourseEntity(rootPath, courseType, pdfEntity);
                boolean isLocalFile = FileUtils.isFile(resourcePath);
                // A local PDF is copied into the course's "pdf" folder under a millisecond-based
                // name. resourcePath is then replaced by that bare file name, which is what the
                // entity stores.
                if (isLocalFile) {
                    String pdfPath = pdfEntity.getDirectory() + File.separator + "pdf";
                    FileUtils.createDirs(pdfPath);
                    String pdfName = System.currentTimeMillis() + ".pdf";
                    String dstPath = pdfPath + File.separator + pdfName;
                    FileUtils.copyFile(resourcePath, dstPath);
                    resourcePath = pdfName;
                }
                pdfEntity.setPdfPath(resourcePath);
                pdfEntity.setLocal(isLocalFile);
                pdfEntity.setCoverListData(coverListData);
                pdfEntity.setSubCourseType(subCourseType);
                resetCoverListData();
                microCourseEntity = pdfEntity;
                break;
            default:
                microCourseEntity = new MicroCourseEntity();
                break;
        }
        return microCourseEntity;
    }

    /**
     * Builds the layout root/<random name>/<millis>, using the canvas size of the course view. It
     * creates the "VoiceFile" and "VideoRecordFile" folders that hold the audio and action files.
     */
    private void initBaseCourseEntity(String rootPath, String courseType, MicroCourseEntity microCourseEntity) {
        int[] courseWidthHeight = getCourseWidthHeight();
        microCourseEntity.setCourseCanvasWidth(courseWidthHeight[0]);
        microCourseEntity.setCourseCanvasHeight(courseWidthHeight[1]);
        String rootName = TimeUtil.randomFileName2("", "-");
        microCourseEntity.setAbsoluteRootPath(rootPath + File.separator + rootName);
        microCourseEntity.setCourseType(courseType);
        microCourseEntity.setName("microRecord");
        String directory = microCourseEntity.getAbsoluteRootPath() + File.separator + System.currentTimeMillis();
        microCourseEntity.setDirectory(directory);

        String audioPath = directory + File.separator + "VoiceFile";
        microCourseEntity.setAudioFile(audioPath + File.separator + "microRecordAudio");
        String videoPath = directory + File.separator + "VideoRecordFile";
        microCourseEntity.setActionFile(videoPath + File.separator + "recordFile");
        FileUtils.createDirs(audioPath);
        FileUtils.createDirs(videoPath);
    }

    /**
     * Builds the layout rootPath/<millis>/<timestamp>. The audio file is named
     * "<timestamp>-android_make.amr" under "VoiceFile", and the action file is
     * "VideoRecordFile/android_make". Only the course directory and the audio folder are created
     * here.
     */
    private SectionEntity getSectionEntity(String rootPath) {
        String rootPathName = rootPath + File.separator + System.currentTimeMillis();
        SectionEntity sectionEntity = new SectionEntity();
        sectionEntity.setDirRoot(rootPathName);
        String name = String.valueOf(DateUtils.getTimesTamp());
        sectionEntity.setSectionDirName(name);

        //课件路径
        String dir = rootPathName + File.separator + name;
        sectionEntity.setDirectory(dir);

        //音频
        String audioDir = dir + File.separator + "VoiceFile";
        sectionEntity.setAudioDir(audioDir);
        String audioName = name + "-android_make.amr";
        sectionEntity.setAudioFile(audioDir + File.separator + audioName);

        //动作文件
        String actionFile = dir + File.separator + "VideoRecordFile" + File.separator + "android_make";
        sectionEntity.setActionFile(actionFile);

        FileUtils.createDirs(dir);
        FileUtils.createDirs(audioDir);
        return sectionEntity;
    }


    private void saveCourseWare() {
        // Every action is serialized, in list order, into one string that is appended to the
        // action file in a single write.
        StringBuilder builder = new StringBuilder();
        for (BaseAction action : actionList) {
            action.serialize(builder);
        }
        FileUtils.writeAppendFile(microCourseEntity.getActionFile(),
                builder.toString(), true);
    }

    private void saveAction(StringBuilder builder, BaseAction baseAction, final String path) {
        // Resets the builder so it can be reused across calls, and appends one serialized action
        // to the given file.
        builder.setLength(0);
        baseAction.serialize(builder);
        FileUtils.writeAppendFile(path, builder.toString(), true);
    }

    public int getAudioTotalTime() {
        return totalTime;
    }

    /**
     * Stops listener callbacks and drops pending progress posts; it does not stop the recorder.
     */
    public void onDestroy() {
        isDestroyed = true;
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Applies to all three layers; a layer with no view attached is skipped.
     */
    public void setInterceptPenButton(boolean intercept) {
        setInterceptPenButtonInner(intercept, majorRecordHandWritingListener);
        setInterceptPenButtonInner(intercept, minorRecordHandWritingListener);
        setInterceptPenButtonInner(intercept, explainRecordHandWritingListener);
    }

    /**
     * PDF courses use each layer's PDF handwriting view and the other types use the maker view.
     */
    protected void setInterceptPenButtonInner(boolean intercept, RecordHandWritingListener handWritingListener) {
        if (courseType.equals("PDF")) {
            RecordPdfHandWritingView pdfHandWritingView = handWritingListener.getRecordPdfHandWritingView();
            if (pdfHandWritingView != null) {
                pdfHandWritingView.setInterceptPenButton(intercept);
            }
        } else {
            MakerHandWritingView handWritingView = handWritingListener.getMakerHandWritingView();
            if (handWritingView != null) {
                handWritingView.setInterceptPenButton(intercept);
            }
        }
    }

    /**
     * Shared by the main, minor and explain layers. It turns pen events into actions and keeps the
     * pen state in the status params current.
     */
    private class MicroRecordHandWritingListener extends RecordHandWritingListener {
        @Override
        public void onTouchEvent(MotionEvent event) {
            // The base class handles the event first, whether or not recording is on.
            super.onTouchEvent(event);
            if (!isRecording() && !isPausing()) return;
            // Touches made while a geometry shape tool is active are not recorded as pen actions;
            // the shape is recorded once in onSaveGeometry.
            if (GeometryViewHandler.isGeometryViewDrawType(recordStatusParams.getPenStatus()))
                return;
            BaseAction action = null;
            switch (courseType) {
                case "PDF":
                    // In explain mode, PDF pen input is recorded through the PowerPoint recorder,
                    // the same as non-PDF courses. Otherwise the PDF recorder is used, and the
                    // event is dropped when its area check fails.
                    if (isExplaining) {
                        if (PowerPointRecorder.checkNotAreaAction(this)) {
                            action = PowerPointRecorder.obtainPenAction(event, actionBuilder);
                        }
                    } else {
                        if (!PDFRecorder.checkNotAreaAction(this)) return;
                        action = PDFRecorder.obtainPenAction(event, actionBuilder);
                    }
                    break;
                default:
                    if (PowerPointRecorder.checkNotAreaAction(this)) {
                        action = PowerPointRecorder.obtainPenAction(event, actionBuilder);
                    }
                    break;
            }
            if (action != null) {
                addAction(action);
            }

        }

        @Override
        public void onPaintSizeThresholdChange(float paintSize) {
            super.onPaintSizeThresholdChange(paintSize);
            // Stored in every state so the next recording's actions use the latest size.
            recordStatusParams.setPenSize(paintSize);
        }

        @Override
        public void onPenColorChange(int color) {
            super.onPenColorChange(color);
            recordStatusParams.setPenColor(color);
        }

        @Override
        public void onClear() {
            super.onClear();
            if (!isRecording() && !isPausing()) return;
            switch (courseType) {
                case "PDF":
                    if (isExplaining) {
                        addAction(actionBuilder.obtainClearCanvasAction());
                    } else {
                        addAction(actionBuilder.obtainPDFClearCanvasAction());
                    }
                    break;
                default:
                    addAction(actionBuilder.obtainClearCanvasAction());
                    break;
            }
        }

        @Override
        public void setToRubber() {
            super.setToRubber();
            //橡皮擦状态
            recordStatusParams.setPenStatus(7);
        }

        @Override
        public void onSaveGeometry(HandWritingView view) {
            super.onSaveGeometry(view);
            if (!isRecording() && !isPausing()) return;
            switch (courseType) {
                case "PDF":
                    int w = view.getmWidth();
                    int h = view.getmHeight();
                    float strokeScale = majorRecordHandWritingListener.getRecordPdfHandWritingView().getStrokeScaleOffset();
                    PathInfo pathInfo = view.getGeometryPathInfo();
                    String strokes = view.getGeometryStrokesOnly();
                    if (strokes != null) {
                        strokes = PdfHandWritingHelper.covertStrokeOnly(w, h, strokeScale, strokes);
                    } else {
                        strokes = "";
                    }
                    String geometricPathInfo = GeometryViewHandler.convert(strokes);
                    BaseAction action = actionBuilder.obtainPDFGeometryViewAction(geometricPathInfo, pathInfo);
                    addAction(action);
                    break;
                default:
                    pathInfo = view.getGeometryPathInfo();
                    String path = "";
                    if (pathInfo != null) {
                        path = GeometryViewHandler.convert(pathInfo.path);
                    }
                    BaseAction action1 = actionBuilder.obtainGeometryViewAction(path, pathInfo);
                    addAction(action1);
                    break;
            }
        }

        @Override
        public void onDrawTypeChange(DrawType drawType) {
            super.onDrawTypeChange(drawType);
            // Maps the new shape type to its code so that later touch events and the geometry
            // check use it.
            int penStatus = getPenStatus(drawType);
            recordStatusParams.setPenStatus(penStatus);
        }

        @Override
        public void onSave(RectF rectF, int type, float offsetX, float offsetY) {
            super.onSave(rectF, type, offsetX, offsetY);
            PowerPointAreaAction action = actionBuilder.obtainAreaAction(rectF, type, offsetX, offsetY);
            addAction(action);
        }
    }
}
