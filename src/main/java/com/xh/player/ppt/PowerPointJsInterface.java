/*
 * Bridges a slide-show web page and the native player in both directions. Methods marked
 * @JavascriptInterface receive the page's timeline, full-screen and media reports, wrap each in an
 * action object on the main thread and hand it to the registered IPowerPointCallBack. Static
 * builders return "javascript:" URLs that drive the page the other way. Two one-shot Runnables are
 * also held: a page-finished task, run by the next timeline report, and an animate-complete task,
 * run when the page calls callOnAnimateComplete. onDestroy drops both tasks.
 */
package com.xh.player.ppt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.xh.player.action.ppt.PowerPointEffectAction;
import com.xh.player.action.ppt.PowerPointFullScreenAction;
import com.xh.player.action.ppt.PowerPointMediaAction;
import com.zalnerex.cwpmaker.ppt.IPowerPointCallBack;
import com.zalnerex.cwpmaker.utils.ViewHandler;

import java.util.Locale;

public class PowerPointJsInterface {
    /**
     * Main-thread handler for subclasses that post the page's calls themselves.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    @JavascriptInterface
    public void sendCurrentTimeLine(final int pageIndex, final int step, final int trigger, final boolean isBack, final long timeStamp) {
        Log.d(TAG, "pageIndex:" + pageIndex + " step:" + step + " trigger:" + trigger + " isBack:" + isBack + " timeStamp:" + timeStamp);
        // Bridge methods run on a WebView thread, not the UI thread, so the action is built and
        // dispatched inside the Runnable handed to ViewHandler.runOnMain.
        ViewHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Any pending page-finished task runs before this report is forwarded, so the
                // first timeline report after registration triggers it.
                checkCallOnPageFinished();

                PowerPointEffectAction powerPointEffectAction = new PowerPointEffectAction();
                powerPointEffectAction.setPptIndex(pageIndex);
                powerPointEffectAction.setStep(step);
                powerPointEffectAction.setBack(isBack);
                powerPointEffectAction.setTrigger(trigger);
                powerPointEffectAction.setTimeStamp(timeStamp);
                powerPointCallBack.obtainPowerPointAction(powerPointEffectAction);
            }
        });
    }

    /**
     * The task is cleared after it runs, so later timeline reports skip it until
     * registerOnPageFinishedCallBack supplies a new one.
     */
    protected void checkCallOnPageFinished() {
        if (onPageFinishedTask != null) {
            Log.e(TAG, "checkCallOnPageFinished");

            onPageFinishedTask.run();
            onPageFinishedTask = null;
        }
    }

