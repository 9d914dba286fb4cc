package com.velrotro.httpclient;

public class HttpConstans {

    /**
     * Put in front of the root URL by RequestBody and Request.rootUrl.
     */
    public static final String HTTP_PRE = "http://";
    /**
     * Logs params and responses and toasts every finish message.
     */
    public static boolean DEBUG = false;
    /**
     * Logs the request params and body.
     */
    public static boolean HTTP_REQUEST = false;
}
