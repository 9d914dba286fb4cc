/*
 * Prepares for re-recording: at creation it requests external-storage write permission and passes
 * the intent extras to ReSplashPresenter, then shows unzip progress as a bar and a percentage.
 * Each of the three unzip callbacks switches to the main thread before touching the screen. On
 * completion the same extras go on to start the recording screen and this screen finishes, while
 * an error only shows a toast and leaves the screen open.
 */
package com.zalnerex.cwpmaker.other.ui.impl;

import android.Manifest;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.xh.common.base.BaseActivity;
import com.xh.common.base.MakerApplication;
import com.xh.common.util.other.Util;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.other.presenter.impl.ReSplashPresenter;
import com.zalnerex.cwpmaker.other.ui.IReSplashView;
import com.yanzhenjie.permission.AndPermission;

/**
 * 重新录制时的数据准备界面
 */
public class ReSplashActivity extends BaseActivity<IReSplashView, ReSplashPresenter> implements IReSplashView {

    /**
     * 版本
     */
    @Bind(R.id.tv_version)
    TextView tvVersion;

    /**
     * 解压进度条
     */
    @Bind(R.id.pb_unzip_progress)
    ProgressBar pbUnzipProgress;

    /**
     * 进度
     */
    @Bind(R.id.tv_progress)
    TextView tvProgress;

    /**
     * 界面传过来数据
     */
    private Bundle mExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An entry screen started by intent: the recording screen sets itself up only when the app is marked alive.
        MakerApplication.markAppAliveFlag();
        super.onCreate(savedInstanceState);
        requestAllPermissions();
        // Kept in a field because onUnZipCwpComplete forwards these same extras, possibly null, to
        // the next screen.
        mExtras = getIntent().getExtras();
        presenter.handlerExtras(mExtras);
    }

    @Override
    public void initView() {
        initMakerVersion();
    }

    /**
     * 初始化版本号
     */
    private void initMakerVersion() {
        tvVersion.setText(Util.getVersionName(this));
    }

    @Override
    public ReSplashPresenter initPresenter() {
        return new ReSplashPresenter(this);
    }

    /**
     * 获取权限
     */
    private void requestAllPermissions() {
        // requestCode 100 identifies this request in the permission result; onCreate goes on to
        // the presenter without waiting for the answer.
        AndPermission
                .with(this)
                .requestCode(100)
                .permission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .send();
    }

    @Override
    public void onUnZipCwp(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pbUnzipProgress.setProgress(progress);
                // e.g. 37 sets the bar to 37 and the label to "37%".
                tvProgress.setText(progress + "%");
            }
        });
    }

    @Override
    public void onUnZipCwpError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("解压失败");
            }
        });
    }


    @Override
    public void onUnZipCwpComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.startReMakerActivity(mExtras);
                // finish follows the start so this splash screen does not stay on the back stack
                // behind the recording screen.
                finish();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_re_splash;
    }
}
