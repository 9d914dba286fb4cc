package com.velrotro.httpclient;

/**
 * Called when the server answers 401 (session expired).
 */
public interface LoginTimeoutHandler {

    /**
     * @param host         the fragment or context that sent the request, or the error when called
     *                     by NetworkClient
     * @param loginTimeout the result code
     * @param msg          the server message
     */
    void execute(Object host, int loginTimeout, String msg);
}
