// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.http;

/**
 * Callbacks of the request and download proxies. Each started call ends in exactly one success or
 * failed; messages are never null.
 */
public class XHRequestCallBack {

    /**
     * T is read from the subclass's generic superclass: the response body is parsed into it with
     * Gson, and a String receives the raw body.
     */
    public abstract static class HttpCallBack<T> {

        public HttpCallBack() {
        }

        /**
         * The flag's meaning is not visible from the callers; this stand-in does not use it.
         */
        public HttpCallBack(boolean flag) {
        }

        public abstract void success(T t);

        public abstract void failed(int code, String msg);
    }

    public abstract static class XHDownloadCallBack {

        public XHDownloadCallBack() {
        }

        /**
         * savePath is the local file the download was written to.
         */
        public abstract void success(String savePath);

        public abstract void failed(int code, String msg);

        /**
         * progress is the whole percent, total and current are byte counts. Only sent when the
         * server reports the length.
         */
        public void onProgress(int progress, double total, double current, String url) {
        }
    }
}
