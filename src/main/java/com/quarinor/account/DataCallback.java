/*
 * Reports an asynchronous result with its data, or its failure with an error code.
 */
package com.quarinor.account;

public interface DataCallback {
    void onSuccess(Object data);

    void onFailure(int errorCode);
}
