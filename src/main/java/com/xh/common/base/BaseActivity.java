/*
 * Base activity that, on creation, records the screen size, subscribes to RxBus events on the main
 * thread and registers itself with MakerApplication's activity list. It also schedules onUiReady
 * to run after the decor view is attached. On destruction it unsubscribes every collected
 * subscription and unregisters itself. The rest is helpers for toasts, a reusable centered loading
 * dialog, and bottom or centered custom dialogs; the dialog helpers lazily create and then reuse a
 * single AlertDialog.Builder.
 */
package com.xh.common.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.xh.common.util.ImageUtils;
import com.xh.common.util.ToastUtils;
import com.xh.common.util.other.RxBus;
import com.xh.player.R;
import com.xh.xhcore.common.base.IBaseView;
import com.xh.xhcore.common.base.XhBaseActivity;
import com.xh.xhcore.common.base.XhBasePresenter;
import com.zalnerex.cwpmaker.utils.ViewUtil;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity<V, T extends XhBasePresenter<V>> extends XhBaseActivity<V, T> implements IBaseView {

    private static final int REQUEST_CODE_SETTING = 300;

    protected void setXHContentView() {
        super.setXHContentView();
    }

    public void onPermissionsDenied(int requestCode, List<String> perms) {
        this.showToast("申请权限失败！");
    }

    protected void onRxBusMessageEvent(RxBus.RxMessageEvent event) {
    }

    private void rxBusObservers() {
        // The subscription goes through addSubscription so onDestroy can release it. Objects that
        // are not RxMessageEvent are silently dropped. An error is only printed, and in RxJava it
        // ends the stream, so this activity then receives no more bus events.
        this.addSubscription(RxBus.getInstance().toObserverable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            public void call(Object o) {
                if (o instanceof RxBus.RxMessageEvent) {
                    BaseActivity.this.onRxBusMessageEvent((RxBus.RxMessageEvent) o);
                }

            }
        }, new Action1<Throwable>() {
            public void call(Throwable o) {
                o.printStackTrace();
            }
        }));
    }

    private CompositeSubscription mCompositeSubscription;

    /**
     * A null subscription is ignored. The composite is created lazily on the first real
     * subscription, so activities that never subscribe allocate nothing.
     */
    public void addSubscription(Subscription subscription) {
        if (subscription == null) return;
        if (this.mCompositeSubscription == null) {
            this.mCompositeSubscription = new CompositeSubscription();
        }
        this.mCompositeSubscription.add(subscription);
    }

    protected void onDestroy() {
        // This runs before super.onDestroy so bus callbacks stop first. The field is nulled
        // because an unsubscribed CompositeSubscription immediately unsubscribes anything added
        // later; a fresh one is then built on demand.
        if (this.mCompositeSubscription != null) {
            this.mCompositeSubscription.unsubscribe();
            this.mCompositeSubscription.clear();
            this.mCompositeSubscription = null;
        }

        MakerApplication.getAppContext().removeFromActivityList(this);
        super.onDestroy();

        Log.d("销毁Activity", "" + getClass().getSimpleName());
    }

    public boolean isEmpty(String source) {
        return TextUtils.isEmpty(source);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 弹出提示框
     */
    public void alert(String msg, boolean canBackExit) {
        (new AlertDialog.Builder(this)).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    protected boolean isLauncherActivity() {
        return true;
    }

    public void showToast(String msg) {
        // Null or empty text is skipped, so no blank toast appears.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ToastUtils.showShortSafe(msg);
    }

    public void showLongToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ToastUtils.showLongSafe(msg);
    }

    public void showToast(int msgId) {
        ToastUtils.showShortSafe(msgId);
    }

    /**
     * Holds width at index 0 and height at index 1. It is filled in onCreate, so getScreenWidth
     * and getScreenHeight must not be called before onCreate.
     */
    int[] widthHeight;
    public int screenWidth;
    public int screenHeight;


    protected boolean isNeedHeadView() {
        return true;
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The size fields are set before super.onCreate, so they already hold values while the
        // superclass's creation logic runs.
        this.widthHeight = ImageUtils.getDisplaySize(this);
        screenWidth = widthHeight[0];
        screenHeight = widthHeight[1];
        super.onCreate(savedInstanceState);
        // Order matters. The bus subscription and the onUiReady post are set up before this
        // activity joins the application's list, and onDestroy undoes both.
        this.rxBusObservers();
        this.delayOnReady();
        MakerApplication.getAppContext().addToActivityList(this);

        Log.d("启动Activity", "" + getClass().getSimpleName());
    }

    private void delayOnReady() {
        // Posting to the decor view defers the callback until the view's message queue runs, which
        // is after onCreate returns. onUiReady is then skipped if MakerApplication reports the app
        // is no longer alive.
        this.getWindow().getDecorView().post(new Runnable() {
            public void run() {
                if (MakerApplication.checkAppAlive()) {
                    BaseActivity.this.onUiReady();
                }

            }
        });
    }

    protected void onUiReady() {
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public int getScreenWidth() {
        return this.widthHeight[0];
    }

    public int getScreenHeight() {
        return this.widthHeight[1];
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    public void showToastMessage(String msg, View view) {
        // Only a null message is rejected. The supplied view replaces the toast's default layout
        // and is shown centered with no offset.
        if (msg == null) return;
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }

    AlertDialog.Builder builder;
    AlertDialog progressDialog;
    TextView processText;
    View processBarView;


    public void hideProgressDialog() {
        // Safe to call when no loading dialog was ever created; it then does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
        }
    }

    public void showProgressDialog(int msgId) {
        this.showProgressDialog(this.getResources().getString(msgId));
    }


    public void showProgressDialog(String msg) {
        // The dialog, its inflated loading view and text view are built only on the first call.
        // Later calls reuse them and just update the text and show again.
        if (progressDialog == null) {
            builder = new AlertDialog.Builder(this);
            progressDialog = builder.create();
            progressDialog.setCanceledOnTouchOutside(false);
            processBarView = LayoutInflater.from(BaseActivity.this).inflate(com.zalnerex.cwpmaker.R.layout.view_center_loading_process, null);
            processText = processBarView.findViewById(R.id.processText);
            progressDialog.show();
            if (progressDialog.getWindow() == null) return;
            progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_rect_process_bg);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setContentView(processBarView);
        }
        processText.setText(msg);
        // An empty message hides the label, for example "" gives GONE, leaving only the loading
        // indicator.
        processText.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        progressDialog.show();
        Window window = progressDialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of 0 leaves the screen behind undarkened. The window width is set to the
        // loading view's measured width, so the dialog wraps its content instead of using the
        // default dialog width.
        lp.dimAmount = 0f;
        ViewUtil.measureView(processBarView);
        lp.width = processBarView.getMeasuredWidth();
        window.setAttributes(lp);
        window.getDecorView().setPadding(0, 0, 0, 0);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * 申请权限常量
     */
    protected static final int PERMISSION_REQUEST_CODE = 1001;

    public void requestPermission(String... perms){
    }

    public void requestPermission(int requestCode, String... perms) {
    }

    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }


    public AlertDialog showDialog(View dialogView, WindowManager.LayoutParams ll) {
        // Each call creates a new dialog from the shared builder. The caller owns the returned
        // dialog and must dismiss it.
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(dialogView);
        // Without caller params the dialog spans the full screen width (screenWidth from onCreate)
        // and sits at the bottom.
        if (ll == null) {
            ll = window.getAttributes();
            ll.width = screenWidth;
            ll.gravity = Gravity.BOTTOM;
        }
        window.setAttributes(ll);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets input fields inside the custom view bring up the
        // soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return alertDialog;
    }

    /**
     * Same as showDialog but keeps the window's default size and centered gravity and its default
     * background.
     */
    public AlertDialog showCenterDialog(View dialogView) {
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(dialogView);
        return alertDialog;
    }
}
