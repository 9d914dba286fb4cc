/*
 * Starts file downloads through an OkHttp-based download proxy and passes success, failure,
 * progress and the running task to a caller's BaseFtpDownloadCallBack. One lazily created instance
 * serves all callers. Both downloadFromTeacher overloads build and log a folder-style URL from
 * courseId and resultId, then call downloadNormal, which downloads from the accessKey value.
 * startDownload sets up and starts the request, stores its id in a new XHDownloadTask, and only
 * then gives the task and proxy to the callback.
 */
package com.zalnerex.resourcecenter.resourcehelper;

import android.text.TextUtils;
import android.util.Log;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadProxy;
import com.zalnerex.resourcecenter.http.XHDownloadTask;
import com.zalnerex.resourcecenter.utils.FileUtil;

import java.io.File;

public class StuFtpManager {
    private String rootPath;
    private String address;
    private String hostName;
    private int ftpPort;
    private int downloadWaitTime = 8;
    private float startLimitRate = 0.05f;
    /**
     * Volatile so that the unlocked first check in getInstance sees an instance another thread has
     * fully built.
     */
    private static volatile StuFtpManager instance;
    private boolean isOpenFtp;

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from each creating one.
     */
    public static StuFtpManager getInstance() {
        if (null == instance) {
            synchronized (StuFtpManager.class) {
                if (null == instance) {
                    instance = new StuFtpManager();
                }
            }
        }
        return instance;
    }

    public void clearAll() {
    }

    private StuFtpManager() {
    }

    /**
     * Returns null while isOpenFtp is false; otherwise address and rootPath are joined directly,
     * then courseId and resultId each follow a File.separator, e.g. rootPath "res", courseId "c1",
     * resultId "r1.mp4" on Android give address + "res/c1/r1.mp4".
     */
    public String getFileUrl(String courseId, String resultId) {
        return isOpenFtp ? address + rootPath + File.separator + courseId + File.separator + resultId : null;
    }

    /**
     * The file name with extension taken from resultId becomes the resultId argument, and the full
     * resultId becomes the accessKey that is downloaded.
     */
    public void downloadFromTeacher(String destPath, String courseId, String resultId, boolean downloadToMainThread, BaseFtpDownloadCallBack callBack) {
        downloadFromTeacher(destPath, courseId, FileUtil.getFileNameWithExtension(resultId), resultId, downloadToMainThread, callBack);
    }

    public void downloadFromTeacher(String destPath, String courseId, String resultId, String accessKey, boolean downloadToMainThread, BaseFtpDownloadCallBack callBack) {
        String fileUrl = getFileUrl(courseId, resultId);
        long start = System.currentTimeMillis();
        Log.d("StuFtpManager", "downloadFromTeacher: fileUrl = " + fileUrl +"url: " + accessKey);
        if (!TextUtils.isEmpty(fileUrl)) {
            downloadNormal(destPath, downloadToMainThread, accessKey, callBack);
        } else {
            downloadNormal(destPath, downloadToMainThread, accessKey, callBack);
        }
    }

    private void downloadNormal(String destPath, boolean downloadToMainThread, String accessKey, BaseFtpDownloadCallBack callBack) {
        // No FTP URL is passed and isFromFtp is false, so startDownload downloads from accessKey;
        // TextUtils.equals of a value with itself is true, so the type handed on is 3.
        startDownload(destPath, downloadToMainThread, null, accessKey, false, TextUtils.equals(accessKey, accessKey) ? 3 : 2, callBack);
    }

    private XHDownloadOkHttpProxy startDownload(String destPath, boolean downloadToMainThread, String ftpUrl, String accessKey, boolean isFromFtp, int downloadResourceType, BaseFtpDownloadCallBack callBack) {

        String url;

        if (isFromFtp) {
            url = ftpUrl;
        } else {
            url = accessKey;
        }

        XHDownloadOkHttpProxy okHttpProxy = XHDownloadProxy.createOkHttp();
        XHDownloadTask downloadTask = new XHDownloadTask();
        Log.d("StuFtpManager", "startDownload: 开始下载 isFromFtp = " + isFromFtp + " ftpUrl = " + ftpUrl + " idcUrl = " + accessKey);
        Runnable downloadFromIDCRunnable = () -> {
            Log.d("StuFtpManager", "startDownload: 取消Ftp下载 开启校外下载");
            okHttpProxy.stop(downloadTask);
        };

        // Connect, read and write timeouts are 5000 ms each, and downloadToMainThread decides
        // whether the callbacks below are delivered on the main thread; request() starts the
        // download and its id goes into downloadTask.
        downloadTask.setXhTaskId(((XHDownloadOkHttpProxy) okHttpProxy.setUrl(url).setSavePath(destPath).setConnectTimeout(5000).setReadTimeout(5000)
                .setWriteTimeout(5000).setExchangeToMainThread(downloadToMainThread)
                .setCallback(new XHRequestCallBack.XHDownloadCallBack() {
                    @Override
                    public void success(String successUrl) {
                        if (callBack != null) {
                            callBack.onSuccess(successUrl);
                        }
                    }

                    @Override
                    public void failed(int errCode, String errMsg) {
                        if (callBack != null) {
                            callBack.onFailed(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onProgress(int progress, double currLength, double sumLength, String url) {
                        super.onProgress(progress, currLength, sumLength, url);

                        if (callBack != null) {
                            callBack.onProgress(progress, currLength, sumLength, url);
                        }
                    }
                })
                .request()).getId());
        // Runs after the request has started and the task id is set, so the caller receives a live
        // task together with the proxy that runs it.
        if (callBack != null) {
            callBack.startDownload(downloadTask, okHttpProxy, downloadResourceType);
        }
        return okHttpProxy;
    }

    public void init() {
    }

    /**
     * Only onSuccess has to be implemented; failure, progress and start notifications do nothing
     * unless overridden.
     */
    public abstract static class BaseFtpDownloadCallBack {
        public void onFailed(int errCode, String errMsg) {
        }

        public abstract void onSuccess(String url);

        public void onProgress(int progress, double currLength, double netLength, String url) {
        }

        public void startDownload(XHDownloadTask downloadTask, XHDownloadOkHttpProxy okHttpProxy, int downloadResourceType) {
        }
    }
}
