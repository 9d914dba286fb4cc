/*
 * Shows a two-button question dialog on whichever activity is currently resumed. init registers
 * lifecycle callbacks that keep the resumed activity in a static weak reference shared by every
 * instance. The setters only store values on the instance. show reads that reference and passes
 * the stored values to DialogUtils.showOptionDialog, which routes each button click to the
 * listener. init must run before show can find a screen.
 */
package com.zalnerex.cwpmaker.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.xh.xhcore.common.util.XHLog;

import java.lang.ref.WeakReference;

/**
 * A two-button message dialog over the screen in front (the last resumed activity), built step by
 * step: getInstance().setMsgContent(..).setFirstButtonText(..).setSecButtonText(..)
 * .setCallBackListener(..).show(cancelable). Each getInstance starts a new dialog.
 */
public class CommonDialogHelper {

    private static final String TAG = "CommonDialogHelper";
    /**
     * A weak reference, so a closed activity is not kept alive. It starts empty, so show only logs
     * until the first activity resumes.
     */
    private static WeakReference<Activity> sResumedActivity = new WeakReference<>(null);

    /**
     * Follows the resumed activity; the application calls it in onCreate, before any screen.
     */
    public static void init(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume replaces the reference, so the most recently resumed activity wins.
                sResumedActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // It is cleared only when the paused activity is the one held, so a late pause of
                // another activity does not drop the current one.
                if (sResumedActivity.get() == activity) {
                    sResumedActivity = new WeakReference<>(null);
                }
            }

            // The interface requires these callbacks; they have nothing to do here.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * These stay null unless set and are passed to DialogUtils unchanged.
     */
    private String msgContent;
    private String firstButtonText;
    private String secButtonText;
    private IDialogButtonOnClickListener listener;

    /**
     * A fresh instance each call, so text and listener from an earlier dialog never carry over.
     */
    public static CommonDialogHelper getInstance() {
        return new CommonDialogHelper();
    }

    public CommonDialogHelper setMsgContent(String msgContent) {
        this.msgContent = msgContent;
        return this;
    }

    public CommonDialogHelper setFirstButtonText(String firstButtonText) {
        this.firstButtonText = firstButtonText;
        return this;
    }

    public CommonDialogHelper setSecButtonText(String secButtonText) {
        this.secButtonText = secButtonText;
        return this;
    }

    public CommonDialogHelper setCallBackListener(IDialogButtonOnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Either button closes the dialog, then calls its listener method. Nothing is shown while no
     * activity is resumed.
     */
    public void show(boolean cancelable) {
        Activity activity = sResumedActivity.get();
        // A finishing activity is treated like no activity at all.
        if (activity == null || activity.isFinishing()) {
            XHLog.e(TAG, "show: no screen in front for \"" + msgContent + "\"");
            return;
        }
        DialogUtils.showOptionDialog(activity, firstButtonText, secButtonText, msgContent, cancelable,
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onFirstButtonClicked() {
                        // With no listener set, a button only closes the dialog.
                        if (listener != null) {
                            listener.firstButtonClick();
                        }
                    }

                    @Override
                    public void onSecondButtonClicked() {
                        if (listener != null) {
                            listener.secButtonClick();
                        }
                    }
                });
    }

    /**
     * firstButtonClick is the left (negative) button and secButtonClick the right (positive) one,
     * as DialogUtils lays them out.
     */
    public interface IDialogButtonOnClickListener {
        void firstButtonClick();

        void secButtonClick();
    }
}
