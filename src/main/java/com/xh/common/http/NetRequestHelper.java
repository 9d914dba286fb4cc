package com.xh.common.http;

import android.content.Context;

import com.velrotro.httpclient.HttpResponseHandler;
import com.velrotro.httpclient.Request;
import com.xh.common.constant.Config;

/**
 * Requests the host's system interfaces.
 */
public class NetRequestHelper {

    private NetRequestHelper() {
    }

    /**
     * Sends the key-code request to Config.url (the "url" launch extra, a full address, so the root
     * url is not prefixed) and keeps the returned key in Config.System_Interfaces_Auth_Key_Code.
     * The request runs in the background; a failure leaves the key unchanged.
     */
    @SuppressWarnings("unchecked")
    public static void keyCode(Context context) {
        Request.with(context)
                .unUseRoot()
                .uri(Config.url)
                .keyCode()
                .setHttpResponseHandler(new HttpResponseHandler<String>() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void onSuccess(String key, String upId) {
                        if (key != null) {
                            Config.System_Interfaces_Auth_Key_Code = key;
                        }
                    }

                    @Override
                    public void finish(int state, String message) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                })
                .request();
    }
}
