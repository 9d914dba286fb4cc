// Stand-in for the maker's provider app (com.zalnerex.provider), which is not served.
package com.zalnerex.provider.core.db;

import android.content.Context;

import com.zalnerex.provider.core.dto.CPVDUser;

/**
 * Reads the user shared by the maker's provider app. That app and its data are not on this
 * device, so there is never a user.
 */
public class CPVDUserData {

    private static final String KEY = "cpvd_user";

    /**
     * Always null: no provider app holds a signed-in user.
     */
    public static CPVDUser getUser(Context context) {
        return null;
    }

    /**
     * Key under which the user is cached, for clearCache.
     */
    public static String getKey() {
        return KEY;
    }

    /**
     * Nothing is cached, so there is nothing to clear.
     */
    public static void clearCache(String key) {
    }
}
