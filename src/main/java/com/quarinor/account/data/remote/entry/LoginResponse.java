/*
 * Reply to a sign-in from the accounts server. Its snake_case fields match the reply's JSON keys,
 * so renaming one stops that value from being read.
 */
package com.quarinor.account.data.remote.entry;

/**
 * Reply of the accounts server to a sign-in.
 */
public class LoginResponse {
    private String error;
    private String uid;
    private String access_token;
    private String refresh_token;
    private String phonenumber;

    public String getError() {
        return error;
    }

    public String getUid() {
        return uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getPhonenumber() {
        return phonenumber;
    }
}
