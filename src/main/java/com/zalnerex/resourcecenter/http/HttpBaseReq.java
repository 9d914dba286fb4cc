/*
 * Builds and sends HTTP requests through a fresh OkHttp-backed proxy for each call. Every builder
 * applies the same 30 * 1000 timeout and an optional class id, and lets the callback see the proxy
 * through onRequestStart. It then chains server type, method name, URL, body, main-thread
 * delivery, headers and callback before calling request(). The two public object-body entries
 * always ask for main-thread delivery and pass a null JSON params string, and the sync entry also
 * turns async off. The map entry lets the caller choose main-thread delivery and returns the
 * request id.
 */
package com.zalnerex.resourcecenter.http;

import com.xh.networkclient.HttpRequest;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy;

import java.util.Map;

public class HttpBaseReq {
    private static final long TIME_OUT = 30 * 1000;

    /**
     * Asynchronous send. The request id returned by the builder is not passed back to the caller.
     */
    public static <E, T> void baseHttpRequest(String serverType, HttpRequest.RequestMethod method, int classId, String url, E jsonObject, Map<String, Object> headers, BaseRequestCallBack<T> callBack) {
        baseHttpRequestImp(serverType, method, classId, url, jsonObject, true, headers, null, callBack);
    }

    /**
     * The same as baseHttpRequest, except that the proxy is configured with setIsAsync(false).
     */
    public static <E, T> void baseHttpSyncRequest(String serverType, HttpRequest.RequestMethod method, int classId, String url, E jsonObject, Map<String, Object> headers, BaseRequestCallBack<T> callBack) {
        baseHttpSyncRequestImp(serverType, method, classId, url, jsonObject, true, headers, null, callBack);
    }

    private static <E, T> int baseHttpRequestImp(
            String serverType,
            HttpRequest.RequestMethod method,
            int classId,
            String url,
            E jsonObject,
            boolean isExchangeToMainThread,
            Map<String, Object> headers,
            String jsonParams,
            BaseRequestCallBack<T> callBack) {
        XHRequestOkHttpProxy xhRequestOkHttpProxy = XHRequestProxy.createOkHttp();
        xhRequestOkHttpProxy.setTimeout(TIME_OUT);
        // -1 means the proxy's class id is left untouched. Any other value, including the 0 used
        // by HttpBusinessBaseReq, is applied.
        if (classId != -1) {
            xhRequestOkHttpProxy.setClassId(classId);
        }
        // onRequestStart runs after the timeout and class id are set, so it can override them. It
        // runs before the chained setters below, which would overwrite any server type, method,
        // URL, body, headers or callback it set.
        if (callBack != null) {
            callBack.onRequestStart(xhRequestOkHttpProxy);
        }

        return xhRequestOkHttpProxy.setServerType(serverType).
                setMethod(method.name()).
                setUrl(url).
                setBodyData(jsonObject).
                setExchangeToMainThread(isExchangeToMainThread).
                setHeaders(headers).
                setRequestJsonParams(jsonParams).
                setCallback(callBack).request().getId();
    }

    private static <E, T> int baseHttpSyncRequestImp(String serverType, HttpRequest.RequestMethod method, int classId, String url, E jsonObject, boolean isExchangeToMainThread, Map<String, Object> headers, String jsonParams, BaseRequestCallBack<T> callBack) {
        XHRequestOkHttpProxy xhRequestOkHttpProxy = XHRequestProxy.createOkHttp();
        xhRequestOkHttpProxy.setTimeout(TIME_OUT);
        if (classId != -1) {
            xhRequestOkHttpProxy.setClassId(classId);
        }
        if (callBack != null) {
            callBack.onRequestStart(xhRequestOkHttpProxy);
        }
        // Identical to the async chain apart from setIsAsync(false).
        return xhRequestOkHttpProxy.setServerType(serverType).
                setMethod(method.name()).
                setUrl(url).
                setBodyData(jsonObject).
                setExchangeToMainThread(isExchangeToMainThread).
                setIsAsync(false).
                setHeaders(headers).
                setRequestJsonParams(jsonParams).
                setCallback(callBack).request().getId();
    }

    /**
     * The body is a map instead of an object, and no JSON params string is set. The caller decides
     * whether the result is delivered on the main thread.
     */
    public static <T> int baseHttpMapRequest(
            String serverType,
            HttpRequest.RequestMethod method,
            int classId,
            String url,
            Map<String, Object> map,
            boolean isExchangeToMainThread,
            Map<String, Object> headers,
            BaseRequestCallBack<T> callBack) {
        XHRequestOkHttpProxy xhRequestOkHttpProxy = XHRequestProxy.createOkHttp();
        xhRequestOkHttpProxy.setTimeout(TIME_OUT);
        if (classId != -1) {
            xhRequestOkHttpProxy.setClassId(classId);
        }
        if (callBack != null) {
            callBack.onRequestStart(xhRequestOkHttpProxy);
        }
        return xhRequestOkHttpProxy.setServerType(serverType).
                setMethod(method.name()).
                setUrl(url).
                setBodyData(map).
                setExchangeToMainThread(isExchangeToMainThread).
                setHeaders(headers).
                setCallback(callBack).request().getId();
    }

}
