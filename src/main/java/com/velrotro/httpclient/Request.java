/*
 * Builds and runs one HTTP call through a fluent chain, then acts as that call's response handler.
 * The constructor pulls the root URL, commons params and login-timeout handler from the
 * application, which must implement AppContextListener, and seeds the default cache flag and
 * timeout from shared preferences into static fields shared by every instance. Chained calls fill
 * a single RequestBody and pick the parse and client handlers; request() fills in defaults, checks
 * connectivity and hands the body to a new NetworkClient with this object as its callback. The
 * callbacks start, onSuccess, onError and finish are forwarded to an optional business handler,
 * while this class shows or dismisses the optional view and chooses the toasts.
 */
package com.velrotro.httpclient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velrotro.httpclient.exception.ExceptionFactory;
import com.velrotro.httpclient.exception.HostError;
import com.velrotro.httpclient.exception.NetWorkError;
import com.velrotro.httpclient.exception.NoConnectionError;
import com.velrotro.httpclient.exception.NoDataError;
import com.velrotro.httpclient.exception.ParseError;
import com.velrotro.httpclient.exception.ServerError;
import com.velrotro.httpclient.exception.TimeoutError;
import com.velrotro.httpclient.handler.JsonNetWorkClientHandler;
import com.velrotro.httpclient.handler.ListNetWorkHandler;
import com.velrotro.httpclient.handler.ObjectNetWorkHandler;
import com.velrotro.httpclient.handler.StringNetworkHandler;
import com.velrotro.httpclient.handler.XmlNetWorkClientHandle;
import com.velrotro.httpclient.handler.XmlNetWorkHandler;
import com.velrotro.httpclient.parse.ArrayParse;
import com.velrotro.httpclient.parse.JsonObject;
import com.velrotro.httpclient.parse.ObjectParse;
import com.velrotro.httpclient.parse.XmlParse;
import com.velrotro.httpclient.utils.Utils;

/**
 * E is the type the parse handler produces. Each instance owns one RequestBody that every builder
 * call writes into, and request() reuses it, so calling request() again sends the same body with
 * only the upId refreshed.
 */
public final class Request<E> implements HttpResponseHandler<E>, LoginTimeoutHandler {

    /**
     * Read by uri(), so unUseRoot() must run before uri() to have any effect; while true, the
     * given path is appended to the root URL.
     */
    private boolean isUseRoot = true;
    private final Context mContext;
    private AppXmlContextListener appXmlContextListener;
    /**
     * Used for preferences, resources, toasts and connectivity checks; mContext is kept for the
     * default response handler and for login-timeout callbacks when no fragment host is set.
     */
    private final Context applicationContext;
    /**
     * Root URL from the application listener, used as the prefix for paths given to uri().
     */
    private String uri;
    private AppContextListener appContextListener;
    private LoginTimeoutHandler loginTimeoutHandler;
    /**
     * Merged into the params of every request, and sent on its own when no params are given.
     */
    private JsonObject commonsParams;
    private RequestBody requestBody;
    private HttpResponseHandler<E> httpResponseHandler;

