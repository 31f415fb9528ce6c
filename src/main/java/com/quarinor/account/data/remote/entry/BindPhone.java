package com.quarinor.account.data.remote.entry;

/**
 * A phone number to bind to the user, with its SMS code.
 */
public class BindPhone {
    private String userId;
    private String phoneNumber;
    private String password;
    private String validateCode;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }
}
