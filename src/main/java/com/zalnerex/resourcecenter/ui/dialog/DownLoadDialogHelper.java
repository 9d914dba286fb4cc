/*
 * Keeps one shared instance that owns two dialogs: a download dialog with a title and a
 * NumberProgressBar, and a CustomProgressDialog that shows decoding messages. showDownLoadDialog
 * inflates the layout and builds the download dialog on its first call and shows the same dialog
 * again on later calls. setDownloadProgress only takes effect while that dialog is showing. Both
 * dialogs are built from Utils.getContext(), and exceptions thrown by show, dismiss and message
 * calls are caught and printed.
 */
package com.zalnerex.resourcecenter.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.xh.common.util.Utils;
import com.zalnerex.cwpmaker.R;

public class DownLoadDialogHelper {

    protected CustomDialog downloadDialog;

    private TextView titleTv;

    private NumberProgressBar numberPb;

    private CustomProgressDialog mProgressDialog;

    private static DownLoadDialogHelper downLoadDialogHelper;

    private DownLoadCancleListener downLoadCancleListener;

    public CustomProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    public void setDownLoadCancleListener(DownLoadCancleListener downLoadCancleListener) {
        this.downLoadCancleListener = downLoadCancleListener;
    }

    /**
     * Every call locks the class, so the instance is created at most once even when threads race.
     */
    public static DownLoadDialogHelper getInstance() {
        synchronized (DownLoadDialogHelper.class) {
            if (downLoadDialogHelper == null) {
                synchronized (DownLoadDialogHelper.class) {
                    if (downLoadDialogHelper == null) {
                        downLoadDialogHelper = new DownLoadDialogHelper();
                    }
                }
            }
            return downLoadDialogHelper;
        }
    }

    /**
     * 隐藏下载框
     */
    public void dissmisDownLoadDialog(){
        // The progress is reset to 0 before dismissing, because setDownloadProgress ignores calls
        // once the dialog is no longer showing.
        if (downloadDialog != null && downloadDialog.getWindow() != null && downloadDialog.isShowing()){
            setDownloadProgress(0);
            try {
                downloadDialog.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示解码进度框
     */
    public void showDecodeProgress(){
        try {
            if (mProgressDialog == null){
                // Created on first use and reused afterwards; the window type is set again before
                // each show.
                mProgressDialog = new CustomProgressDialog(Utils.getContext());
            }
            mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            mProgressDialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置解码进度框的提示文字
     */
    public void showDecodeMsg(String msg){
        try {
            // If showDecodeProgress has never run, mProgressDialog is null and the resulting
            // exception is caught and printed.
            mProgressDialog.setMessage(msg);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 显示下载框
     */
    public void showDownLoadDialog(int... type) {
        // titleTv and numberPb are set only on this first call; later calls reuse the views of the
        // same dialog.
        if (downloadDialog == null){
            View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.layout_save_progress,null);
            titleTv = view.findViewById(R.id.tv_save_progress_title);
            numberPb = view.findViewById(R.id.save_progress);
            downloadDialog = showDialog(view);
        } else {
            if (!downloadDialog.isShowing()){
                downloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                try {
                    downloadDialog.show();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Only the first vararg is read: 1, 2 and 3 set one, two or three trailing dots, and any
        // other value or no argument leaves the previous title.
        if (type != null && type.length > 0) {
            switch (type[0]) {
                case 1:
                    titleTv.setText("下载中.");
                    break;
                case 2:
                    titleTv.setText("下载中..");
                    break;
                case 3:
                    titleTv.setText("下载中...");
                    break;
            }
        }
        // Each show starts the bar at 0; on the first call the dialog is already showing from
        // showDialog, so this reset takes effect.
        setDownloadProgress(0);
        if (downloadDialog != null) {
            // Neither a touch outside nor the back key closes the dialog; it closes only through
            // dissmisDownLoadDialog.
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setCancelable(false);
        }

    }

    /**
     * 设置当前下载进度条进度
     *
     * @param progress 进度条进度
     */
    public void setDownloadProgress(int progress) {
        try {
            if (downloadDialog != null && downloadDialog.isShowing() && numberPb != null) {
                numberPb.setProgress(progress);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 隐藏编译框
     */
    public void dissmissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    //展示对话框
    public  CustomDialog showDialog(View view) {
        // The dialog is shown before its window is configured; the content view, a transparent
        // background and a centred position with a y offset of -20 are applied afterwards.
        CustomDialog dialog = new CustomDialog(view.getContext());
        try {
            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }

        Window window = dialog.getWindow();
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = -20;

        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        return dialog;
    }


    public interface DownLoadCancleListener {
        void cancleDownLoad();

    }

}
