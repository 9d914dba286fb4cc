/*
 * Dispatches recorded course actions to an IActionExecutor, to the PowerPoint page as JavaScript
 * codes from PowerPointJsInterface, and to an optional VideoPlayerManager. Frame methods advance
 * playback. Reset, preview and render methods rebuild the board after a jump. The shared state is
 * the drawn flag on each action, currentPptIndex, lastPenAction, the page-replay flag and the
 * video URL map. Every loop walks getAllActions in list order, so "last" means latest in that
 * list. Page steps, full screen, media and videos get their drawn flags set from the time alone,
 * separately from the board actions, which are redrawn one by one.
 */
package com.xh.player.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.widget.FrameLayout;

import com.xh.player.action.base.BaseAction;
import com.xh.player.action.base.BaseGeometricViewAction;
import com.xh.player.action.base.BasePenAction;
import com.xh.player.action.base.BaseVideoAction;
import com.xh.player.action.pdf.PDFAreaAction;
import com.xh.player.action.pdf.PDFClearCanvasAction;
import com.xh.player.action.pdf.PDFPenAction;
import com.xh.player.action.pdf.PDFRecoveryAction;
import com.xh.player.action.pdf.PDFRevokeAction;
import com.xh.player.action.pdf.PDFScrollAction;
import com.xh.player.action.pdf.PDFStrokesAction;
import com.xh.player.action.pdf.PDFZoomAction;
import com.xh.player.action.pdf.PdfPicDelAction;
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
import com.xh.player.ppt.PowerPointJsInterface;
import com.xh.player.util.VideoPlayerManager;
import com.zalnerex.cwpmaker.ppt.PowerPointConstant;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replays a course's actions through an IActionExecutor. Each action carries a drawn flag: a
 * frame (renderCourseFrame) dispatches every action not drawn yet whose time has come, and a seek
 * clears the canvas, resets the flags and replays everything up to the new time
 * (previewBeforeActions, or renderPowerPointCourse for PowerPoint courses).
 * On a PowerPoint course the board actions belong to a page (pptIndex): only the current page's
 * are drawn, and a page change clears the writing and redraws the new page's.
 */
public class ActionDispatcher {

    /**
     * Source of the action list, stroke note paths, background pictures and the page index file.
     */
    private final IActionModelProvider actionModelProvider;
    private final IActionExecutor actionExecutor;
    private final IAudioPlayerStatusProvider audioPlayerStatusProvider;
    /**
     * May be null; every video path checks for it and does nothing then.
     */
    private final VideoPlayerManager videoPlayerManager;
    private final PowerPointJsInterface powerPointJsInterface;

    /**
     * The page whose board actions are drawn. Set by updateCurrentPowerPointIndex, changePage and
     * renderPowerPointCourse.
     */
    private int currentPptIndex;
    /**
     * True from replayPageState until the page reports its animations complete.
     */
    private boolean executingPowerPointAnima;
    /**
     * The last pen point sent to the writing view, until its stroke is closed.
     */
    private BasePenAction lastPenAction;
    /**
     * Video URL to local file, filled only by setVideoUrlPathMap.
     */
    private final Map<String, String> videoUrlPathMap = new HashMap<>();

    public ActionDispatcher(IActionModelProvider actionModelProvider, IActionExecutor actionExecutor,
                            IAudioPlayerStatusProvider audioPlayerStatusProvider, VideoPlayerManager videoPlayerManager,
                            PowerPointJsInterface powerPointJsInterface) {
        this.actionModelProvider = actionModelProvider;
        this.actionExecutor = actionExecutor;
        this.audioPlayerStatusProvider = audioPlayerStatusProvider;
        this.videoPlayerManager = videoPlayerManager;
        this.powerPointJsInterface = powerPointJsInterface;
    }

    // ---- frames

    /**
     * Dispatches, in list order, every action not drawn yet with a time up to time.
     */
    public void renderCourseFrame(int time) {
        for (BaseAction action : actionModelProvider.getAllActions()) {
            // Board actions of another page keep their flag false, so a later page change can
            // still draw them.
            if (!action.getHasDrew() && action.getTime() <= time && onCurrentPage(action)) {
                switchActionEvent(action);
                // Flagged after dispatch, so each action runs once until a reset clears the flag.
                action.setHasDrew(true);
            }
        }
    }

