package com.quarinor.account.data.remote.entry;

/**
 * Reply of the accounts server to a call made with the access token: "error" is "0" on success.
 */
public class CloudTokenResponse {
    private String error;

    public String getError() {
        return error;
    }
}
