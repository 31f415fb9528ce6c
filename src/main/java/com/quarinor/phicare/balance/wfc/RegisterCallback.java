package com.quarinor.phicare.balance.wfc;

/**
 * The result of registering for push messages.
 */
public interface RegisterCallback {

    void onSuccess();

    void onFailure(String message);
}
