/*
 * Body for uploadDeviceToken. It has no getters: its fields are only read when it is serialised to
 * JSON, where their names become the keys the server sees.
 */
package com.quarinor.account.data.remote.entry;

/**
 * The push device token of this phone for the user.
 */
public class DeviceTokenRequest {
    private String userId;
    private String deviceToken;
    private String appType;
    private String appId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
