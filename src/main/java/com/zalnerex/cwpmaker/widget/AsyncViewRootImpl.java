/*
 * Thread that runs its own Looper so a window view can be added and removed through WindowManager.
 * The constructor starts the thread, and run prepares the Looper, creates the Handler and wakes
 * every waiter. addView, remove and getHandler block until that Handler exists. quit waits at most
 * one second, then posts a task that removes the view, quits the Looper and marks the object
 * destroyed. After that, addView and remove no longer touch the window.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 在独立的 Looper 线程中添加和移除窗口 View
 */
public class AsyncViewRootImpl extends Thread {

    private static final String TAG = AsyncViewRootImpl.class.getSimpleName();
    private WindowManager windowManager;
    private View contentView;
    /**
     * Written by quitTask on the looper thread and read by callers on other threads.
     */
    private boolean isDestroyed = false;

    public AsyncViewRootImpl(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Starting here means the Handler may not exist yet when the constructor returns, so
        // callers depend on the waits below.
        start();
    }

    private Handler handler;

    public Handler getHandler() {
        synchronized (this) {
            if (handler == null) {
                try {
                    // Woken by notifyAll in run once the handler is assigned.
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return handler;
    }

    public void addView(View contentView) {
        // Only one view at a time: a second add is ignored until remove clears the field.
        if (this.contentView != null) {
            return;
        }

        synchronized (this) {
            if (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stored even when destroyed, so later addView calls return at the first check.
        this.contentView = contentView;
        if (isDestroyed) {
            return;
        }
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // The view must already have layout params, because their width and height size the
        // window.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(params.width, params.height,
                1001, 1001, PixelFormat.TRANSPARENT);
        layoutParams.dimAmount = 0.0f;
        // Added on top of the given flags so the window never takes key focus.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager.addView(this.contentView, layoutParams);
    }

    public void remove() {
        synchronized (this) {
            if (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isDestroyed) {
            return;
        }
        if (contentView != null) {
            windowManager.removeViewImmediate(this.contentView);
            contentView = null;
        }
    }

    public void quit() {

        synchronized (this) {
            if (handler == null) {
                try {
                    // Bounded wait: if the thread has not created its Handler within one second,
                    // quit returns without posting.
                    wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }


        if (handler == null) {
            return;
        }
        handler.post(quitTask);
    }

    private Runnable quitTask = new Runnable() {
        @Override
        public void run() {
            if (contentView != null) {
                windowManager.removeViewImmediate(contentView);
            }
            windowManager = null;
            contentView = null;
            // Runs on this thread as a posted task, so myLooper returns this thread's Looper.
            Looper looper = Looper.myLooper();

            if (handler != null) {
                // Drops work still queued so nothing posted earlier runs after teardown.
                handler.removeCallbacksAndMessages(null);
            }

            if (looper != null) {
                looper.quit();
            }

            isDestroyed = true;
        }
    };


    public void post(Runnable runnable) {
        // Does not wait for the Handler, so it must only be called after the Handler exists, for
        // example after getHandler has returned.
        handler.post(runnable);
    }

    @Override
    public void run() {
        super.run();
        // Looper.prepare must come before new Handler(), because the no-argument constructor binds
        // to the current thread's Looper.
        Looper.prepare();
        handler = new Handler();
        synchronized (this) {
            // Releases every caller blocked in the waits above.
            notifyAll();
        }
        Looper.loop();
    }
}
