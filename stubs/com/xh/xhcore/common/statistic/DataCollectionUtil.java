// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.statistic;

import android.util.Log;

/**
 * Analytics ("bury" points). The maker's collection service is not available, so events are only
 * logged.
 */
public class DataCollectionUtil {

    private static final String TAG = "DataCollectionUtil";

    public static void setBury(int type, String event) {
        Log.d(TAG, "setBury: type=" + type + " event=" + event);
    }

    /**
     * json carries the event's extra values.
     */
    public static void setBury(int type, String event, String json) {
        Log.d(TAG, "setBury: type=" + type + " event=" + event + " data=" + json);
    }
}