    private static final NetworkParseHandler<String> STRING_PARSE = new StringNetworkHandler();
    private static final NetworkClientHandler JSON_PARSE = new JsonNetWorkClientHandler();
    private static final XmlNetWorkClientHandle XML_PARSE = new XmlNetWorkClientHandle();
    private static final String HTTP_CONFIG = "net_work_http_client";
    private static final String INTERFACES_URL = "interfaces_url";
    private static final String INTERFACES_URL_IP = "interfaces_url_ip";
    private static final String HTTP_CACHE_FLAG = "http_cache_flag";
    private static final String HTTP_TIME_OUT = "http_time_out";
    /**
     * Shared by all instances; it ignores a null context and always shows a short toast through
     * the application context, without using the code argument.
     */
    private static Toaster defaultNetToast = new Toaster() {
        @Override
        public void show(Context context, String msg, int code) {
            if (context == null) return;
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };
    private NetworkParseHandler<E> networkParseHandler;
    private ResultHandler resultHandler;
    private Toaster netWorkToast = defaultNetToast;
    private RequestParamsInterruptHandler interruptHandler;
    private NetworkViewHandler networkViewHandler;
    private NetworkClient<E> networkClient;
    private NetworkClientHandler networkClientHandler;
    /**
     * Null means finish() shows no toast for that outcome, apart from the debug toast.
     */
    private Toaster showError;
    private Toaster showSuccess;
    private int errorMsg;
    private int successMsg;
    private boolean isSetUri;
    /**
     * Set only when params were built with isCacheUpId, so that request() can refresh its "N"
     * entry just before sending.
     */
    private ObjectParse requestJson;
    /**
     * Built as functionName|usId, for example "login|-1" when the commons params have no "M"; it
     * stays null unless upId caching was requested.
     */
    private String upIdCacheKey;
    private static boolean isChecked;
    private Fragment hostComponent;
    /**
     * Process-wide values shared by all instances. A value of -1 means not yet loaded from
     * preferences, or, for flag, that no default cache setting exists.
     */
    private static int flag = -1;
    private static int timeOut = -1;
    /**
     * Overwritten by every construction, so it holds the value of the most recently built request.
     */
    private static int usId = -1;

    /**
     * Throws if the context is null or the application does not implement AppContextListener. The
     * response handler defaults to the context itself when it implements HttpResponseHandler, so
     * an activity receives callbacks without setHttpResponseHandler().
     */
    private Request(Context context) {
        if (context == null) throw new NullPointerException("context is null");
        mContext = context;
        applicationContext = context.getApplicationContext();
        if (!(applicationContext instanceof AppContextListener)) {
            throw new IllegalArgumentException("application must implements AppContextListener");
        }
        appContextListener = (AppContextListener) applicationContext;
        uri = appContextListener.getRootUrl();
        loginTimeoutHandler = appContextListener.getLoginTimeOutHandler();
        commonsParams = appContextListener.getCommonsParams();
        requestBody = new RequestBody();
        requestBody.setRootUrl(uri);
        if (mContext instanceof HttpResponseHandler) {
            httpResponseHandler = (HttpResponseHandler<E>) mContext;
        }
        // Preferences are read only while the static value is still -1. A stored -1, or no stored
        // value, leaves it at -1, so the file is read again on the next construction and the body
        // keeps its own cache default.
        if (flag == -1) {
            flag = context.getSharedPreferences(HTTP_CONFIG, Context.MODE_PRIVATE).getInt(HTTP_CACHE_FLAG, -1);
        }
        if (flag != -1) {
            requestBody.setCheckCache(flag);
        }
        // With nothing stored this becomes 25, after which values written later by
        // timeOut(Context, int) are picked up only while the static is -1 again, for example after
        // updateTimeOut(-1).
        if (timeOut == -1) {
            timeOut = context.getSharedPreferences(HTTP_CONFIG, Context.MODE_PRIVATE).getInt(HTTP_TIME_OUT, 25);
        }
        // Taken from commons param "M" on every construction. If absent, it is -1.
        usId = commonsParams.optInt("M", -1);
        requestBody.setTimeOut(timeOut);
    }

    /**
     * set net work interfaces Ip
     *
     * @param ip ip
     */
    public static void ips(Context context, String ip) {
        if (context == null) throw new NullPointerException("context is null");
        context.getSharedPreferences(HTTP_CONFIG, Context.MODE_PRIVATE)
                .edit().putString(INTERFACES_URL_IP, ip).apply();
    }

    /**
     * Get net work interfaces Ip
     *
     */
    public static String ips(Context context) {
        if (context == null) throw new NullPointerException("context is null");
        return context.getSharedPreferences(HTTP_CONFIG, Context.MODE_PRIVATE)
                .getString(INTERFACES_URL_IP, null);
    }

    /**
     * set net work interfaces url
     *
     * @param url url
     */
    public static void rootUrl(Context context, String url) {
        if (context == null) throw new NullPointerException("context is null");
        context.getSharedPreferences(HTTP_CONFIG, Context.MODE_PRIVATE)
                .edit().putString(INTERFACES_URL, HttpConstans.HTTP_PRE + url).apply();
    }

    /**
     * Get net work interfaces url
     *
     * @param context context
     */
    public static String rootUrl(Context context) {
        if (context == null) throw new NullPointerException("context is null");
        return context.getSharedPreferences(HTTP_CONFIG, Context.MODE_PRIVATE)
                .getString(INTERFACES_URL, null);
    }

    /**
     * Set default check cache
     *
     * @param flag cache time
     */
    public static void cacheFlag(Context context, int flag) {
        if (context == null) throw new NullPointerException("context is null");
        context.getSharedPreferences(HTTP_CONFIG, Context.MODE_PRIVATE)
                .edit().putInt(HTTP_CACHE_FLAG, flag).apply();
    }

    /**
     * Set default time out
     *
     * @param second time
     */
    public static void timeOut(Context context, int second) {
        if (context == null) throw new NullPointerException("context is null");
        context.getSharedPreferences(HTTP_CONFIG, Context.MODE_PRIVATE)
                .edit().putInt(HTTP_TIME_OUT, second).apply();
    }

    /**
     * storage upId to local
     *
     * @param context context
     * @param key     interfacesName|usId
     * @param upId    upId
     */
    public static void storeUpId(Context context, String key, String upId) {
        if (context == null) throw new NullPointerException("context is null");
        if (key == null) throw new NullPointerException("key is null");
        context.getSharedPreferences(HTTP_CONFIG, Context.MODE_PRIVATE)
                .edit().putString(key, upId).apply();
    }

    /**
     * get upId from local
     *
     * @param context context
     * @param key     interfacesName|usId
     */
    public static String getUpId(Context context, String key) {
        if (context == null) throw new NullPointerException("context is null");
        if (key == null) throw new NullPointerException("key is null");
        return context.getSharedPreferences(HTTP_CONFIG, Context.MODE_PRIVATE)
                .getString(key, null);
    }

    /**
     * update static encapsulation network parameters
     * 请求等待控制
     *
     * @param timeOut time out
     */
    public static void updateTimeOut(int timeOut) {
        Request.timeOut = timeOut;
    }

    /**
     * update static encapsulation network parameters
     * 缓存控制
     *
     * @param flag 缓存是否可用flag
     */
    public static void updateCacheFlag(int flag) {
        Request.flag = flag;
    }

    public static Toaster getDefaultNetToast() {
        return defaultNetToast;
    }

    /**
     * Requests built later take this toaster for toast(). A request that already called
     * showError() or showSuccess() still holds the previous toaster and shows its messages
     * in finish() through it.
     */
    public static void setDefaultNetToast(Toaster defaultNetToast) {
        Request.defaultNetToast = defaultNetToast;
    }

    /**
     * fragment.getActivity() is null when the fragment is detached, which makes the constructor
     * throw. The fragment becomes the host passed to the login-timeout handler.
     */
    public static Request with(Fragment fragment) {
        return new Request(fragment.getActivity()).setHostComponent(fragment);
    }

    /**
     * uri() runs first here, so unUseRoot() can no longer be applied and the root is always
     * prepended.
     */
    public static Request with(Fragment fragment, String uri, String functionName, ObjectParse params) {
        return new Request(fragment.getActivity())
                .uri(uri)
                .functionName(functionName)
                .params(params)
                .setHostComponent(fragment);
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    public static Request with(Context context, String uri, String functionName, ObjectParse params) {
        return new Request(context)
                .uri(uri)
                .functionName(functionName)
                .params(params);
    }

    /**
     * Plain string concatenation with no separator added, so root "base/" with "user" gives
     * "base/user". It also sets isSetUri, so a later unUseRoot() throws.
     */
    public Request uri(String uri) {
        this.isSetUri = true;
        if (isUseRoot) {
            requestBody.setUri(this.uri + uri);
        } else {
            requestBody.setUri(uri);
        }
        return this;
    }

    public Request functionName(String functionName) {
        requestBody.setFunctionName(functionName);
        return this;
    }

    /**
     * Overrides the shared default for this request only.
     */
    public Request timeOut(int timeOut) {
        requestBody.setTimeOut(timeOut);
        return this;
    }

    /**
     * set cache timeout,
     *
     * @param time out time
     */
    public Request checkCache(int time) {
        requestBody.setCheckCache(time);
        return this;
    }

    /**
     * cancel the carrying of the  root URL
     * usually, not need to call
     *
     * @return Request
     */
    public Request unUseRoot() {
        if (isSetUri) {
            throw new IllegalAccessError("you need call is before uri(uri)");
        }
        isUseRoot = false;
        return this;
    }

    /**
     * disable gzip
     */
    public Request unGzip() {
        requestBody.setGzip(false);
        return this;
    }

    public Request keyCode() {
        requestBody.isKeyCode();
        return this;
    }

    /**
     * setting xml as data carrier
     *
     * @param xml xml string
     */
    public Request paramsXml(String xml) {
        requestBody.setXml(xml);
        return this;
    }

    /**
     * application must implements AppXmlContextListener
     *
     * @param xmlParse xml params
     */
    public Request paramsXml(XmlParse xmlParse) {
        // Requires functionName() first, because the XmlParse is registered with the application's
        // AppXmlContextListener under that name before its XML string is built and set on the
        // body.
        if (xmlParse == null) throw new NullPointerException("parse is null");
        if (requestBody.getFunctionName() == null) {
            throw new IllegalAccessError("you need call is before functionName(String name)");
        }
        if (!(applicationContext instanceof AppXmlContextListener)) {
            throw new IllegalArgumentException("application must implements AppXmlContextListener");
        }
        appXmlContextListener = (AppXmlContextListener) appContextListener;
        appXmlContextListener.append(requestBody.getFunctionName(), xmlParse);
        requestBody.setXml(xmlParse.build());
        return this;
    }

    /**
     * setting params
     *
     * @param params params
     */
    public Request params(ObjectParse params) {
        return params(params, false);
    }


    /**
     * setting params, the commons params are appended
     *
     * @param params      params
     * @param isCacheUpId put the locally stored upId under "N", keyed by functionName|usId
     */
    public Request params(ObjectParse params, boolean isCacheUpId) {
        if (isCacheUpId) {
            if (params == null) {
                params = new JsonObject();
            }
            // Checked before the key is built, since the key contains the function name; an empty
            // name throws as well as a null one.
            if (TextUtils.isEmpty(requestBody.getFunctionName())) {
                throw new IllegalAccessError("you need call this before functionName(name)");
            }
            upIdCacheKey = requestBody.getFunctionName() + "|" + usId;
            String upId = getUpId(applicationContext, upIdCacheKey);
            params.put("N", upId);
        }
        // params can be null here only when caching was not requested; the commons params object
        // itself then becomes the body's JSON.
        if (params == null) {
            params = commonsParams;
        } else {
            ArrayParse names = commonsParams.names();
            for (int i = 0, s = names.length(); i < s; i++) {
                String key = names.optString(i);
                Object o = commonsParams.opt(key);
                if (o != null) {
                    params.put(key, o);
                }
            }
        }
        // Keeps the merged object so request() can overwrite "N" with the latest stored upId.
        if (isCacheUpId) {
            requestJson = params;
        }
        requestBody.setJson(params);
        return this;
    }

    public Request setHttpResponseHandler(HttpResponseHandler httpResponseHandler) {
        this.httpResponseHandler = httpResponseHandler;
        return this;
    }

    /**
     * Each parse setter replaces the previous handler, so the last call wins; with none set,
     * request() falls back to STRING_PARSE.
     */
    public Request objectParse(Class cls) {
        objectParse(null, cls);
        return this;
    }

    public Request objectParse(String key, Class cls) {
        networkParseHandler = new ObjectNetWorkHandler<>(key, cls);
        return this;
    }

    public Request listParse(Class cls) {
        networkParseHandler = new ListNetWorkHandler(cls);
        return this;
    }

    public Request listParse(String key, Class cls) {
        networkParseHandler = new ListNetWorkHandler(cls, key);
        return this;
    }

    public Request stringParse(String key) {
        networkParseHandler = new StringNetworkHandler(key);
        return this;
    }

    public Request xmlParse(Class cls) {
        networkParseHandler = new XmlNetWorkHandler(cls);
        return this;
    }

    public NetworkParseHandler<E> getNetworkParseHandler() {
        return networkParseHandler;
    }

    public Request setNetworkParseHandler(NetworkParseHandler<E> networkParseHandler) {
        this.networkParseHandler = networkParseHandler;
        return this;
    }

    public ResultHandler getResultHandler() {
        return resultHandler;
    }

    public Request setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    public RequestParamsInterruptHandler getInterruptHandler() {
        return interruptHandler;
    }

    /**
     * Stored here and also handed to the body, which receives it when the request is sent.
     */
    public Request setInterruptHandler(RequestParamsInterruptHandler interruptHandler) {
        this.interruptHandler = interruptHandler;
        requestBody.setInterruptHandler(interruptHandler);
        return this;
    }

    /**
     * Captures the default toaster at call time; with no resource id, finish() shows the server
     * message.
     */
    public Request showError() {
        showError = defaultNetToast;
        return this;
    }

    public Request showSuccess() {
        showSuccess = defaultNetToast;
        return this;
    }

    /**
     * A res of 0 behaves like showError(), since finish() treats 0 as no message given.
     */
    public Request showError(int res) {
        showError = defaultNetToast;
        errorMsg = res;
        return this;
    }

    public Request showSuccess(int res) {
        showSuccess = defaultNetToast;
        successMsg = res;
        return this;
    }

    /**
     * set view
     */
    public Request setNetworkViewHandler(NetworkViewHandler networkViewHandler) {
        this.networkViewHandler = networkViewHandler;
        return this;
    }

    public NetworkClientHandler getNetworkClientHandler() {
        return networkClientHandler;
    }

    public Request setNetworkClientHandler(NetworkClientHandler networkClientHandler) {
        this.networkClientHandler = networkClientHandler;
        return this;
    }

    public static NetworkParseHandler getStringParse() {
        return STRING_PARSE;
    }

    public Toaster getShowError() {
        return showError;
    }

    public Request setShowError(Toaster showError) {
        this.showError = showError;
        return this;
    }

    public Toaster getShowSuccess() {
        return showSuccess;
    }

    public Request setShowSuccess(Toaster showSuccess) {
        this.showSuccess = showSuccess;
        return this;
    }

    /**
     * Returns null until a parse handler exists; after request() the handler is never null because
     * STRING_PARSE is filled in.
     */
    public E parse(String response) {
        if (networkParseHandler != null) {
            return networkParseHandler.parse(response);
        }
        return null;
    }

    public Request setHostComponent(Fragment hostComponent) {
        this.hostComponent = hostComponent;
        return this;
    }

    /**
     * Only forwards the result; view dismissal and success toasts happen in finish().
     */
    @Override
    public void onSuccess(E object, String msg) {
        if (httpResponseHandler != null) {
            httpResponseHandler.onSuccess(object, msg);
        }
    }

    /**
     * Error path: dismisses the view, logs, calls finish with -200, optionally toasts, then calls
     * the business handler's onError.
     */
    @Override
    public void onError(Throwable throwable) {
        //隐藏视图
        if (networkViewHandler != null) {
            networkViewHandler.dismiss();
        }
        //throwable 为空，不做处理
        if (throwable == null) {
            if (HttpConstans.DEBUG) Log.d("HttpClient", "throwable is null");
            return;
        }
        if (HttpConstans.DEBUG) {
            try {
                //防止{@link Exception#getMessage()}throw "null"
                Log.d("HttpClient", throwable.getMessage());
            } catch (Exception e) {
            }
        }
        // Only data and parse failures go to ExceptionFactory; network-level errors are just
        // logged in debug.
        if (throwable instanceof NoDataError || throwable instanceof ParseError) {
            ExceptionFactory.getInstance().log(throwable);
        }
        // finish() treats -200 as a failure that never uses the showError toaster, and the
        // business handler receives finish before onError.
        finish(-200, throwable.getMessage());
        //如果没有view处理,不在进行toast通知
        if (networkViewHandler == null) {
            //如果有业务handler处理
            if (httpResponseHandler != null) {
                httpResponseHandler.onError(throwable);
            }
            return;
        }
        // Reached only when a view handler exists; the throwable is mapped to a localized toast
        // through the toaster captured at construction.
        toast(throwable);
        if (httpResponseHandler != null) {
            httpResponseHandler.onError(throwable);
        }
    }

    /**
     * Branches are tested in order and the first matching type wins; a throwable of none of these
     * types shows nothing. Messages are string resources looked up by name through LoadRes.
     */
    private void toast(Throwable throwable) {
        if (throwable instanceof TimeoutError) {
            netWorkToast.show(applicationContext, applicationContext.getString(LoadRes.string(applicationContext, "http_exception_error")), Toast.LENGTH_SHORT);
        } else if (throwable instanceof HostError) {
            netWorkToast.show(applicationContext, applicationContext.getString(LoadRes.string(applicationContext, "http_exception_resolve_host")), Toast.LENGTH_SHORT);
        } else if (throwable instanceof NoConnectionError) {
            netWorkToast.show(applicationContext, applicationContext.getString(LoadRes.string(applicationContext, "http_exception_no_connection")), Toast.LENGTH_SHORT);
        } else if (throwable instanceof NoDataError) {
            netWorkToast.show(applicationContext.getApplicationContext(), applicationContext.getString(LoadRes.string(applicationContext, "http_exception_data_null")), Toast.LENGTH_SHORT);
        } else if (throwable instanceof ServerError) {
            netWorkToast.show(applicationContext, applicationContext.getString(LoadRes.string(applicationContext, "http_exception_server_error")), Toast.LENGTH_SHORT);
        } else if (throwable instanceof ParseError) {
            netWorkToast.show(applicationContext, applicationContext.getString(LoadRes.string(applicationContext, "http_parse_error")), Toast.LENGTH_SHORT);
        } else if (throwable instanceof NetWorkError) {
            netWorkToast.show(applicationContext, applicationContext.getString(LoadRes.string(applicationContext, "network_not_connected")), Toast.LENGTH_SHORT);
        }
    }

    /**
     * start
     */
    @Override
    public void start() {
        if (httpResponseHandler != null) {
            httpResponseHandler.start();
        }
        //显示视图
        if (networkViewHandler != null) {
            networkViewHandler.show();
        }
    }

    /**
     * end
     *
     * @param state result code
     */
    @Override
    public void finish(int state, String msg) {
        if (httpResponseHandler != null) {
            httpResponseHandler.finish(state, msg);
        }
        //隐藏视图
        if (networkViewHandler != null) {
            networkViewHandler.dismiss();
        }
        //显示成功和失败通知
        if ((state == 200 && showSuccess == null) || (state != 200 && showError == null) || state == -200) {
            if (HttpConstans.DEBUG) {
                defaultNetToast.show(applicationContext, msg, state);
            }
            return;
        }
        if (state == 200) {
            // The toaster chosen for this request, default or custom, is invoked.
            // A message resource id of 0 means none was given, so the server message is used.
            showSuccess.show(applicationContext, successMsg != 0 ? applicationContext.getString(successMsg) : msg, state);
        } else {
            showError.show(applicationContext, errorMsg != 0 ? applicationContext.getString(errorMsg) : msg, state);
        }
    }

    /**
     * Fills defaults, checks connectivity, completes the params and starts a new NetworkClient
     * with this object as callback.
     */
    public void request() {
        if (networkClient != null) networkClient = null;
        // Default parse: the raw response string is returned through the parse handler.
        if (networkParseHandler == null) {
            networkParseHandler = (NetworkParseHandler<E>) STRING_PARSE;
        }
        if (networkClientHandler == null) {
            //没有xml参数时使用json处理
            if (requestBody.getXml() == null) {
                networkClientHandler = JSON_PARSE;
            } else {
                networkClientHandler = XML_PARSE;
            }
        }
        // 判断网络是否可用
        if (!Utils.isNetworkConnected(applicationContext)) {
            onError(new NetWorkError("net work net connected"));
            return;
        } else if (requestBody.getJson() == null) {
            // Ensures the commons params are sent even when params() was never called.
            params(null);
        }
        // Reads the upId again right before sending, so a value stored after params() ran, or
        // between repeated request() calls, is the one sent.
        if (requestJson != null) {
            requestJson.put("N", getUpId(applicationContext, upIdCacheKey));
            requestBody.setJson(requestJson);
        }
        // A new client for each call; this object is both its response handler and its
        // login-timeout handler, so every callback passes through the view and toast logic above.
        networkClient = new NetworkClient<E>(applicationContext);
        networkClient.setHttpResponseHandler(this);
        networkClient.setUpIdkey(upIdCacheKey);
        networkClient.setResultHandler(resultHandler);
        networkClient.setNetworkClientHandle(networkClientHandler);
        networkClient.setNetworkParseHandler(networkParseHandler);
        networkClient.setLoginTimeoutHandler(this);
        networkClient.execute(requestBody);
    }

    /**
     * time out reLogin handler
     *
     * @param throwable    throwable
     * @param loginTimeout isTimeout
     * @param msg          msg
     */
    @Override
    public void execute(Object throwable, int loginTimeout, String msg) {
        if (loginTimeoutHandler == null) return;
        if (hostComponent != null) {
            loginTimeoutHandler.execute(hostComponent, loginTimeout, msg);
        } else {
            loginTimeoutHandler.execute(mContext, loginTimeout, msg);
        }
    }
}