    /**
     * renderCourseFrame for a PowerPoint course: page steps, full screen and media go to the page,
     * and a step on another page changes page first.
     */
    public void renderPowerPointCourseFrame(int time) {
        for (BaseAction action : actionModelProvider.getAllActions()) {
            if (action.getHasDrew() || action.getTime() > time) {
                continue;
            }
            // A step on another page first switches page. That clears the writing and draws the
            // new page's board actions up to time, and only then is the step itself sent.
            if (action instanceof PowerPointEffectAction && action.getPptIndex() != currentPptIndex) {
                changePage(action.getPptIndex(), time);
            }
            if (!onCurrentPage(action)) {
                continue;
            }
            switchActionEvent(action);
            action.setHasDrew(true);
        }
    }

    /**
     * Draws the actions not drawn yet up to time, except page steps, full screen, media and video
     * (set by renderPowerPointCourse and videoActionBeforePreview).
     */
    public void previewBeforeActions(long time) {
        for (BaseAction action : actionModelProvider.getAllActions()) {
            // Page state and video are skipped because their flags are set from the time by
            // renderPowerPointCourse and videoActionBeforePreview.
            if (action.getHasDrew() || action.getTime() > time || isPageStateAction(action)
                    || action instanceof BaseVideoAction || !onCurrentPage(action)) {
                continue;
            }
            switchActionEvent(action);
            action.setHasDrew(true);
        }
    }

    /**
     * Dispatches one action to the executor (or to the page or the video player).
     */
    public void switchActionEvent(BaseAction action) {
        // The mouse action separates pen points from the other events read into
        // PowerPointPenAction, such as scroll, geometry and pictures, which go to
        // switchBoardAction.
        if (action instanceof BasePenAction && isPenPoint(action.getAction())) {
            drawPenAction((BasePenAction) action);
        } else if (action instanceof PowerPointPenAction) {
            switchBoardAction((PowerPointPenAction) action);
        } else if (action instanceof PowerPointAreaAction) {
            PowerPointAreaAction area = (PowerPointAreaAction) action;
            actionExecutor.dispatchAreaAction(area.getRectF(), area.getActionType(), area.getOffsetX(), area.getOffsetY());
        } else if (action instanceof PDFAreaAction) {
            PDFAreaAction area = (PDFAreaAction) action;
            actionExecutor.dispatchAreaAction(area.getRectF(), area.getActionType(), area.getOffsetX(), area.getOffsetY());
        } else if (action instanceof PowerPointClearCanvasAction || action instanceof PDFClearCanvasAction) {
            actionExecutor.clearHandWritingView();
        } else if (action instanceof PowerPointRevokeAction || action instanceof PDFRevokeAction) {
            actionExecutor.handWritingViewRevoke();
        } else if (action instanceof PowerPointRecoveryAction || action instanceof PDFRecoveryAction) {
            actionExecutor.handWritingViewRecovery();
        } else if (action instanceof BaseGeometricViewAction) {
            BaseGeometricViewAction geometry = (BaseGeometricViewAction) action;
            // The status switches the drawing mode before the stroke is drawn.
            actionExecutor.onActionEventSwitch(geometry.getStatus());
            actionExecutor.dispatchGeometryViewAction(geometry.getGeoStroke());
        } else if (action instanceof PdfPicInsertAction) {
            PdfPicInsertAction insert = (PdfPicInsertAction) action;
            addPicture(insert.getPicPath(), insert.getPicLeft(), insert.getPicTop(), insert.getPicWidth(), insert.getPicHeight());
        } else if (action instanceof PdfPicDelAction) {
            actionExecutor.removeMainChild(((PdfPicDelAction) action).getPicPath());
        } else if (action instanceof PDFScrollAction) {
            PDFScrollAction scroll = (PDFScrollAction) action;
            actionExecutor.switchPdfScrollStatus(true);
            actionExecutor.actionPdfViewScroll(scroll.getCurrentOffsetX(), scroll.getCurrentOffsetY());
            actionExecutor.switchPdfScrollStatus(false);
        } else if (action instanceof PDFZoomAction) {
            PDFZoomAction zoom = (PDFZoomAction) action;
            actionExecutor.actionPdfZoom(zoom.getZoom(), zoom.getPointX(), zoom.getPointY());
        } else if (action instanceof PDFStrokesAction) {
            PDFStrokesAction strokes = (PDFStrokesAction) action;
            // Prefers the provider's note path and falls back to the directory named in the line.
            String notePath = actionModelProvider.getStrokeActionNotePath(strokes);
            actionExecutor.putNoteData(notePath != null ? notePath : strokes.getNoteDir());
        } else if (action instanceof PowerPointEffectAction) {
            actionExecutor.onDispatchPowerPointAction(
                    PowerPointJsInterface.obtainPowerPointJsCode((PowerPointEffectAction) action));
        } else if (action instanceof PowerPointFullScreenAction) {
            actionExecutor.onDispatchPowerPointAction(
                    PowerPointJsInterface.obtainPowerPointJsCode((PowerPointFullScreenAction) action));
        } else if (action instanceof PowerPointMediaAction) {
            PowerPointMediaAction media = (PowerPointMediaAction) action;
            // Media is sent with its recorded type and time.
            dispatchMedia(media, media.getType(), media.getCurrentTime());
        } else if (action instanceof BaseVideoAction) {
            switchVideoAction((BaseVideoAction) action);
        }
    }

