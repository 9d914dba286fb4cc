/*
 * Takes one courseware path or a comma-separated list from the launch extras and checks that every
 * listed file exists. It then unpacks the files one at a time on background threads into numbered
 * directories under the app's files dir. Each completion callback stores its output directory in
 * unZipCwpPaths and starts the next package. After the last one, the activity is told unpacking is
 * done, and startReMakerActivity passes the collected paths on. unZipIndex is the shared cursor
 * between archiveCwp and the callbacks.
 */
package com.zalnerex.cwpmaker.other.presenter.impl;

import android.content.Intent;
import android.os.Bundle;

import com.xh.common.constant.Setting;
import com.xh.common.util.other.FileUtils;
import com.xh.xhcore.common.base.XhBasePresenter;
import com.zalnerex.cwpmaker.other.model.impl.ReSplashModel;
import com.zalnerex.cwpmaker.other.presenter.IReSplashPresenter;
import com.zalnerex.cwpmaker.other.ui.IReSplashView;
import com.zalnerex.cwpmaker.other.ui.impl.ReMakerActivity;
import com.zalnerex.cwpmaker.other.ui.impl.ReSplashActivity;
import com.zalnerex.cwpmaker.utils.UnZipCwpThread;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReSplashPresenter extends XhBasePresenter<IReSplashView> implements IReSplashPresenter, UnZipCwpThread.UnZipCwpObserver {

    private final String COMMA = ",";
    private ReSplashModel mReSplashModel;
    private ReSplashActivity mReSplashActivity;
    private String[] unZipCwpPaths;
    private String[] cwpPaths;
    private int unZipIndex;

    public ReSplashPresenter(ReSplashActivity reSplashActivity) {
        mReSplashModel = new ReSplashModel();
        this.mReSplashActivity = reSplashActivity;
    }

    @Override
    public void handlerExtras(Bundle extras) {
        // 获取cwp的路径
        String cwpPath = mReSplashModel.handlerExtras(extras) == null ? "" : mReSplashModel.handlerExtras(extras);
        // 判断是否有多个课件可解压
        if (cwpPath.contains(COMMA)) {
            // The first invalid entry aborts with a toast, and nothing is unpacked.
            final String[] split = cwpPath.split(COMMA);
            for (String s : split) {
                if (FileUtils.invalidFile(s)) {
                    mReSplashActivity.showToast("cwp课件不存在");
                    return;
                }
            }
        } else {
            // A missing extra becomes "" and is checked here as a single path.
            if (FileUtils.invalidFile(cwpPath)) {
                mReSplashActivity.showToast("cwp课件不存在");
                return;
            }
        }
        // Only failures in starting the work are caught here; errors during unpacking arrive
        // through onUnZipCwpError.
        try {
            // 开启线程解压
            archiveCwp(cwpPath);
        } catch (Exception e) {
            e.printStackTrace();
            mReSplashActivity.showToast("cwp课件不存在");
        }
    }

    /**
     * 开启线程解压
     * @param cwpPath 待解压课件路径 (comma-separated: unpacked one after another, the next when
     *                the last is complete, since each unpack sets the shared Setting.PLAYING_PATH)
     */
    private void archiveCwp(String cwpPath) {
        // split drops trailing empty strings, so "a.cwp,b.cwp," gives two entries.
        cwpPaths = cwpPath.split(COMMA);
        unZipCwpPaths = new String[cwpPaths.length];
        archiveCwp(0);
    }

    /**
     * Unpacks package index into the app's Setting.RE_MAKER_PATH + index.
     */
    private void archiveCwp(int index) {
        // Remembered so that the completion callback knows which slot to fill.
        unZipIndex = index;
        UnZipCwpThread mUnZipCwpThread = new UnZipCwpThread(cwpPaths[index]);
        // The second package goes to filesDir/(RE_MAKER_PATH + "1"), for example.
        mUnZipCwpThread.setUnZipCwpPath(new File(mReSplashActivity.getFilesDir(), Setting.RE_MAKER_PATH + index).getPath());
        mUnZipCwpThread.registerUnZipCwpObserver(this);
        // Each package gets a fresh single-thread executor; shutdown lets its one task finish and
        // then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(mUnZipCwpThread);
        executor.shutdown();
    }

    /**
     * 当发生解压异常的时候
     */
    @Override
    public void onUnZipCwpError() {
        // The chain stops here; no later package is started.
        mReSplashActivity.onUnZipCwpError();
    }

    /**
     * 当进行解压进度更新
     * @param progress 序号
     */
    @Override
    public void onUnZipCwpProcess(int progress) {
        mReSplashActivity.onUnZipCwp(progress);
    }

    /**
     * 当课件解压完成
     * @param path 解压出来的课件目录
     */
    @Override
    public void onUnZipCwpComplete(String path, String whiteBoardPath) {
        unZipCwpPaths[unZipIndex] = path;
        // With three packages, the completions for 0 and 1 start 1 and 2, and only the completion
        // for 2 reaches the activity.
        if (unZipIndex + 1 < cwpPaths.length) {
            archiveCwp(unZipIndex + 1);
            return;
        }
        mReSplashActivity.onUnZipCwpComplete();
    }

    /**
     * 开启细节制作Activity
     */
    @Override
    public void startReMakerActivity(Bundle bundle) {
        Intent intent = new Intent(mReSplashActivity, ReMakerActivity.class);
        // Read by ReMakerModel.handlerExtras under the same key, in package order.
        intent.putExtra("unZipCwpPaths", unZipCwpPaths);
        // Added after the paths, so a bundle entry named "unZipCwpPaths" would replace them.
        intent.putExtras(bundle);
        mReSplashActivity.startActivity(intent);
    }
}
