package com.xh.common.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts on the application context. Every method may be called from any thread: off the main
 * thread the toast is posted to the main looper.
 */
public class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    /**
     * Shows at once on the main thread, otherwise posts.
     */
    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    /**
     * Always posted to the main looper, so it is shown after the caller's current work.
     */
    public static void showShortSafe(final String text) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                makeText(text, Toast.LENGTH_SHORT);
            }
        });
    }

    public static void showShortSafe(final int resId) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                makeText(Utils.getContext().getString(resId), Toast.LENGTH_SHORT);
            }
        });
    }

    public static void showLongSafe(final String text) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                makeText(text, Toast.LENGTH_LONG);
            }
        });
    }

    private static void show(final String text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeText(text, duration);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    makeText(text, duration);
                }
            });
        }
    }

    private static void makeText(String text, int duration) {
        Toast.makeText(Utils.getContext(), text, duration).show();
    }
}
