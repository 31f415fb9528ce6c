package com.quarinor.account.data.remote.entry;

/**
 * Reply envelope of the user-account server without data ("0" on success).
 */
public class ServiceResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
