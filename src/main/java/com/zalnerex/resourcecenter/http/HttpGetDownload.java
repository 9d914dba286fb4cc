/*
 * A base type for download-URL callbacks. Subclasses must implement onSuccess to receive the URL.
 * onFailed, unless overridden, shows the failure message as a long toast.
 */
package com.zalnerex.resourcecenter.http;

import com.xh.common.util.ToastUtils;

public class HttpGetDownload {
    public abstract static class BaseGetDownloadCallBack {
        public abstract void onSuccess(String url);

        public void onFailed(int code, String msg) {
            ToastUtils.showLong(msg);
        }
    }

    public static void getDownloadUrl(String sourceUrl, BaseGetDownloadCallBack serverCallBack) {
    }

    public static void getBoxDownloadUrl(String url, BaseGetDownloadCallBack callBack) {
    }
}
