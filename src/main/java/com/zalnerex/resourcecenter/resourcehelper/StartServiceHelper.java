/*
 * Starts this app's own resource download service with an implicit intent carrying the resource
 * ID, the replace flags and a ResultReceiver for the service's answers. The shared instance holds
 * no state, and the extra keys and action string must match what the receiving service reads.
 */
package com.zalnerex.resourcecenter.resourcehelper;

import android.content.Intent;
import android.os.ResultReceiver;

import com.xh.common.util.Utils;

public class StartServiceHelper<T> {
    private static StartServiceHelper startServiceHelper;

    /**
     * Creates the instance on first call under the class lock; it carries no fields beyond itself.
     */
    public static StartServiceHelper getInstance() {
        Class<StartServiceHelper> cls = StartServiceHelper.class;
        synchronized (cls) {
            if (startServiceHelper == null) {
                synchronized (cls) {
                    if (startServiceHelper == null) {
                        startServiceHelper = new StartServiceHelper();
                    }
                }
            }
        }
        return startServiceHelper;
    }

    public void startDownLoadResourceService(boolean canReplacePDF, boolean canReplacePPT, String resourceId, ResultReceiver resultReceiver) {
        Intent intent = new Intent();
        intent.putExtra("resourceId", resourceId);
        intent.putExtra("resultReceiver", resultReceiver);
        intent.putExtra("canReplacePDF", canReplacePDF);
        intent.putExtra("canReplacePPT", canReplacePPT);
        // Resolution relies on this action string together with the package set below.
        intent.setAction("download_ppt_action");
        // Restricting the intent to this app's package keeps another app's service from receiving
        // it.
        intent.setPackage(Utils.getContext().getPackageName());
        Utils.getContext().startService(intent);
    }
}
