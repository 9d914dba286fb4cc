package com.velrotro.httpclient;

/**
 * Request callbacks. finish receives the server code (200 = OK) or -200 after an error.
 */
public interface HttpResponseHandler<E> {

    void start();

    void onSuccess(E obj, String upid);

    void finish(int state, String message);

    void onError(Throwable throwable);
}
