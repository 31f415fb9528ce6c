/*
 * Body of loginPhone, sent after the accounts server sign-in. It sends the refresh token and user
 * id, with this device and app, to open the user-account session.
 */
package com.quarinor.account.data.remote.entry;

/**
 * Opens the user-account session after a phone sign-in.
 */
public class PhoneLogin {
    private String refreshToken;
    private String userId;
    private String deviceId;
    private String appId;

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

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
