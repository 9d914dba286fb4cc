/*
 * Builds a centered dialog that the user cannot cancel, holding a title and a NumberProgressBar,
 * and lets callers on any thread update the progress and title by posting to those views.
 * initProgress must run first; until then show, setProgress and setProgressTitle do nothing
 * because dialog is null. cancel posts the dismissal and clears all three view fields, so reusing
 * the instance needs another initProgress. The lock keeps posted updates from running while the
 * posted teardown nulls the fields.
 */
package com.zalnerex.cwpmaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.xh.common.util.other.Util;
import com.zalnerex.cwpmaker.R;

/**
 * 带百分比进度显示的对话框
 */
public class SHProgressDialog {

	private Context mContext;
	private NumberProgressBar numberPb;
	private Dialog dialog;
	private TextView titleTv;
	private final Object lockObbj = new Object();

	public SHProgressDialog(Context context) {
		this.mContext = context;
	}

	public void initProgress(String msg) {
		// Without a context nothing is built, so every later call returns early.
		if (mContext == null) {
			return;
		}
		View v = View.inflate(mContext,  R.layout.layout_save_progress, null); //加载布局文件
		dialog = new Dialog(mContext,R.style.SaveProgressDialog);			//实例化Dialog
		dialog.setContentView(v);							//将布局设置给Dialog
		//对话框的title
		titleTv = v.findViewById(R.id.tv_save_progress_title);
		titleTv.setText(msg);
		numberPb = v.findViewById(R.id.save_progress);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Only the height is fixed at 80 dp converted to pixels; the width keeps the style's
		// value.
		lp.height = Util.dipToPX(mContext, 80);// 高度
		dialogWindow.setAttributes(lp);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {		

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		// Neither an outside touch nor the back key closes it, so only cancel does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	public void show() {
		try
		{
			// Any exception from show is printed rather than thrown to the caller.
			if(dialog!=null) {
				dialog.show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void cancel() {
		try
		{
			synchronized (lockObbj) {
				if (numberPb != null) {
					// Teardown goes through the progress bar's queue, behind updates already
					// posted; if numberPb is already null nothing happens.
					numberPb.post(new Runnable() {
						@Override
						public void run() {
							if(dialog!=null) {
								dialog.cancel();
							}
							dialog=null;
							titleTv=null;
							numberPb=null;
						}
					});
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setProgress(final int count) {
		try
		{
			// Before initProgress or after cancel's teardown both are null and the update is
			// dropped.
			if(dialog==null || numberPb==null) {
				return;
			}
			numberPb.post(new Runnable() {
				@Override
				public void run() {
					// Checked again under the lock because cancel's task may have cleared the
					// field after this was posted.
					synchronized (lockObbj) {
						if (numberPb != null) numberPb.setProgress(count);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setProgressTitle(final String title) {
		try
		{
			if(dialog==null ||titleTv==null) {
				return;
			}
			titleTv.post(new Runnable() {
				@Override
				public void run() {
					synchronized (lockObbj) {
						if (titleTv != null) titleTv.setText(title);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public NumberProgressBar getNumberPb(){
		return numberPb;
	}
}
