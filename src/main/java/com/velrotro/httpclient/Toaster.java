/*
 * One method receives a context, a message and its numeric code.
 */
package com.velrotro.httpclient;

import android.content.Context;

public interface Toaster {

    void show(Context context, String msg, int code);
}
