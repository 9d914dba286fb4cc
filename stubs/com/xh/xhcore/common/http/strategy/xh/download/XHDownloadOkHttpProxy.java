// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.http.strategy.xh.download;

import android.os.Handler;
import android.os.Looper;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.LogUtils;
import com.xh.xhcore.common.upload.XHTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one absolute URL over OkHttp into the save path (parent folders are created). Each
 * download ends in exactly one success(savePath) or failed(code, msg): a non-2xx answer gives
 * the HTTP code, a transport error -1, and stop() gives CODE_STOPPED. A failed or stopped
 * download leaves no file behind.
 */
public class XHDownloadOkHttpProxy {

    /**
     * failed code of a download ended by stop().
     */
    public static final int CODE_STOPPED = 107001301;

    private static final String TAG = "XHDownloadOkHttpProxy";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    // Running calls by id, so stop() can find a call from its task id.
    private static final Map<Integer, Call> RUNNING = new ConcurrentHashMap<>();

    private String url;
    private String savePath;
    private int connectTimeout;
    private int readTimeout;
    private int writeTimeout;
    private boolean exchangeToMainThread;
    private XHRequestCallBack.XHDownloadCallBack callback;
    private int id;

    XHDownloadOkHttpProxy() {
    }

    public XHDownloadOkHttpProxy setUrl(String url) {
        this.url = url;
        return this;
    }

    public XHDownloadOkHttpProxy setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /**
     * Milliseconds; 0 keeps OkHttp's default. The same holds for the read and write timeouts.
     */
    public XHDownloadOkHttpProxy setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public XHDownloadOkHttpProxy setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public XHDownloadOkHttpProxy setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    /**
     * true: callbacks run on the main thread; false: on the download thread.
     */
    public XHDownloadOkHttpProxy setExchangeToMainThread(boolean exchangeToMainThread) {
        this.exchangeToMainThread = exchangeToMainThread;
        return this;
    }

    public XHDownloadOkHttpProxy setCallback(XHRequestCallBack.XHDownloadCallBack callback) {
        this.callback = callback;
        return this;
    }

    public int getId() {
        return id;
    }

    /**
     * Starts the download in the background and returns at once; getId() then names it.
     */
    public XHDownloadOkHttpProxy request() {
        id = NEXT_ID.getAndIncrement();
        Request httpRequest;
        try {
            httpRequest = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            deliverFailed(-1, "bad url " + url + ": " + e.getMessage());
            return this;
        }
        OkHttpClient.Builder builder = CLIENT.newBuilder();
        if (connectTimeout > 0) {
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (readTimeout > 0) {
            builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }
        if (writeTimeout > 0) {
            builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        }
        LogUtils.d(TAG, "download " + id + ": " + url + " -> " + savePath);
        Call call = builder.build().newCall(httpRequest);
        RUNNING.put(id, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                RUNNING.remove(id);
                deliverError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverFailed(response.code(), ("HTTP " + response.code() + " " + response.message()).trim());
                        return;
                    }
                    save(response.body());
                } catch (IOException e) {
                    new File(savePath).delete();
                    deliverError(call, e);
                    return;
                } finally {
                    response.close();
                    RUNNING.remove(id);
                }
                LogUtils.d(TAG, "download " + id + " done");
                deliver(() -> callback.success(savePath));
            }
        });
        return this;
    }

    /**
     * Ends the running download whose id the task carries; it then reports
     * failed(CODE_STOPPED, ...). A finished or unknown task is ignored.
     */
    public void stop(XHTask task) {
        Call call = RUNNING.get(task.getXhTaskId());
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Progress is sent whenever the whole percent changes, and only when the length is known.
     */
    private void save(ResponseBody body) throws IOException {
        File file = new File(savePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        double total = body.contentLength();
        long current = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                if (total > 0) {
                    int percent = (int) (current * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        double done = current;
                        deliver(() -> callback.onProgress(percent, total, done, url));
                    }
                }
            }
        }
    }

    private void deliverError(Call call, IOException e) {
        if (call.isCanceled()) {
            deliverFailed(CODE_STOPPED, "download stopped");
        } else {
            deliverFailed(-1, String.valueOf(e));
        }
    }

    private void deliverFailed(int code, String msg) {
        LogUtils.d(TAG, "download " + id + " failed: " + code + " " + msg);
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
}
