package com.quarinor.account.data.remote.entry;

/**
 * Reply envelope of the user-account server with a numeric status (0 on success).
 */
public class MobileServerRespond<T> {
    private int status;
    private T data;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
