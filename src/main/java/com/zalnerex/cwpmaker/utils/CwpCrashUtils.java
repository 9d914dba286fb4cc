package com.zalnerex.cwpmaker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.xh.common.constant.CwpConfig;
import com.xh.common.util.Utils;

/**
 * Crash recovery. On an uncaught exception the registered callback runs first (MakerActivity saves
 * the course being recorded and stores its directory with saveCrashDir), then the previous handler
 * takes over. The next start finds the stored directory and reopens it.
 */
public class CwpCrashUtils {
    private static final String TAG = "CwpCrashUtils";

    private static volatile Runnable sCrashCallback;

    /**
     * Installs the crash handler in front of the current default handler.
     */
    public static void init() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    /**
     * The callback to run on a crash; null removes it.
     */
    public static void setCrashCallback(Runnable callback) {
        sCrashCallback = callback;
    }

    /**
     * True while a crash directory is stored, i.e. a crashed course waits to be restored.
     */
    public static boolean isHasCrashed() {
        return !TextUtils.isEmpty(getCrashDir());
    }

    /**
     * The stored crash directory, or "" if none.
     */
    public static String getCrashDir() {
        return getPreferences().getString(CwpConfig.CWP_CRASH_DIR, "");
    }

    /**
     * Stores the directory of the crashed course; null clears it.
     */
    public static void saveCrashDir(String dir) {
        // commit, not apply: this runs on a dying process, so the write must be done on return.
        getPreferences().edit().putString(CwpConfig.CWP_CRASH_DIR, dir).commit();
    }

    private static SharedPreferences getPreferences() {
        return Utils.getContext().getSharedPreferences(CwpConfig.CWP_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Runnable callback = sCrashCallback;
            if (callback != null) {
                try {
                    callback.run();
                } catch (Throwable th) {
                    Log.e(TAG, "crash callback failed", th);
                }
            }
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        }
    }
}
