// Stand-in for the maker's provider app (com.zalnerex.provider), which is not served.
package com.zalnerex.provider.core.dto;

/**
 * The signed-in user that the maker's provider app shares with the other apps.
 */
public class CPVDUser {
    private long userId;
    private String accessToken;
    private String deviceNum;
    private String environment;

    public long getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    public String getEnvironment() {
        return environment;
    }
}
