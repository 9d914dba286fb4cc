// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.http.strategy.xh.request;

/**
 * Factory of request proxies; the OkHttp strategy is the one the app uses.
 */
public class XHRequestProxy {

    public static XHRequestOkHttpProxy createOkHttp() {
        return new XHRequestOkHttpProxy();
    }
}
