/*
 * Body for the profile requests: the app id and the user whose profile is wanted.
 */
package com.quarinor.account.data.remote.entry;

/**
 * Asks for the user's profile.
 */
public class PersonInfo {
    private String appId;
    private String userId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
