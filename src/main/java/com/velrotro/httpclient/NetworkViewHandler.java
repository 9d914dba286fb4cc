package com.velrotro.httpclient;

/**
 * A loading view shown while a request runs.
 */
public interface NetworkViewHandler {

    void show();

    void dismiss();
}
