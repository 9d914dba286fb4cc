// Stand-in for the maker's xhcore framework (com.zalnerex.provider), which is not served.
package com.zalnerex.provider.core.db;

/**
 * Remote switches published by the maker's provider app. That app is not on this device, so no
 * key is set.
 */
public class CPVDRemoteConfig {

    /**
     * The value of the key, or null when it is not set (always, here).
     */
    public static String getConfig(String key) {
        return null;
    }
}
