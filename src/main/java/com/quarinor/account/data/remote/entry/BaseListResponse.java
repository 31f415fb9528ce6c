package com.quarinor.account.data.remote.entry;

import java.util.List;

/**
 * Reply envelope of the user-account server with a list.
 */
public class BaseListResponse<T> {
    private String status;
    private List<T> data;

    public String getStatus() {
        return status;
    }

    public List<T> getData() {
        return data;
    }
}