    private static boolean isPenPoint(MouseAction mouseAction) {
        return mouseAction == MouseAction.LBUTTONDOWN || mouseAction == MouseAction.MOUSEMOVE
                || mouseAction == MouseAction.LBUTTONUP || mouseAction == MouseAction.PDF_PEN_DOWN
                || mouseAction == MouseAction.PDF_PEN_MOVE || mouseAction == MouseAction.PDF_PEN_UP;
    }

    private void drawPenAction(BasePenAction action) {
        actionExecutor.drawAction(action);
        // An open stroke is remembered until its up point, so repairMotionEventUp can close it.
        lastPenAction = action.isUp() ? null : action;
        // The pen mark is drawn only while the audio plays, not during a preview.
        if (audioPlayerStatusProvider.isPlaying()) {
            actionExecutor.drawPenMark((int) action.getAxisX(), (int) action.getAxisY());
        }
    }

    private void switchBoardAction(PowerPointPenAction action) {
        MouseAction mouseAction = action.getAction();
        if (mouseAction == MouseAction.WM_VSCROLL) {
            actionExecutor.actionScrollView(action.getScrollX(), action.getScrollY());
        } else if (mouseAction == MouseAction.WM_GEOMETRIC_VIEW) {
            actionExecutor.onActionEventSwitch(action.getStatus());
            actionExecutor.dispatchGeometryViewAction(action.getGeometricPoints());
        } else if (mouseAction == MouseAction.WM_INSERT_STANDARDPICTURES
                || mouseAction == MouseAction.WM_INSERT_STANDARDPICTURES_STATIC) {
            addPicture(action.getPicPath(), action.getPicLeft(), action.getPicTop(), action.getPicWidth(), action.getPicHeight());
        } else if (mouseAction == MouseAction.WM_DELETE_PICTURES) {
            actionExecutor.removeMainChild(action.getPicPath());
        }
    }

