/*
 * Declares what the maker screen offers its presenter. That covers drawing and scrolling the audio
 * wave and its range cursors, and the record, re-record and preview controls. It also covers the
 * handwriting canvas with its pens, rubber, area and geometry tools, and the PowerPoint web view
 * and PDF view. Floating pictures and videos and progress, toast and dialog feedback round it out.
 * Most calls push state down to widgets; a few read layout sizes or wave data back. getContext,
 * getResources, post and dispatchTouchEvent have the signatures of Android's View methods, so a
 * view class can meet them with its own.
 */
package com.zalnerex.cwpmaker.other.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.xh.player.action.base.BasePenAction;
import com.xh.player.ppt.PowerPointJsInterface;
import com.xh.player.widget.RecordPdfListener;
import com.zalnerex.cwpmaker.widget.FloatingPictureView;
import com.pelnotor.xh_handwriting.HandWritingView;

import java.util.List;

public interface IMakerView {

    void initPDFView(String notePath);

    void saveProgress(int progess);

    void saveSucceed();

    void dispatchAreaAction(RectF rectF, int actionType, float offsetX, float offsetY);

    /**
     * Wave samples are read one by one by index; getMaxWaveIndex gives the bound for these
     * indexes.
     */
    int getWaveDataByIndex(int index);

    int getWaveTimeByIndex(int index);

    int getMaxWaveIndex();

    void updatePreviewRecordSelect(boolean isPreviewRecord);

    /**
     * Maps a float percent, counted from startIndex, to a wave index.
     */
    int calculateIndexByPercent(int startIndex, float percent);

    /**
     * count is passed along with both ends of the range.
     */
    void deleteWaveDataRange(int startIndex, int endIndex, int count);

    /**
     * Same as drawScrollWave below, but it also takes an end index for the cursor range.
     */
    void drawCursorScrollWave(float percent, int startIndex, int endIndex);

    void drawScrollWave(float percent, int startIndex);

    List<Integer> getOriginalWaveList();

    /**
     * Sizes and positions come back as int arrays, as with getPowerPointWebViewSize,
     * getMainLayoutWidthHeight and getCurrentLocation.
     */
    int[] getCanvasWidthHeight();

    void updateCanvasLayoutParams(int width, int height);

    boolean hasGeometryView();

    void onStartReRecord();

    boolean isRendering();

    void requestScrollViewDisallowInterceptTouchEvent(boolean disallowIntercept);

    void actionPdfViewScroll(float currentOffsetX, float currentOffsetY);

    void actionPdfZoom(float zoom, float pointX, float pointY);

    void awakenScrollBars();

    void scrollToIndex(int index);

    void hideRangeCursor();

    void scrollToFirstWave();

    void refreshPdfView();

    void updateToolIcon(int toolIcon);

    void updatePowerPointTouchEnableVisible(boolean visible);

    void updatePowerPointTouchEnableController(boolean pptTouchEnable);

    void performCurveToolTypeClick();

    /**
     * Takes a List<Integer> wave, the type AmrWaveDecoder hands to onDecodeComplete, together with
     * its total time.
     */
    void restoreWaveView(List<Integer> saveWaveList, int totalTimeLength);

    /**
     * One of three buffer-draw forms that share sample, time length and buffer index. This one
     * adds the current index and a percent, and the insert form is used while re-recording.
     */
    void drawDataBufferWaveCursor(int sampleData, int currentTimeLength, int currentBufferIndex, int currentIndex, float percent);

    boolean canReRecord();

    void resetWaveLineColors();

    void onFinishRerecord();

    void drawDataBufferWaveInsert(int sampleData, int currentTimeLength, int currentBufferIndex);

    void onCancelReRecord();

    void updateHandWritingViewStrokesThreshold(float strokesThreshold);

    void setHandwritingViewPenMarkVisible(boolean penMarkVisible);

    void setActionType(int handWritingActionType);

    void updateWaveTimeAfterInsert(int timeLength);

    boolean cursorVisible();

    void onColorPenChange(int penIcon, int penText);

    void onLineToolsChange(int toolIcon, int currentActionType);

    int getHandWritingActionType();

    int getAxisUnit();

    void updateAxisUnit(int axisUnit);

    boolean cancelRerecordVisible();

    void updateRecordBtnSelect(boolean isRecording);

    void updateRubberSize(int rubberSize);

    void onWritePenChange(int penColor, int currentToolType);

    void updateWaveViewContainerVisible(boolean visible);

    void updatePreviewRecordStatus(boolean inPreviewStatus);

    void setIsNoPathPen(boolean isNoPathPen);

    void setToRubber();

    void setPenColor(int penColor);

    void setWaveSurfaceViewTouchEnable(boolean canEnable);

    void updateRecordBtnVisible(boolean visible);

    void updateRecoveryEnable(boolean enable);

    void updateRevokeEnable(boolean enable);

    void updateRecordDuration(String duration);

    void updateProgressBar(int recordBuf);

    /**
     * Carries two ints, the record status and a control value.
     */
    void onRecordStatusChange(int recordStatus, int control);

    void updateAreaActionDrawable(int drawableResId);

    void clearHandWritingView();

    void updateAreaCaptureEnable(boolean canCapture);

    boolean handWritingViewCanRecovery();

