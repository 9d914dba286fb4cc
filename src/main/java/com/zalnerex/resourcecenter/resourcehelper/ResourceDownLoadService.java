/*
 * Runs one resource download per intent on the IntentService worker thread and reports back to the
 * requesting presenter through the ResultReceiver carried in the intent. onHandleIntent starts the
 * download through ResourceHelper, then blocks in a polling loop until a listener callback, the
 * dialog's cancel action or onDestroy clears executeTag. Download events become CODE_ result codes
 * sent on the main thread, and decode events update DownLoadDialogHelper. Errors or cancellation
 * delete the stored record for the resource id.
 */
package com.zalnerex.resourcecenter.resourcehelper;

import static com.zalnerex.resourcecenter.presenter.impl.ResourceCenterPresenter.CODE_DOWNLOAD_FAILED;
import static com.zalnerex.resourcecenter.presenter.impl.ResourceCenterPresenter.CODE_DOWNLOAD_SUCCESS;
import static com.zalnerex.resourcecenter.presenter.impl.ResourceCenterPresenter.CODE_SHOW_PROGRESS;
import static com.zalnerex.resourcecenter.presenter.impl.ResourceCenterPresenter.CODE_UPDATE_PROGRESS;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.xh.common.util.ToastUtils;
import com.zalnerex.cwpmaker.bean.ResourceInfo;
import com.zalnerex.cwpmaker.utils.ViewHandler;
import com.zalnerex.resourcecenter.ui.dialog.DownLoadDialogHelper;
import com.zalnerex.resourcecenter.utils.GsonUtil;

public class ResourceDownLoadService extends IntentService {

    public static final String DOWNLOAD_PPT_ACTION = "download_ppt_action";
    private static final String TAG = ResourceDownLoadService.class.getSimpleName();
    /**
     * Keeps onHandleIntent's loop running; it is volatile because callbacks and the cancel
     * listener clear it from other threads while the worker thread reads it.
     */
    private volatile boolean executeTag;

    public ResourceDownLoadService(String name) {
        super(name);
    }

    /**
     * Android creates services through a no-argument constructor, so this one must stay.
     */
    public ResourceDownLoadService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "启动下载资源服务...");
        executeTag = true;
        // These extra keys must match those set by whoever starts the service; canReplacePDF and
        // canReplacePPT default to false when absent.
        String taskId = intent.getStringExtra("taskId");
        String resourceId = intent.getStringExtra("resourceId");
        ResultReceiver resultReceiver = intent.getParcelableExtra("resultReceiver");
        boolean canReplacePDF = intent.getBooleanExtra("canReplacePDF",false);
        boolean canReplacePPT = intent.getBooleanExtra("canReplacePPT",false);

        // One bundle is reused for every send, so a progress value put earlier stays in it for
        // later codes.
        Bundle bundle = new Bundle();

        // Cancelling from the dialog ends the polling loop at once, then stops the download and
        // closes the dialog on the main thread.
        DownLoadDialogHelper.getInstance().setDownLoadCancleListener(()-> {
            executeTag = false;
            ViewHandler.runOnMain(() -> {
                ResourceHelper.getInstance().stopDownLoad();
                DownLoadDialogHelper.getInstance().dissmisDownLoadDialog();
            });
        });
        ResourceHelper.getInstance().downloadResourceOnly(canReplacePDF,canReplacePPT,null, taskId, resourceId, 1, new ICommDownLoadResourceListener() {
            @Override
            public void getResourceSuccess() {
                Log.d(TAG, "通过资源id获取资源成功，现在开始下载.....");
            }

            @Override
            public void showDownLoadDialog(int... resourceId) {
                ViewHandler.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Tells the presenter to show its progress view.
                        resultReceiver.send(CODE_SHOW_PROGRESS, bundle);
                    }
                });
            }

            @Override
            public void downLoadSuccess(boolean isReplace) {
                ViewHandler.runOnMain(()-> {
                    resultReceiver.send(CODE_DOWNLOAD_SUCCESS, bundle);
                });
                Log.d("ResourceDownLoadService", "下载成功---");
                ToastUtils.showShort("下载成功");
                // For a replacement the loop keeps waiting, so a later decode, exception or cancel
                // callback must clear the flag.
                if (!isReplace) {
                    executeTag = false;
                }
            }

            @Override
            public void downLoadProgress(int progress) {
                ViewHandler.runOnMain(()-> {
                    bundle.putInt("progress", progress);
                    resultReceiver.send(CODE_UPDATE_PROGRESS, bundle);
                });
            }

            @Override
            public void downLoadHasError(int error_code, String error_msg) {
                ToastUtils.showShort(error_code + error_msg);
                ViewHandler.runOnMain(()-> {
                    resultReceiver.send(CODE_DOWNLOAD_FAILED, bundle);
                });
                // Error and cancel both drop the stored record for this id after sending
                // CODE_DOWNLOAD_FAILED.
                ResourceInfoDaoHelper.getInstance().deleteResourceById(resourceId);
                executeTag = false;
                Log.d("ResourceDownLoadService", "下载资源错误了downLoadHasError---" + error_code + error_msg);
            }

            @Override
            public void downLoadCancel() {
                ViewHandler.runOnMain(()-> {
                    resultReceiver.send(CODE_DOWNLOAD_FAILED, bundle);
                });
                ResourceInfoDaoHelper.getInstance().deleteResourceById(resourceId);
                executeTag = false;
                Log.d("ResourceDownLoadService", " downLoadCancel---");
            }

            @Override
            public void showDecodeProgress() {
                ViewHandler.runOnMain(()-> {
                    DownLoadDialogHelper.getInstance().showDecodeProgress();
                });
            }

            @Override
            public void setDecodeProgressMsg(MsgInfo msg) {
                DownLoadDialogHelper.getInstance().showDecodeMsg(msg.msg);
            }

            @Override
            public void callBackDecodeSuccessOrFaild(MsgInfo msgInfo) {
                ViewHandler.runOnMain(()-> {
                    DownLoadDialogHelper.getInstance().dissmissProgress();
                });
                // Ends the wait whether decoding worked or not, which is how a replacement
                // download leaves the loop after its success callback.
                executeTag = false;
                Log.d("ResourceDownLoadService", "callBackDecodeSuccessOrFaild---" + GsonUtil.toJsonStr(msgInfo));
            }

            @Override
            public void callBackException(String msg) {
                executeTag = false;
                Log.d("ResourceDownLoadService", "callBackException---" + msg);
            }

            @Override
            public void resourceFileHasExit(ResourceInfo resourceInfo) {
                executeTag = false;
                Log.d("ResourceDownLoadService", "资源已经下载了");
            }
        });
        // Polls every 200 ms so onHandleIntent does not return while the download runs.
        // IntentService handles intents one at a time, so another request waits until this loop
        // ends. An interrupt is only printed before polling resumes.
        while (executeTag) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here lets a still-running loop exit when the service is destroyed.
        executeTag = false;
        Log.d("ResourceDownLoadService", "ppt下载服务停止了.................");
    }
}
