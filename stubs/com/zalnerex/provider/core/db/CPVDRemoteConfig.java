// Stand-in for the maker's provider app (com.zalnerex.provider), which is not served.
package com.zalnerex.provider.core.db;

/**
 * Remote switches published by the maker's provider app. That app is not on this device, so a
 * key's value is the system property "cpvd.config.<key>" (e.g. cpvd.config.cwpmaker_permission).
 */
public class CPVDRemoteConfig {

    /**
     * The value of the key, or null when it is not set.
     */
    public static String getConfig(String key) {
        return System.getProperty("cpvd.config." + key);
    }
}
