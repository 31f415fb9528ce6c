package com.quarinor.account.data.remote.entry;

import java.util.List;

/**
 * Asks for the given body data fields of a month.
 */
public class BodyDataGetRequest {
    private String userId;
    private int month;
    private List<String> fields;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
