/*
 * Reports that an asynchronous request succeeded, or its error code if it failed.
 */
package com.quarinor.account;

public interface ResultCallback {
    void onSuccess();

    void onFailure(int errorCode);
}
