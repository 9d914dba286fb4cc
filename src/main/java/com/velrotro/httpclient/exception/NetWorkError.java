/*
 * Base checked exception for request failures, plus a static mapping from numeric error codes to
 * its subtypes.
 */
package com.velrotro.httpclient.exception;

import android.content.Context;

public class NetWorkError extends Exception {

    public NetWorkError(){
        super();
    }

    public NetWorkError(String message) {
        super(message);
    }

    public NetWorkError(Throwable cause) {
        super(cause);
    }

    /**
     * 检测错误类型
     * @param errorCode 错误码
     * @return 错误类型
     */
    public static NetWorkError check(Context context, int errorCode, String message){
        // The mapping is: 12 and 28 give TimeoutError, 89 gives NoConnectionError, 6 gives
        // HostError, 7 gives ServerError, and any other code gives a plain NetWorkError. The
        // context argument is not read.
        switch (errorCode){
            case 12:
            case 28:
                return new TimeoutError(message);
            case 35:
                // Code 35 yields null rather than an exception, so callers must null-check the
                // result.
                return null;
            case 89:
                return new NoConnectionError(message);
            case 6:
                return new HostError(message);
            case 7:
                return new ServerError(message);
            default:
                return new NetWorkError(message);
        }
    }
}
