/*
 * Declares the calls a replay target must answer. Besides giving out its Context and Resources and
 * accepting Runnables through post, it takes commands that load and drive a PowerPoint view
 * through URLs and script strings, paint or clear the blackboard, place and remove images and
 * video, scroll and zoom the PDF and canvas, edit handwriting and geometry, and switch layers.
 * Apart from the three getters, every method returns void, so a caller gets nothing back from a
 * command.
 */
package com.xh.player.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.xh.player.action.base.BasePenAction;

/**
 * The screen that replays actions for ActionDispatcher (the maker's ActionExecutorImpl).
 */
public interface IActionExecutor {

    Context getContext();

    void post(Runnable runnable);

    Resources getResources();

    void loadPowerPoint(String powerPointUrl);

    String getCurrentPowerPointWebViewUrl();

    void onDispatchPowerPointAction(String jsCode);

    void dispatchPowerPointStrokeAction(String strokes);

    void clearBlackBoard();

    void layoutBgPictureView(FrameLayout.LayoutParams layoutParams, Bitmap bitmap);

    void setBlackBoardColor(int color);

    void addImageViewToMain(FrameLayout.LayoutParams imageLayoutParams, String relativePath, String insertPath,
                            Bitmap localBitmap);

    void removeMainChild(String deletePath);

    void addVideoViewToMain(FrameLayout.LayoutParams videoLayoutParams, Bitmap bitmap);

    /**
     * PDF scroll offsets are floats, while actionScrollView takes int left and top values.
     */
    void actionPdfViewScroll(float currentOffsetX, float currentOffsetY);

    void actionScrollView(int left, int top);

    void actionPdfZoom(float zoom, float pointX, float pointY);

    void switchPdfScrollStatus(boolean scrollStatus);

    void actionCanvasZoom(float scale, float focusX, float focusY);

    /**
     * Takes a scale with a translation, where actionCanvasZoom takes a scale with a focus point.
     */
    void onActionCanvasMatrix(float scale, float translateX, float translateY);

    void dispatchAreaAction(RectF rectF, int actionType, float offsetX, float offsetY);

    void clearHandWritingView();

    void handWritingViewRecovery();

    void handWritingViewRevoke();

    void dispatchGeometryViewAction(String stokes);

    void onActionEventSwitch(int status);

    void drawAction(BasePenAction pptPenAction);

    void drawPenMark(int axisX, int axisY);

    void switchExplainLayer(int layerAction);

    void switchDraftLayer(int layerAction);

    void putNoteData(String noteDir);
}
