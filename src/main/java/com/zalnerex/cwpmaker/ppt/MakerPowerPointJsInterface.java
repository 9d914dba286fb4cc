/*
 * Turns JavaScript calls from the slide web page into action objects for a registered
 * IPowerPointCallBack. Each bridge method builds its action inside a task posted to the inherited
 * handler, so the callback runs there and not on the WebView's JavaScript bridge thread.
 * setPowerPointCallBack must be called before the page sends events, because the posted tasks call
 * the callback directly. The class also builds the page URL with a recording flag and the
 * JavaScript snippet that switches touch blocking.
 */
package com.zalnerex.cwpmaker.ppt;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.xh.player.action.ppt.PowerPointEffectAction;
import com.xh.player.action.ppt.PowerPointFullScreenAction;
import com.xh.player.action.ppt.PowerPointMediaAction;
import com.xh.player.ppt.PowerPointJsInterface;

public class MakerPowerPointJsInterface extends PowerPointJsInterface {

    private static final String TAG = "MakerPPTJsInterface";

    private static final String JS_SET_PPT_TOUCH_ENABLE = "javascript:setPreventTouch(%s)";

    private IPowerPointCallBack powerPointCallBack;

    public void setPowerPointCallBack(IPowerPointCallBack powerPointCallBack) {
        this.powerPointCallBack = powerPointCallBack;
    }


    /**
     * Called by the page for each animation step; totalStep is stored as the action's trigger, and
     * the log uses that label too.
     */
    @Override
    @JavascriptInterface
    public void sendCurrentTimeLine(int pageIndex, int step, int totalStep, boolean isBack, long currentTime) {
        Log.d(TAG, "pageIndex:" + pageIndex + " step:" + step +
                " trigger:" + totalStep + " isBack:" + isBack + " timeStamp:" + currentTime);
        handler.post(() -> {
            checkCallOnPageFinished();
            PowerPointEffectAction action = new PowerPointEffectAction();
            action.setPptIndex(pageIndex);
            action.setStep(step);
            action.setBack(isBack);
            action.setTrigger(totalStep);
            action.setTimeStamp(currentTime);
            powerPointCallBack.obtainPowerPointAction(action);
        });
    }

    @Override
    @JavascriptInterface
    public void sendFullScreen(boolean isFullScreen) {
        Log.d(TAG, "sendFullScreen:" + isFullScreen);
        handler.post(() -> {
            PowerPointFullScreenAction action = new PowerPointFullScreenAction();
            action.setFullScreen(isFullScreen);
            powerPointCallBack.obtainPowerPointFullScreenAction(action);
        });
    }

    /**
     * The flag is inverted into the page's prevent-touch argument: true gives
     * "javascript:setPreventTouch(0)" and false gives "javascript:setPreventTouch(1)".
     */
    public static String obtainPowerPointTouchEnableJsCode(boolean b) {
        return String.format(JS_SET_PPT_TOUCH_ENABLE, (b ? 0 : 1));
    }

    @Override
    public String initIndexFileUrl(String filePath) {
        return "file://" + filePath + "?recording=1";
    }

    @Override
    @JavascriptInterface
    public void sendMediaTimeLineExactly(int mediaId, int mediaType, double currentTime, int expressionId,
                                         long silent, int pptIndex) {
        handler.post(() -> {
            Log.e(TAG, "sendMediaTimeLine mediaType:" + mediaId + " type:" + mediaType + " currentTime:" + currentTime
                    + " index:" + expressionId + " silent:" + silent + "pptIndex:" + pptIndex);
            PowerPointMediaAction mediaAction = new PowerPointMediaAction();
            mediaAction.setMediaType(mediaId);
            mediaAction.setType(mediaType);
            // currentTime is multiplied by 1000 and truncated to an int, so 1.2345 becomes 1234.
            mediaAction.setCurrentTime((int) (currentTime * 1000));
            mediaAction.setIndex(expressionId);
            mediaAction.setParam(silent);
            mediaAction.setPptIndex(pptIndex);
            powerPointCallBack.obtainPowerPointMediaAction(mediaAction);
        });
    }
}
