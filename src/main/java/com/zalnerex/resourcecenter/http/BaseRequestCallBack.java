/*
 * Adapts the XH HTTP callback to two abstract hooks. Success and failure are logged at debug level
 * and then forwarded to successCallBack or failedCallBack. onRequestStart is an overridable no-op
 * that HttpBaseReq calls while it is building a request.
 */
package com.zalnerex.resourcecenter.http;

import android.util.Log;

import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;

public abstract class BaseRequestCallBack<T> extends XHRequestCallBack.HttpCallBack<T> {
    private static final String TAG = BaseRequestCallBack.class.getSimpleName();

    public abstract void successCallBack(T bean);

    public abstract void failedCallBack(int code, String message);

    public void onRequestStart(XHRequestOkHttpProxy requestOkHttpProxy) {

    }

    public BaseRequestCallBack() {
        super(false);
    }

    @Override
    public void success(T bean) {
        Log.d(TAG, "success: " + bean);
        successCallBack(bean);
    }

    @Override
    public void failed(int errorCode, String errorMsg) {
        Log.d(TAG, "failed:  code = " + errorCode + "msg = " + errorMsg);
        failedCallBack(errorCode, errorMsg);
    }
}