    @JavascriptInterface
    public void sendFullScreen(final boolean isFullScreen) {
        Log.d(TAG, "sendFullScreen:" + isFullScreen);
        ViewHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                PowerPointFullScreenAction powerPointFullScreenAction = new PowerPointFullScreenAction(isFullScreen);
                powerPointCallBack.obtainPowerPointFullScreenAction(powerPointFullScreenAction);
            }
        });
    }

    /**
     * A media item of the page started, paused or was sought (mediaType 10001-10003) at
     * currentTime seconds.
     */
    @JavascriptInterface
    public void sendMediaTimeLineExactly(final int mediaId, final int mediaType, final double currentTime,
                                         final int expressionId, final long silent, final int pptIndex) {
        Log.d(TAG, "sendMediaTimeLineExactly mediaId:" + mediaId + " type:" + mediaType + " currentTime:" + currentTime);
        ViewHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                PowerPointMediaAction mediaAction = new PowerPointMediaAction();
                mediaAction.setMediaType(mediaId);
                mediaAction.setType(mediaType);
                // Seconds from the page become whole milliseconds, truncated: 2.5007 s gives 2500.
                mediaAction.setCurrentTime((int) (currentTime * 1000));
                mediaAction.setIndex(expressionId);
                mediaAction.setParam(silent);
                mediaAction.setPptIndex(pptIndex);
                powerPointCallBack.obtainPowerPointMediaAction(mediaAction);
            }
        });
    }

    @JavascriptInterface
    public void log(String log) {
        Log.d(TAG, "log:" + log);
    }

    @JavascriptInterface
    public void onPageLoaded() {
        Log.d(TAG, "onPageLoaded");
    }

    @JavascriptInterface
    public void success() {
        Log.d(TAG, "success");
    }

    @JavascriptInterface
    public void callOnAnimateComplete() {
        ViewHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "callOnAnimateComplete");
                // The field is cleared before the task runs, so the task can register a new
                // animate-complete callback without it being wiped. A call with nothing registered
                // only logs.
                if (onAnimateComplete != null) {
                    Runnable task = onAnimateComplete;
                    onAnimateComplete = null;
                    task.run();
                }
            }
        });
    }

    public static final String INTERFACE_NAME = "powerPointUtil";

    private static final String TAG = "PowerPointJsInterface";
    /**
     * Filled with page index, step, trigger and back flag, in that order, by both goSyncExec
     * builders below.
     */
    private static final String JS_SYNC_EXEC_FORMAT = "javascript:goSyncExec(%s,%s,%s,%s)";
    /**
     * Every bridge method dereferences this without a null check, so it must be set before the
     * page starts calling.
     */
    private IPowerPointCallBack powerPointCallBack;
    private Runnable onPageFinishedTask;
    private Runnable onAnimateComplete;

    /**
     * Replaces any pending task, so the latest registration wins.
     */
    public void registerOnPageFinishedCallBack(Runnable task) {
        onPageFinishedTask = task;
    }

    public void registerOnAnimateCompleteCallBack(Runnable task) {
        onAnimateComplete = task;
    }

    public void setPowerPointCallBack(IPowerPointCallBack powerPointCallBack) {
        this.powerPointCallBack = powerPointCallBack;
    }

    private static final String JS_SET_FULL_SCREEN_FORMAT = "javascript:setFullscreen(%s)";
    private static final String JS_SET_PPT_TOUCH_ENABLE = "javascript:setPreventTouch(%s)";

    /**
     * 获取js代码
     *
     * @param powerPointEffectAction
     * @return
     */
    public static String obtainPowerPointJsCode(PowerPointEffectAction powerPointEffectAction) {
        // Page 2, step 3, trigger 0 and back true give javascript:goSyncExec(2,3,0,true).
        return String.format(JS_SYNC_EXEC_FORMAT, powerPointEffectAction.getPptIndex(), powerPointEffectAction.getStep(), powerPointEffectAction.getTrigger(), powerPointEffectAction.isBack());
    }

    public static String obtainPowerPointPageChangeJsCode(int pptIndex){
        // Step and trigger are fixed at -1 and back at false, so pptIndex 4 gives
        // javascript:goSyncExec(4,-1,-1,false).
        return String.format(JS_SYNC_EXEC_FORMAT, pptIndex, -1, -1, false);
    }

    public static String obtainPowerPointJsCode(PowerPointFullScreenAction powerPointFullScreenAction) {
        // The boolean is printed as text, for example javascript:setFullscreen(true).
        return String.format(JS_SET_FULL_SCREEN_FORMAT, powerPointFullScreenAction.isFullScreen());
    }

    public static String obtainPowerPointEffectJsCode(boolean ppt_effect_on) {
        // The boolean is sent as a number: true gives javascript:setEff(1), false gives
        // javascript:setEff(0).
        return String.format("javascript:setEff(%s)", ppt_effect_on ? 1 : 0);
    }


    /**
     * 获取ppt的进度条轴是否属性可被点击
     *
     * @param ppt_touch_enable
     * @return
     */
    public static String obtainPowerPointTouchEnableJsCode(boolean ppt_touch_enable) {
        // The value is inverted: enabling gives javascript:setPreventTouch(0), disabling gives
        // javascript:setPreventTouch(1).
        return String.format(JS_SET_PPT_TOUCH_ENABLE, ppt_touch_enable ? 0 : 1);
    }

    /**
     * 获取ppt的索引文件地址
     *
     * @param requestParentFilePath
     * @return
     */
    public String initIndexFileUrl(String requestParentFilePath) {
        return "file://" + requestParentFilePath + "?recording=1";
    }

    /**
     * Sets a media item of the page: the page's own call turned round, with the time in seconds.
     * For example (3, 10002, 2500, 1, 0) gives javascript:setMediaTimeLineExactly(3,10002,2.500,1,0).
     */
    public static String obtainPowerPointMediaActionJsCode(int mediaType, int type, int curMs, int index, long param) {
        // Dividing by 1000.0 keeps the fraction (2500 ms becomes 2.500, not 2), and Locale.US
        // keeps the separator a dot whatever the device locale.
        return String.format(Locale.US, JS_MEDIA_TIME_LINE_FORMAT, mediaType, type, curMs / 1000.0, index, param);
    }

    private static final String JS_MEDIA_TIME_LINE_FORMAT = "javascript:setMediaTimeLineExactly(%d,%d,%.3f,%d,%d)";

    /**
     * 请求播放自定义动画
     */
    public static String requestCallPowerPointAnimateComplete() {
        Log.e(TAG, "requestCallPowerPointAnimateComplete");
        // Only builds the script; loading it into the page is left to the caller.
        return "javascript:callOnAnimateComplete()";
    }

    /**
     * Page calls that arrive after this find no tasks to run. powerPointCallBack is not cleared.
     */
    public void onDestroy() {
        onAnimateComplete = null;
        onPageFinishedTask = null;
    }

    /**
     * ppt每次进度变化前要重置ppt  清除动画
     */
    public static String obtainResetPowerPointAnimate() {
        return "javascript:restAllAnim()";
    }

}