    /**
     * The view is tagged with the picture's file name and its full path (which a delete names).
     */
    private void addPicture(String picPath, float left, float top, float width, float height) {
        // A null path, meaning no picture, is ignored.
        if (picPath == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        // Size and margins are truncated to int: 120.7 gives 120.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height);
        params.leftMargin = (int) left;
        params.topMargin = (int) top;
        // The name is taken after the last '/': "/a/b/c.png" gives "c.png".
        String name = picPath.substring(picPath.lastIndexOf('/') + 1);
        actionExecutor.addImageViewToMain(params, name, picPath, bitmap);
    }

    /**
     * Board actions on another PowerPoint page than the current one wait for their page.
     */
    private boolean onCurrentPage(BaseAction action) {
        boolean paged = action instanceof PowerPointPenAction || action instanceof PowerPointAreaAction
                || action instanceof PowerPointClearCanvasAction || action instanceof PowerPointRevokeAction
                || action instanceof PowerPointRecoveryAction;
        // Actions that are not tied to a page always count as on the current page.
        return !paged || action.getPptIndex() == currentPptIndex;
    }

    private static boolean isPageStateAction(BaseAction action) {
        return action instanceof PowerPointEffectAction || action instanceof PowerPointFullScreenAction
                || action instanceof PowerPointMediaAction;
    }

    // ---- reset

    /**
     * Clears the writing and the placed pictures. previewAfterClear: a replay from the start
     * follows, so the videos go too (videoActionBeforePreview puts them back).
     */
    public void clearCanvas(boolean previewAfterClear) {
        // The open stroke is dropped because its writing is gone.
        lastPenAction = null;
        actionExecutor.clearBlackBoard();
        if (previewAfterClear && videoPlayerManager != null) {
            videoPlayerManager.removeAllVideos();
        }
    }

    public void resetBaseActions() {
        for (BaseAction action : actionModelProvider.getAllActions()) {
            action.setHasDrew(false);
        }
    }

    /**
     * Marks everything but the page's steps, full screen, media and the videos as not drawn.
     */
    public void resetExcludePowerPointActions() {
        for (BaseAction action : actionModelProvider.getAllActions()) {
            // Page state and videos keep their flags; they are set later from the time alone.
            if (!isPageStateAction(action) && !(action instanceof BaseVideoAction)) {
                action.setHasDrew(false);
            }
        }
    }

    /**
     * Closes a stroke whose up point was never sent (a replay stopped mid-stroke).
     */
    public void repairMotionEventUp() {
        BasePenAction last = lastPenAction;
        lastPenAction = null;
        if (last == null || last.isUp()) {
            return;
        }
        // The clone becomes the up point of the matching pen kind, and the recorded action keeps
        // its own mouse action.
        BasePenAction up = (BasePenAction) last.clone();
        up.setAction(last instanceof PDFPenAction ? MouseAction.PDF_PEN_UP : MouseAction.LBUTTONUP);
        actionExecutor.drawAction(up);
    }

    /**
     * Lays out the course's background pictures at their [left, top].
     */
    public void layoutBgPictures() {
        Pair<Bitmap, int[]>[] pictures = actionModelProvider.getCwpBgPictures();
        // Null bitmaps are skipped; second holds [left, top].
        for (Pair<Bitmap, int[]> picture : pictures) {
            Bitmap bitmap = picture.first;
            if (bitmap == null) {
                continue;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            params.leftMargin = picture.second[0];
            params.topMargin = picture.second[1];
            actionExecutor.layoutBgPictureView(params, bitmap);
        }
    }

    // ---- PowerPoint pages

    public void updateCurrentPowerPointIndex(int pptIndex) {
        currentPptIndex = pptIndex;
    }

    public boolean pptIndexSame(int pptIndex) {
        return currentPptIndex == pptIndex;
    }

    public int getCurrentPPtIndex() {
        return currentPptIndex;
    }

    /**
     * True while the page replays recorded steps; steps the page reports then are not the user's.
     */
    public boolean isExecutingPowerPointAnima() {
        return executingPowerPointAnima;
    }

    /**
     * Whether a page step was recorded up to time.
     */
    public boolean hasExecutePowerPointAction(long time) {
        return lastEffectAction(time) != null;
    }

    /**
     * Brings the current page (just changed to while recording) back to the last step recorded on
     * it, without animations, then runs task.
     */
    public void executeWidthNoPowerPointEffect(Runnable task) {
        PowerPointEffectAction effect = null;
        // Keeps the last step of the current page in list order, whatever its time.
        for (BaseAction action : actionModelProvider.getAllActions()) {
            if (action instanceof PowerPointEffectAction && action.getPptIndex() == currentPptIndex) {
                effect = (PowerPointEffectAction) action;
            }
        }
        if (effect != null) {
            replayPageState(effect, null);
        }
        task.run();
    }

    /**
     * Re-renders a PowerPoint course at time: loads the page file if the web view shows another,
     * sets the page and step of the last step up to time (without animations), draws that page's
     * board actions, sets the videos, then runs complete.
     */
    public void renderPowerPointCourse(Runnable complete, long time) {
        // Kept as a Runnable so it can run at once or after the page has loaded.
        Runnable render = () -> {
            PowerPointEffectAction effect = lastEffectAction(time);
            if (effect != null) {
                // The page becomes that of the last step up to time; with no step, the current
                // page stays.
                currentPptIndex = effect.getPptIndex();
            }
            PowerPointFullScreenAction fullScreen = null;
            for (BaseAction action : actionModelProvider.getAllActions()) {
                if (isPageStateAction(action)) {
                    // Page state up to time is marked drawn so frames do not replay it. Later
                    // actions are marked undrawn so frames play them when their time comes.
                    action.setHasDrew(action.getTime() <= time);
                    if (action instanceof PowerPointFullScreenAction && action.getTime() <= time) {
                        fullScreen = (PowerPointFullScreenAction) action;
                    }
                }
            }
            if (effect != null) {
                replayPageState(effect, fullScreen);
            }
            // Videos first, then board actions. previewBeforeActions skips the videos and page
            // state already set here.
            videoActionBeforePreview(time);
            previewBeforeActions(time);
            complete.run();
        };
        String url = powerPointJsInterface.initIndexFileUrl(actionModelProvider.getPptIndexFile());
        // The same URL means the page is already loaded, so render runs at once.
        if (url.equals(actionExecutor.getCurrentPowerPointWebViewUrl())) {
            render.run();
        } else {
            // Otherwise, once the page has loaded it is asked to report animate complete, and
            // render runs on that report. Both callbacks are registered before the load starts.
            powerPointJsInterface.registerOnPageFinishedCallBack(() -> actionExecutor.onDispatchPowerPointAction(
                    PowerPointJsInterface.requestCallPowerPointAnimateComplete()));
            powerPointJsInterface.registerOnAnimateCompleteCallBack(render);
            actionExecutor.loadPowerPoint(url);
        }
    }

    /**
     * Sends the page to a step with animations off; the page's callOnAnimateComplete turns them
     * back on and ends the replay.
     */
    private void replayPageState(PowerPointEffectAction effect, PowerPointFullScreenAction fullScreen) {
        // Set first so that page reports during the replay can be told apart from the user's.
        executingPowerPointAnima = true;
        // Order: reset, animations off, jump to the step, optional full screen, register the
        // callback, then request the report, so the answer finds the callback in place.
        actionExecutor.onDispatchPowerPointAction(PowerPointJsInterface.obtainResetPowerPointAnimate());
        actionExecutor.onDispatchPowerPointAction(PowerPointJsInterface.obtainPowerPointEffectJsCode(false));
        actionExecutor.onDispatchPowerPointAction(PowerPointJsInterface.obtainPowerPointJsCode(effect));
        if (fullScreen != null) {
            actionExecutor.onDispatchPowerPointAction(PowerPointJsInterface.obtainPowerPointJsCode(fullScreen));
        }
        powerPointJsInterface.registerOnAnimateCompleteCallBack(() -> {
            actionExecutor.onDispatchPowerPointAction(PowerPointJsInterface.obtainPowerPointEffectJsCode(true));
            executingPowerPointAnima = false;
        });
        actionExecutor.onDispatchPowerPointAction(PowerPointJsInterface.requestCallPowerPointAnimateComplete());
    }

    /**
     * A step on another page during a preview: the writing is cleared and the new page's board
     * actions up to time are drawn again.
     */
    private void changePage(int pptIndex, int time) {
        // The stroke is dropped with the writing being cleared.
        lastPenAction = null;
        actionExecutor.clearHandWritingView();
        currentPptIndex = pptIndex;
        for (BaseAction action : actionModelProvider.getAllActions()) {
            // Only the new page's board actions are marked undrawn; everything else keeps its
            // flag.
            if (!isPageStateAction(action) && !(action instanceof BaseVideoAction) && onCurrentPage(action)) {
                action.setHasDrew(false);
            }
        }
        previewBeforeActions(time);
    }

    private PowerPointEffectAction lastEffectAction(long time) {
        PowerPointEffectAction last = null;
        for (BaseAction action : actionModelProvider.getAllActions()) {
            // Returns the last step in list order with a time up to time, or null.
            if (action instanceof PowerPointEffectAction && action.getTime() <= time) {
                last = (PowerPointEffectAction) action;
            }
        }
        return last;
    }

    // ---- PowerPoint media

    /**
     * The last media action of each media item of the current page up to time.
     */
    public Map<String, PowerPointMediaAction> findPowerPointMediaAction(int time) {
        Map<String, PowerPointMediaAction> mediaActions = new LinkedHashMap<>();
        for (BaseAction action : actionModelProvider.getAllActions()) {
            if (action instanceof PowerPointMediaAction && action.getTime() <= time
                    && action.getPptIndex() == currentPptIndex) {
                PowerPointMediaAction media = (PowerPointMediaAction) action;
                // Keyed by media type and index, for example "1_0". A later action replaces an
                // earlier one under the same key, and the map keeps each key's first position.
                mediaActions.put(media.getMediaType() + "_" + media.getIndex(), media);
            }
        }
        return mediaActions;
    }

    /**
     * Plays the media that were playing at time, from where they had got to.
     */
    public void startPowerPointMedia(int time) {
        for (PowerPointMediaAction media : findPowerPointMediaAction(time).values()) {
            // Only media whose last action is a start were playing at time.
            if (media.getType() == PowerPointConstant.MEDIA_TYPE_START) {
                dispatchMedia(media, PowerPointConstant.MEDIA_TYPE_START, positionAt(media, time));
            }
        }
    }

    public void pausePowerPointMedia(int time) {
        for (PowerPointMediaAction media : findPowerPointMediaAction(time).values()) {
            if (media.getType() == PowerPointConstant.MEDIA_TYPE_START) {
                // Pauses each playing media at the position it had reached.
                dispatchMedia(media, PowerPointConstant.MEDIA_TYPE_PAUSE, positionAt(media, time));
            }
        }
    }

    /**
     * Puts each media of the page at its position at time, paused, then runs complete.
     */
    public void seekPowerPointMedia(int time, Runnable complete) {
        for (PowerPointMediaAction media : findPowerPointMediaAction(time).values()) {
            if (media.getType() == PowerPointConstant.MEDIA_TYPE_START) {
                dispatchMedia(media, PowerPointConstant.MEDIA_TYPE_PAUSE, positionAt(media, time));
            } else {
                dispatchMedia(media, PowerPointConstant.MEDIA_TYPE_SEEK, media.getCurrentTime());
            }
        }
        complete.run();
    }

    private static int positionAt(PowerPointMediaAction media, long time) {
        // Recorded position plus the time since the action. Recorded at 5000 ms when the course
        // was at 12000, the position at 15000 is 8000.
        return (int) (media.getCurrentTime() + (time - media.getTime()));
    }

    private void dispatchMedia(PowerPointMediaAction media, int type, int currentTime) {
        actionExecutor.onDispatchPowerPointAction(PowerPointJsInterface.obtainPowerPointMediaActionJsCode(
                media.getMediaType(), type, currentTime, media.getIndex(), media.getParam()));
    }

    // ---- videos

    public void setVideoUrlPathMap(Map<String, String> urlPathMap) {
        // The entries are copied, so later changes to the caller's map are not seen.
        videoUrlPathMap.clear();
        videoUrlPathMap.putAll(urlPathMap);
    }

    /**
     * Points the inserted videos at their local files (after a restore or download).
     */
    public void updateVideoAction() {
        for (BaseAction action : actionModelProvider.getAllActions()) {
            if (action instanceof VideoInsertAction) {
                VideoInsertAction insert = (VideoInsertAction) action;
                // Inserts with no local path for their URL keep their current path.
                String path = videoUrlPathMap.get(insert.getVideoUrl());
                if (path != null) {
                    insert.setVideoPath(path);
                    if (videoPlayerManager != null) {
                        videoPlayerManager.addUrlLocalPathMap(insert.getVideoUrl(), path);
                    }
                }
            }
        }
    }

    public Bitmap getFirstVideoFrame(String videoPath) {
        return VideoPlayerManager.getFirstFrame(videoPath);
    }

    /**
     * Sets the videos as they were at time: shown where inserted, at their volume, paused at their
     * position; one that was playing is marked for VideoPlayerManager.resumeCurrentVideo.
     */
    public void videoActionBeforePreview(long time) {
        if (videoPlayerManager == null) {
            return;
        }
        // Keyed by URL, so videos are shown in insertion order. An insert of the same URL replaces
        // the earlier state under the same key.
        Map<String, VideoState> states = new LinkedHashMap<>();
        List<BaseAction> actions = actionModelProvider.getAllActions();
        for (BaseAction action : actions) {
            if (!(action instanceof BaseVideoAction)) {
                continue;
            }
            // Video flags are set from the time: done up to time, pending after it.
            action.setHasDrew(action.getTime() <= time);
            if (action.getTime() > time) {
                continue;
            }
            String url = ((BaseVideoAction) action).getVideoUrl();
            if (action instanceof VideoInsertAction) {
                VideoState state = new VideoState();
                state.insert = (VideoInsertAction) action;
                state.thumbnailPath = state.insert.getThumbnailPath();
                states.put(url, state);
                continue;
            }
            // Actions whose URL was not inserted, or was deleted, up to time are ignored.
            VideoState state = states.get(url);
            if (state == null) {
                continue;
            }
            if (action instanceof VideoStartAction) {
                state.playing = true;
                state.progress = ((VideoStartAction) action).getProgress();
                // The start time is kept so the position can advance while the video plays.
                state.since = action.getTime();
            } else if (action instanceof VideoPauseAction) {
                state.playing = false;
                state.progress = ((VideoPauseAction) action).getProgress();
                state.thumbnailPath = ((VideoPauseAction) action).getThumbnailPath();
            } else if (action instanceof VideoVolumeAction) {
                state.volume = ((VideoVolumeAction) action).getVolume();
            } else if (action instanceof VideoDeleteAction) {
                states.remove(url);
            }
        }
        // The videos are removed and rebuilt from the states.
        videoPlayerManager.removeAllVideos();
        videoPlayerManager.setCurrentVideo(null);
        for (Map.Entry<String, VideoState> entry : states.entrySet()) {
            VideoState state = entry.getValue();
            videoPlayerManager.showVideo(state.insert, decode(state.insert.getThumbnailPath()));
            videoPlayerManager.setVideoVolume(entry.getKey(), state.volume);
            // A playing video has advanced since its start: a start at progress 3000 when the
            // course was at 10000 gives 7000 at time 14000. A paused video stays at its progress.
            int position = state.playing ? (int) (state.progress + time - state.since) : state.progress;
            // A playing video gets no thumbnail. A paused one gets its pause frame, or the insert
            // thumbnail if it was never paused.
            videoPlayerManager.pauseVideo(entry.getKey(), position, state.playing ? null : decode(state.thumbnailPath));
            if (state.playing) {
                // If several were playing, the last one in map order stays current.
                videoPlayerManager.setCurrentVideo(entry.getKey());
            }
        }
    }

    private static class VideoState {
        VideoInsertAction insert;
        String thumbnailPath;
        boolean playing;
        int progress;
        long since;
        /**
         * Full volume until a volume action says otherwise.
         */
        float volume = 1f;
    }

    private void switchVideoAction(BaseVideoAction action) {
        if (videoPlayerManager == null) {
            return;
        }
        String url = action.getVideoUrl();
        if (action instanceof VideoInsertAction) {
            VideoInsertAction insert = (VideoInsertAction) action;
            videoPlayerManager.showVideo(insert, decode(insert.getThumbnailPath()));
        } else if (action instanceof VideoStartAction) {
            // Plays from the recorded progress.
            videoPlayerManager.playVideo(url, ((VideoStartAction) action).getProgress());
        } else if (action instanceof VideoPauseAction) {
            VideoPauseAction pause = (VideoPauseAction) action;
            videoPlayerManager.pauseVideo(url, pause.getProgress(), decode(pause.getThumbnailPath()));
        } else if (action instanceof VideoVolumeAction) {
            videoPlayerManager.setVideoVolume(url, ((VideoVolumeAction) action).getVolume());
        } else if (action instanceof VideoDeleteAction) {
            videoPlayerManager.removeVideo(url);
        }
    }

    private static Bitmap decode(String path) {
        // A null path gives a null bitmap without decoding anything.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
