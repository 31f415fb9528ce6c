/*
 * Carries the user, device and app ids of the ownership question; each setter stores its value as
 * given, and unset ids stay null.
 */
package com.quarinor.account.data.remote.entry;

/**
 * Asks whether a device belongs to the user.
 */
public class SingleAccount {
    private String userId;
    private String deviceId;
    private String appId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
