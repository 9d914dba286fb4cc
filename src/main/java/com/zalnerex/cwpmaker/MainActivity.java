/*
 * Launch screen that marks the app alive and hands the launch extras to MainPresenter. While the
 * presenter prepares the courseware, it shows the version and a progress bar. The presenter
 * reports back through the MainView callbacks. Progress and completion switch to the UI thread
 * with runOnUiThread, because they may arrive from another thread. On completion the presenter
 * starts the maker screen and this activity finishes. Back presses are ignored until
 * setBackEnable(true) is called.
 */
package com.zalnerex.cwpmaker;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xh.common.base.BaseActivity;
import com.xh.common.base.MakerApplication;
import com.zalnerex.cwpmaker.other.presenter.impl.MainPresenter;
import com.zalnerex.cwpmaker.other.ui.MainView;

/**
 * 启动界面: 读取启动参数, 准备课件目录并显示进度, 完成后打开录制界面
 */
public class MainActivity extends BaseActivity<MainView, MainPresenter> implements MainView {

    private TextView tvVersion;

    private ProgressBar pbUnzipProgress;

    private TextView tvProgress;

    /**
     * 准备完成或失败之前, 返回键无效
     */
    private boolean backEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Maker sets up its canvas only when the app is marked alive.
        MakerApplication.markAppAliveFlag();
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // A launcher start has no extras: it opens a blank board.
            extras = new Bundle();
            extras.putString("courseware_type", "NONE");
        }
        presenter.handlerExtras(extras);
    }

    @Override
    public void initView() {
        tvVersion = findViewById(R.id.tv_version);
        pbUnzipProgress = findViewById(R.id.pb_unzip_progress);
        tvProgress = findViewById(R.id.tv_progress);
        presenter.getVersionName(this);
    }

    @Override
    public MainPresenter initPresenter() {
        return new MainPresenter(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_re_splash;
    }

    @Override
    public void onArchiveComplete() {
        runOnUiThread(() -> {
            presenter.startMakerActivity();
            // Finishing removes this screen from the back stack, so pressing back on the next
            // screen does not return here.
            finish();
        });
    }

    @Override
    public void updateProgress(int progress) {
        runOnUiThread(() -> {
            pbUnzipProgress.setProgress(progress);
            // A progress value of 42 shows as "42%".
            tvProgress.setText(progress + "%");
        });
    }

    @Override
    public void setVersionName(String name) {
        tvVersion.setText(name);
    }

    @Override
    public void keyCode() {
        presenter.keyCode(this);
    }

    public void setBackEnable(boolean backEnable) {
        this.backEnable = backEnable;
    }

    @Override
    public void onBackPressed() {
        // While the flag is false the press is swallowed and the activity stays open.
        if (backEnable) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
