/*
 * Broadcast receiver that logs each intent it receives, without checking its action, and then
 * calls the application's destroyAllActivity.
 */
package com.zalnerex.cwpmaker.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xh.common.base.MakerApplication;
import com.xh.xhcore.common.util.XHLog;

public class ExitReceiver extends BroadcastReceiver {

    private static final String TAG="ExitReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        XHLog.d(TAG, "onReceive: exitreceiver");
        MakerApplication.getAppContext().destroyAllActivity();
    }
}
