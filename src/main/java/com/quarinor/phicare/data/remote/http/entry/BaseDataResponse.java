package com.quarinor.phicare.data.remote.http.entry;

/**
 * Reply of the scale service with one value: status "0" is success.
 */
public class BaseDataResponse<T> {
    private String status;
    private String description;
    private T data;

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseDataResponse{status=" + status + ", description=" + description + ", data="
                + data + "}";
    }
}
