/*
 * No-op implementation of every HttpResponseHandler callback, so a subclass overrides only the
 * callbacks it needs.
 */
package com.velrotro.httpclient.adapter;

import com.velrotro.httpclient.HttpResponseHandler;

public class HttpResponseHandlerAdapter<E> implements HttpResponseHandler<E> {

    @Override
    public void start() {

    }

    @Override
    public void onSuccess(E obj, String upid) {

    }

    @Override
    public void finish(int errorType, String message) {

    }

    @Override
    public void onError(Throwable throwable) {

    }
}
