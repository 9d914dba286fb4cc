/*
 * Runs its own thread with a Looper and shows or removes a loading view by adding it straight to
 * the activity's WindowManager from that thread. The constructor inflates the view and starts the
 * thread; run prepares the Looper, creates the handler and wakes any caller waiting in show, hide
 * or destroy. Each public call posts one of three tasks, so showing, hiding and quitting run in
 * call order on the worker thread. isShowing stops a repeated show from adding the view twice or a
 * repeated hide from removing it twice.
 */
package com.zalnerex.cwpmaker.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalnerex.cwpmaker.R;

/**
 * 在独立的工作线程中构造Looper，由Handler处理显示与隐藏任务的对话框，
 * 使用自定义View插入窗口的方案进行对话框的显示操作
 *
 */
public class ThreadProcessDialog extends Thread{

    /**
     * 对话框的显示状态与销毁状态
     */
    private volatile boolean isShowing = false;
    /**
     * Written and read only inside the posted tasks on the worker thread.
     */
    private boolean isDestroyed = false;

    /**
     * 用于执行POST调用的Handler对象
     */
    private static class EventHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // No message types are handled; the handler only runs posted tasks.
            super.handleMessage(msg);
        }
    }

    /**
     * 用于变化执行的处理对象，提供对窗口可见性进行控制的接口
     */
    private EventHandler handler;
    /**
     * 管理对话框的管理对象，用以向Activity窗口添加与删除对话框对象
     */
    private WindowManager windowManager;
    /**
     * 代表对话框的主体内容
     */
    private View contentView;

    /**
     * 向EventHandler投递的显示对话框任务
     */
    private Runnable showWindowTask = new Runnable() {

        @Override
        public void run() {
            if(isDestroyed){
                return;
            }
            //如果窗口已经展示则不需要进行再次的添加
            if(isShowing){
                return;
            }
            // Window size comes from the WRAP_CONTENT params set in the constructor.
            ViewGroup.LayoutParams cl = contentView.getLayoutParams();
            WindowManager.LayoutParams layoutParams =
                    new WindowManager.LayoutParams(cl.width,cl.height,WindowManager.LayoutParams.TYPE_APPLICATION,
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND, PixelFormat.TRANSLUCENT);
            // FLAG_DIM_BEHIND with dimAmount 0 leaves the screen undimmed, and FLAG_NOT_FOCUSABLE
            // keeps key input going to the window beneath.
            layoutParams.dimAmount = 0.0f;
            layoutParams.flags|=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.addView(contentView,layoutParams);
            isShowing = true;
        }
    };
    /**
     * 向EventHandler投递的隐藏对话框任务
     */
    private Runnable hideWindowTask = new Runnable() {

        @Override
        public void run() {
            if (isDestroyed) {
                return;
            }
            //如果已经隐藏就不需要任何的操作
            if(!isShowing){
                return;
            }
            // Removed synchronously, so the view is detached before isShowing is cleared.
            windowManager.removeViewImmediate(contentView);
            isShowing = false;
        }
    };

    /**
     * 向EventHandler投递的退出任务，释放引用并退出消息循环
     */
    private Runnable quitTask = new Runnable() {

        @Override
        public void run() {
            if(isShowing){
                windowManager.removeViewImmediate(contentView);
                isShowing = false;
            }
            windowManager = null;
            contentView = null;
            Looper looper = Looper.myLooper();
            // Drops any tasks still queued behind this one before the loop is quit.
            if(handler!=null){
                handler.removeCallbacksAndMessages(null);
            }
            if(looper!=null){
                looper.quit();
            }
            isDestroyed = true;
        }
    };

    /**
     * 构造器，生成对话框内容视图并启动工作线程
     * @param context 指定显示的界面
     */
    public ThreadProcessDialog(Activity context){
        //生成内容视图并且设置布局
        contentView  = LayoutInflater.from(context).inflate(R.layout.center_loading_process, null);
        // These WRAP_CONTENT params are read back in showWindowTask to size the window.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(lp);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The handler stays null until the new thread reaches the synchronized block in run.
        start();
    }

    /**
     * 获取窗口可见性属性
     * @return
     */
    public boolean isShowing(){
        return isShowing;
    }

    /**
     * 显示当前对话框到窗口上
     */
    public void show(){
        // Waits for run's notifyAll; checking inside the lock means the notify cannot slip in
        // between the check and the wait.
        synchronized (this) {
            if (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        handler.post(showWindowTask);
    }

    /**
     * 重载Thread类的执行方法，开始进入线程内的消息循环
     */
    @Override
    public void run() {
        super.run();
        //首先创建Looper对象
        Looper.prepare();
        //然后将Handler与Looper进行绑定
        synchronized (this){
            handler = new EventHandler();
            // Wakes every caller blocked in show, hide or destroy.
            notifyAll();
        }
        //正式开始循环
        Looper.loop();
    }

    /**
     * 隐藏当前显示的对话框
     */
    public void hide(){
        synchronized (this){
            if(handler == null){
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        handler.post(hideWindowTask);
    }

    /**
     * 销毁对话框并退出线程的消息循环
     */
    public void destroy(){
        synchronized (this){
            if(handler == null){
                try {
                    // Unlike show and hide, waits at most 2000 ms and then returns without posting
                    // if the handler still does not exist.
                    wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if(handler==null){
            return;
        }
        handler.post(quitTask);
    }

    /**
     * 获取最终的显示内容视图，方便用户由开发者进行UI效果的订制
     * @return
     */
    public View getContentView() {
        return contentView;
    }
}
