package com.quarinor.phicare.data.remote.http.entry;

import java.util.List;

/**
 * Reply of the scale service with a list: status "0" is success.
 */
public class BaseDataListResponse<T> {
    private String status;
    private String description;
    private List<T> data;

    public String getStatus() {
        return status;
    }

    public List<T> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseDataListResponse{status=" + status + ", description=" + description
                + ", data=" + data + "}";
    }
}
