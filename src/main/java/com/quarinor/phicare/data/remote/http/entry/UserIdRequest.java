package com.quarinor.phicare.data.remote.http.entry;

/**
 * Body of a call about the user only: {"userId": ...}.
 */
public class UserIdRequest {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
