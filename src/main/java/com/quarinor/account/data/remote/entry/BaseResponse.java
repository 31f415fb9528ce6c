package com.quarinor.account.data.remote.entry;

/**
 * Reply envelope of the user-account server with one value.
 */
public class BaseResponse<T> {
    private String status;
    private T data;

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
