// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.http.strategy;

import android.util.Log;

import com.xh.logutils.LogLevel;

/**
 * Log threshold of the request and download proxies. Until setLogLevel is called they log
 * everything.
 */
public class LogUtils {

    private static volatile LogLevel sLogLevel;

    public static void setLogLevel(LogLevel logLevel) {
        sLogLevel = logLevel;
    }

    public static void d(String tag, String msg) {
        LogLevel level = sLogLevel;
        if (level == null || Log.DEBUG >= level.getPriority()) {
            Log.d(tag, msg);
        }
    }
}