    boolean handWritingViewCanRevoke();

    void scrollToIndicatorLine();

    void drawDataBufferWave(int sampleData, int currentTimeLength, int currentBufferIndex);

    int getScreenHeight();

    int[] getPowerPointWebViewSize();

    void onScaleHandWritingViewCanvas(int width, int height);

    void updatePowerPointWebViewSize(int webViewWidth, int webViewHeight);

    int[] getMainLayoutWidthHeight();

    void onBindWebView(WebViewClient webViewClient, WebChromeClient webViewChromeClient);

    void loadPowerPoint(String pptUrl);

    /**
     * postTask is passed along with the url, as onBindPDFView takes one with its layout.
     */
    void onInitPowerPointWebView(String pptUrl, Runnable postTask);

    void hideCanvasScreenShot();

    /**
     * isNoPathPen is passed with each event, besides the setter setIsNoPathPen.
     */
    void pourIntoTouchEvent(MotionEvent event, boolean isNoPathPen);

    void actionClearFloatView();

    void dispatchGeometryViewAction(String strokes);

    boolean dispatchTouchEvent(MotionEvent ev);

    void onUpdatePenColorViewSelected(int clickViewId);

    void bindViewDataCollection(View sender);

    Context getContext();

    boolean isOnIndicatorLine();

    boolean cursorEnable();

    void onUpdatePenSizeViewSelected(int clickViewId);

    void hideProgressBar();

    void initProgressBar(int stringRes);

    void onUpdatePenToolsViewSelected(int clickViewId);

    void hideCursor();

    void showCursor();

    void switchHandWritingView();

    void hideCursorText();

    void clearResourceContainer();

    void drawActionView(BasePenAction pptPenAction);

    void forwardResourceCenter();

    /**
     * Takes both a relative path and an insert path for the same picture, plus its bitmap.
     */
    void addImageViewToMain(ViewGroup.LayoutParams layoutParams, String relativePath, String insertPath, Bitmap bitmap);

    void hideRecordTime();

    void setBtnSelected(int clickViewId);

    boolean isHasFloatViewOnLayoutMain();

    void hideProgressDialog();

    void exitMaker();

    void drawPenMark(int axisX, int axisY);

    int getCurrentActionType();

    /**
     * Removes a child by View; the overload further down takes a video save path instead.
     */
    void removeMainChild(View view);

    void hideSelectResourcesPopWin();

    Resources getResources();

    void updateRecordCountDownVisible(boolean visible);

    void onAddJavascriptInterface(PowerPointJsInterface jsInterface, String interfaceName);

    void onStopRecord();

    void onStartRecord();

    void updateChooseCursorVisible(boolean canChooseCursor);

    void showCanvasScreenShot();

    String getCurrentPowerPointWebViewUrl();

    void onSelectResourcesPopupWindowHide();

    void floatViewLongClick(View sender);

    /**
     * Adds a floating picture from a file path; the overload below takes a bitmap already decoded.
     */
    FloatingPictureView addFloatImageView(String path);

    void setBlackBoardColor(int blackBoardColor);

    FrameLayout.LayoutParams obtainFloatVideoViewLayoutParams();

    void clearBlackBoard();

    void setCanHandWriting(boolean canHandWriting);

    FloatingPictureView addFloatImageView(Bitmap curBitmap);

    void showChooseResourceDialog();

    void showLongToast(String toast);

    void layoutBgPictureView(FrameLayout.LayoutParams layoutParams, Bitmap viewImage);

    void sendStickyBroadcast(Intent intent);

    void handWritingViewRecovery();

    void post(Runnable postTask);

    void setAreaActionListener(HandWritingView.IAreaActionListener areaActionListener);

    boolean resourcePopShowing();

    void showSelectResourcesPopWin(boolean isChecking);

    void showAreaActionsPop(int currentActionType);

    void setSaveToolEnable(boolean enable);

    void setScrollViewEnable(boolean enable);

    void finishSelf();

    void handWritingViewRevoke();

    void hideSaveToolView();

    void updateRecordCountDown(String countDown);

    void showProgressDialog(int resId);

    void addPicToSectionOnReady(String localImagePath);

    void showRenderingProgressBar();

    void onBindPDFView(String layoutPdf, RecordPdfListener recordPdfListener, Runnable postTask);

    void sendBroadCast(Intent intent);

    void onBindWebViewTouchListener(View.OnTouchListener powerPointTouchListener);

    void onDispatchPowerPointAction(String jsCode);

    void onActionEventSwitch(int action);

    void startVideoPreview(String videoSavePath);

    void showCursorText(String timeText, int measuredWidth);

    void hideRenderingProgressBar();

    /**
     * Overloads take either a string resource id or the text itself.
     */
    void showToast(int resId);

    void makeAllBtnClickUnEnable();

    void clickEnable(int viewRes, boolean enable);

    void showToast(String resource);

    void switchPdfScrollStatus(boolean scrollStatus);

    void setRecordTime(int x, int y, String text);

    void removeMainChild(String videoSavePath);

    /**
     * Both take left and top; actionScrollTo and actionScrollView are separate entry points.
     */
    void actionScrollTo(int left, int top);

    void actionScrollView(int left, int top);

    int[] getCurrentLocation();

}

