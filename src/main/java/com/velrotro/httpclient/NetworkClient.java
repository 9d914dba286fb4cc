/*
 * Drives one request through two parsing stages: the body is posted over HttpURLConnection on a
 * shared pool thread, the envelope handler then yields code, message, upId and the data part, and
 * the payload handler turns that data into E. Every callback is posted to the main looper through
 * one Handler, so handler code runs on the UI thread. httpResponseHandler, clientHandler and
 * parseHandler must be set before execute, while upIdKey and loginTimeoutHandler may stay null.
 */
package com.velrotro.httpclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velrotro.httpclient.exception.NetWorkError;
import com.velrotro.httpclient.exception.ParseError;
import com.velrotro.httpclient.exception.ResultError;
import com.velrotro.httpclient.exception.ServerError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one RequestBody as a POST on a background thread and reports on the main thread:
 * start() at once, then either onSuccess + finish(200, msg), finish(code, msg) for another server
 * code (401 first goes to the login-timeout handler), or onError for a transport or parse failure.
 */
public class NetworkClient<E> {

    /**
     * The codes NetWorkError.check maps (libcurl numbering).
     */
    private static final int ERROR_HOST = 6;
    private static final int ERROR_CONNECT = 7;
    private static final int ERROR_TIMEOUT = 28;
    private static final int ERROR_OTHER = -1;

    /**
     * One pool is shared by every client; a cached pool creates threads on demand and reuses idle
     * ones, so concurrent requests each get a thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    /**
     * Bound to the main looper, so each post below runs on the UI thread whichever pool thread
     * posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HttpResponseHandler<E> httpResponseHandler;
    private String upIdKey;
    private ResultHandler resultHandler;
    private NetworkClientHandler clientHandler;
    private NetworkParseHandler<E> parseHandler;
    private LoginTimeoutHandler loginTimeoutHandler;

    public NetworkClient(Context context) {
        this.context = context;
    }

    public void setHttpResponseHandler(HttpResponseHandler<E> httpResponseHandler) {
        this.httpResponseHandler = httpResponseHandler;
    }

    /**
     * When set, the upId of a successful response is stored under this key.
     */
    public void setUpIdkey(String upIdKey) {
        this.upIdKey = upIdKey;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setNetworkClientHandle(NetworkClientHandler clientHandler) {
        this.clientHandler = clientHandler;
    }

    public void setNetworkParseHandler(NetworkParseHandler<E> parseHandler) {
        this.parseHandler = parseHandler;
    }

    public void setLoginTimeoutHandler(LoginTimeoutHandler loginTimeoutHandler) {
        this.loginTimeoutHandler = loginTimeoutHandler;
    }

    public void execute(final RequestBody requestBody) {
        // start runs synchronously on the thread that calls execute, before the body is built or
        // anything is queued.
        httpResponseHandler.start();
        // Body, uri and timeout are read here on the calling thread, so the runnable only captures
        // final values and never touches requestBody later.
        final String body = requestBody.build();
        final String uri = requestBody.getUri();
        final int timeOut = requestBody.getTimeOut();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = post(uri, body, timeOut);
                } catch (IOException e) {
                    // The IOException is mapped to a code by its type, e.g. a
                    // SocketTimeoutException gives 28, and NetWorkError.check receives that code
                    // with the exception's message.
                    error(NetWorkError.check(context, errorCode(e), e.getMessage()));
                    return;
                } catch (ServerError e) {
                    // A non-2xx status arrives here from post and goes straight to onError; handle
                    // is not reached.
                    error(e);
                    return;
                }
                // handle runs on the pool thread; only its callbacks are posted to the main
                // thread.
                handle(response);
            }
        });
    }

    private void handle(String response) {
        if (HttpConstans.DEBUG) {
            Log.d("HttpClient", "response: " + response);
        }
        final String data;
        final E result;
        // The envelope and payload parsers are shared objects, so code, message and upId are read
        // right after the parse that set them.
        final int code;
        final String message;
        final String upId;
        // Clients sharing the same envelope handler wait on its lock here, so one request's parse
        // cannot overwrite the values another is about to read.
        synchronized (clientHandler) {
            try {
                data = clientHandler.parse(response);
            } catch (Exception e) {
                // Any exception from the envelope parse, XmlPullParserException included, is
                // reported as a ParseError.
                error(new ParseError(e));
                return;
            }
            // Checked only after a successful parse: a response that is not the expected envelope
            // becomes a NetWorkError instead of a server code.
            if (clientHandler.isCMCC()) {
                error(new NetWorkError("response is not the expected envelope"));
                return;
            }
            code = clientHandler.code();
            message = clientHandler.message();
            upId = clientHandler.upId();
        }
        // Any code other than 200, e.g. 500, skips the payload parse and onSuccess; the caller
        // gets only finish(code, message).
        if (code != 200) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // For 401 the timeout handler runs before finish, with a ResultError holding
                    // the message as its host argument; with no handler set, 401 is treated like
                    // any other code.
                    if (code == 401 && loginTimeoutHandler != null) {
                        loginTimeoutHandler.execute(new ResultError(message), code, message);
                    }
                    httpResponseHandler.finish(code, message);
                }
            });
            return;
        }
        try {
            // The payload parse runs outside the lock on the data string already read out; only
            // RuntimeException is caught here.
            result = parseHandler.parse(data);
        } catch (RuntimeException e) {
            error(new ParseError(e));
            return;
        }
        // The upId is stored only after the payload parsed, so a failed parse leaves the stored
        // value unchanged.
        if (upIdKey != null) {
            Request.storeUpId(context, upIdKey, upId);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both calls share one runnable, so onSuccess and finish(200, message) run back to
                // back with nothing posted between them.
                httpResponseHandler.onSuccess(result, upId);
                httpResponseHandler.finish(code, message);
            }
        });
    }

    /**
     * Every failure path ends here; finish is not called after onError.
     */
    private void error(final Throwable throwable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                httpResponseHandler.onError(throwable);
            }
        });
    }

    /**
     * Any other IOException subclass, such as an SSL or stream error, gives ERROR_OTHER.
     */
    private static int errorCode(IOException e) {
        if (e instanceof UnknownHostException) return ERROR_HOST;
        if (e instanceof ConnectException || e instanceof NoRouteToHostException) return ERROR_CONNECT;
        if (e instanceof SocketTimeoutException) return ERROR_TIMEOUT;
        return ERROR_OTHER;
    }

    /**
     * Returns the response text. A status outside 2xx throws ServerError.
     */
    private static String post(String uri, String body, int timeOutSeconds) throws IOException, ServerError {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            // The timeout is in seconds and both phases get it, e.g. 15 gives 15000 ms each; 0
            // means no timeout for HttpURLConnection.
            connection.setConnectTimeout(timeOutSeconds * 1000);
            connection.setReadTimeout(timeOutSeconds * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Content-Length comes from the UTF-8 byte count, not the character count, so
            // multi-byte characters are sized correctly and the connection need not buffer the
            // body.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // Reading the status completes the request and reads the response line.
            int status = connection.getResponseCode();
            // Integer division groups statuses by hundred: 204 gives 2 and passes, while 302 or
            // 404 throws.
            if (status / 100 != 2) {
                throw new ServerError("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int count;
                // Reads 4096-byte chunks until end of stream; the whole response is held in memory
                // and decoded as UTF-8 only at the end.
                while ((count = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, count);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including the ServerError throw and stream failures.
            connection.disconnect();
        }
    }
}
