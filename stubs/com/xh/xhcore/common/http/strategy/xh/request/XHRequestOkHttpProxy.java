// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.http.strategy.xh.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.LogUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request over OkHttp. The address is the base URL of the server type
 * (XHMicroServer.getActualIp) followed by the path given to setUrl. The response body is parsed
 * with Gson into the callback's type argument (a String argument gets the raw body). Every
 * request ends in exactly one success or failed: a non-2xx answer gives failed(http code, ...),
 * a transport error failed(-1, ...).
 */
public class XHRequestOkHttpProxy {

    private static final String TAG = "XHRequestOkHttpProxy";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Gson GSON = new Gson();

    private String serverType;
    private String url;
    private String method = "GET";
    private boolean exchangeToMainThread;
    private boolean isAsync = true;
    private long timeout;
    private int classId;
    private Object body;
    private String requestJsonParams;
    private Map<String, Object> headers;
    private XHRequestCallBack.HttpCallBack<?> callback;
    private int id;

    XHRequestOkHttpProxy() {
    }

    public XHRequestOkHttpProxy setServerType(String serverType) {
        this.serverType = serverType;
        return this;
    }

    /**
     * Path appended to the server's base URL; it starts with "/".
     */
    public XHRequestOkHttpProxy setUrl(String url) {
        this.url = url;
        return this;
    }

    public XHRequestOkHttpProxy setMethod(String method) {
        this.method = method;
        return this;
    }

    /**
     * true: the callback runs on the main thread; false: on the thread that finished the call.
     */
    public XHRequestOkHttpProxy setExchangeToMainThread(boolean exchangeToMainThread) {
        this.exchangeToMainThread = exchangeToMainThread;
        return this;
    }

    /**
     * Sent as a JSON body (Gson); ignored for GET.
     */
    public XHRequestOkHttpProxy setRequestBody(Object requestBody) {
        this.body = requestBody;
        return this;
    }

    public XHRequestOkHttpProxy setBodyData(Object bodyData) {
        this.body = bodyData;
        return this;
    }

    /**
     * A ready JSON text; when not null it is sent instead of the body object.
     */
    public XHRequestOkHttpProxy setRequestJsonParams(String requestJsonParams) {
        this.requestJsonParams = requestJsonParams;
        return this;
    }

    public XHRequestOkHttpProxy setHeaders(Map<String, Object> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Whole-call timeout in milliseconds; 0 means none.
     */
    public XHRequestOkHttpProxy setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Kept with the request; its use by the maker's servers is not known, so it is not sent.
     */
    public XHRequestOkHttpProxy setClassId(int classId) {
        this.classId = classId;
        return this;
    }

    /**
     * false: request() runs the call on the calling thread and returns when it has ended.
     */
    public XHRequestOkHttpProxy setIsAsync(boolean isAsync) {
        this.isAsync = isAsync;
        return this;
    }

    public <T> XHRequestOkHttpProxy setCallback(XHRequestCallBack.HttpCallBack<T> callback) {
        this.callback = callback;
        return this;
    }

    public int getId() {
        return id;
    }

    public XHRequestOkHttpProxy request() {
        id = NEXT_ID.getAndIncrement();
        String baseUrl = XHMicroServer.getInstance().getActualIp(serverType);
        if (baseUrl == null) {
            deliverFailed(-1, "unknown server type: " + serverType);
            return this;
        }
        String fullUrl = baseUrl + url;
        Request httpRequest;
        try {
            httpRequest = buildRequest(fullUrl);
        } catch (IllegalArgumentException e) {
            deliverFailed(-1, "bad request " + method + " " + fullUrl + ": " + e.getMessage());
            return this;
        }
        LogUtils.d(TAG, "request " + id + ": " + method + " " + fullUrl);
        OkHttpClient client = timeout > 0
                ? CLIENT.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build() : CLIENT;
        Call call = client.newCall(httpRequest);
        if (isAsync) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverFailed(-1, String.valueOf(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    handleResponse(response);
                }
            });
        } else {
            Response response;
            try {
                response = call.execute();
            } catch (IOException e) {
                deliverFailed(-1, String.valueOf(e));
                return this;
            }
            handleResponse(response);
        }
        return this;
    }

    private Request buildRequest(String fullUrl) {
        Request.Builder builder = new Request.Builder().url(fullUrl);
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.addHeader(header.getKey(), String.valueOf(header.getValue()));
                }
            }
        }
        RequestBody requestBody = null;
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            String json = requestJsonParams != null ? requestJsonParams
                    : body != null ? GSON.toJson(body) : "";
            requestBody = RequestBody.create(JSON, json);
        }
        return builder.method(method, requestBody).build();
    }

    private void handleResponse(Response response) {
        int code = response.code();
        String text;
        try {
            text = response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            deliverFailed(-1, String.valueOf(e));
            return;
        } finally {
            response.close();
        }
        LogUtils.d(TAG, "response " + id + ": " + code);
        if (!response.isSuccessful()) {
            deliverFailed(code, ("HTTP " + code + " " + response.message()).trim());
            return;
        }
        Object data;
        try {
            Type type = getResultType();
            data = type == String.class ? text : GSON.fromJson(text, type);
        } catch (JsonParseException e) {
            deliverFailed(code, "bad response body: " + e.getMessage());
            return;
        }
        deliver(() -> {
            @SuppressWarnings("unchecked")
            XHRequestCallBack.HttpCallBack<Object> cb = (XHRequestCallBack.HttpCallBack<Object>) callback;
            cb.success(data);
        });
    }

    private void deliverFailed(int code, String msg) {
        LogUtils.d(TAG, "failed " + id + ": " + code + " " + msg);
        deliver(() -> callback.failed(code, msg));
    }

    private void deliver(Runnable runnable) {
        if (callback == null) {
            return;
        }
        if (exchangeToMainThread) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Walks from the callback's class up to HttpCallBack, binding type variables on the way, so
     * "new BaseRequestCallBack<Bean>() {}" resolves T to Bean. An unresolved T gives String.
     */
    private Type getResultType() {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Class<?> cls = callback.getClass();
        while (cls != XHRequestCallBack.HttpCallBack.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) superType;
                Class<?> raw = (Class<?>) parameterized.getRawType();
                TypeVariable<?>[] variables = raw.getTypeParameters();
                Type[] arguments = parameterized.getActualTypeArguments();
                for (int i = 0; i < variables.length; i++) {
                    Type argument = arguments[i];
                    if (argument instanceof TypeVariable && bound.containsKey(argument)) {
                        argument = bound.get(argument);
                    }
                    bound.put(variables[i], argument);
                }
                cls = raw;
            } else {
                cls = (Class<?>) superType;
            }
        }
        Type type = bound.get(XHRequestCallBack.HttpCallBack.class.getTypeParameters()[0]);
        return type == null || type instanceof TypeVariable ? String.class : type;
    }
}
