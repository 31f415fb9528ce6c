package com.quarinor.phicare.data.remote.http.entry;

/**
 * Reply of balance/data/new, the poll of the waiting screen.
 */
public class NewDataResponse<T> {
    private String status;
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "NewDataResponse{status=" + status + ", data=" + data + "}";
    }
}
