/*
 * Shows a non-cancelable dialog holding a DownLoadProcessView ring and lets callers push
 * percentages into it. showProgressDialog builds the dialog on its first call and reuses it
 * afterwards. Each show resets the ring to 0 and sizes the window to the content's measured size.
 * updateProgress does nothing until the first show has created the ring view. hideProgressDialog
 * dismisses the dialog but keeps the instance, so the next show reuses it.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.utils.ViewUtil;

public class CircleProgressDialog {

    private Context context;

    private AlertDialog progressDialog;

    private View processBarView;

    private DownLoadProcessView processView;

    public CircleProgressDialog(Context context) {
        this.context = context;
    }

    public void updateProgress(int progress) {
        if (processView != null) {
            processView.setProgress(progress);
        }
    }

    public void showProgressDialog() {
        // Only the first call builds the dialog. It is shown before the background and content are
        // set because getWindow can return null until then.
        if (progressDialog == null) {
            progressDialog = new AlertDialog.Builder(context).create();
            progressDialog.setCanceledOnTouchOutside(false);
            processBarView = LayoutInflater.from(context).inflate(R.layout.view_center_down_loading_process, new FrameLayout(context));
            processView = processBarView.findViewById(R.id.progress_bar);
            progressDialog.show();
            if (progressDialog.getWindow() == null) {
                return;
            }
            progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_rect_process_bg);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(processBarView);
        }
        // A reused dialog starts again from 0 instead of showing the last value it reached.
        processView.setProgress(0);
        progressDialog.show();
        Window window = progressDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        //背景不变暗
        params.dimAmount = 0;
        // The window is shrunk to the content's measured width and height, so the dialog is no
        // wider than the ring layout.
        ViewUtil.measureView(processBarView);
        params.width = processBarView.getMeasuredWidth();
        params.height = processBarView.getMeasuredHeight();
        progressDialog.getWindow().setAttributes(params);
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
        }
    }
}
