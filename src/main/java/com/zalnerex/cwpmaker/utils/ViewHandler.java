/*
 * Holds one shared Handler so code on any thread can post Runnables, immediately or after a delay,
 * to the thread that created it.
 */
package com.zalnerex.cwpmaker.utils;

import android.os.Handler;
import android.os.Message;

public class ViewHandler extends Handler {

    /**
     * Created without an explicit Looper, so it binds to the calling thread's Looper.
     * initViewHandler must run first, on the main thread, before any post.
     */
    private static ViewHandler viewHandler;

    public static void initViewHandler(){
        if(viewHandler == null){
            viewHandler = new ViewHandler();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    public  static void runOnMain(Runnable runnable){
        viewHandler.post(runnable);
    }

    public static void runOnMainDelay(Runnable runnable,long delayMillis){
        viewHandler.postDelayed(runnable,delayMillis);
    }
}
