package com.quarinor.account.data.remote.entry;

/**
 * Reply of the accounts server: "error" is "0" on success; "uid" names a new account.
 */
public class CloudResponse {
    private String error;
    private String uid;

    public String getError() {
        return error;
    }

    public String getUid() {
        return uid;
    }
}
