// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.http.strategy.xh.callback;

import android.util.Log;

/**
 * Download callback variant: progress arrives as a percent (0 to 100) and failures are logged
 * unless onFail is overridden.
 */
public abstract class BaseNetworkFailedHandlerCallback<T> {

    public abstract void onSuccess(T result);

    public void onProgress(double percent) {
    }

    public void onFail(long errCode, String errMsg) {
        Log.w("BaseNetworkFailedHandler", "onFail: " + errCode + " " + errMsg);
    }
}
