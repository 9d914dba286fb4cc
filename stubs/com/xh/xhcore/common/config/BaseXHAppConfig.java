// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.config;

import java.util.Map;

/**
 * Application settings the framework asks the app for.
 */
public abstract class BaseXHAppConfig {

    public abstract boolean isAppBuildTypeDebug();

    public abstract String getAppId();

    /**
     * Service id to base URL, without a trailing "/". XHMicroServer reads it on each lookup.
     */
    public abstract Map<String, String> getMicroServerDefaultMap();
}
