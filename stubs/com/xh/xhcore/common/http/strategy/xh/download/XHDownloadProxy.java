// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.http.strategy.xh.download;

/**
 * Factory of download proxies; the OkHttp strategy is the one the app uses.
 */
public class XHDownloadProxy {

    public static XHDownloadOkHttpProxy createOkHttp() {
        return new XHDownloadOkHttpProxy();
    }
}
