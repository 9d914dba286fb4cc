package com.velrotro.httpclient;

import com.velrotro.httpclient.parse.JsonObject;

/**
 * Implemented by the application class. Request reads the root URL, the commons params and the
 * login-timeout handler from it.
 */
public interface AppContextListener {

    /**
     * Root joined in front of every request uri, without the HttpConstans.HTTP_PRE prefix.
     */
    String getRootUrl();

    void setRootUrl(String rootUrl);

    void initRootUrlMap();

    /**
     * Params copied into every request body. Request calls names() on it, so it must not be null.
     */
    JsonObject getCommonsParams();

    LoginTimeoutHandler getLoginTimeOutHandler();

    String getC();

    String getM();

    String getS();
}
