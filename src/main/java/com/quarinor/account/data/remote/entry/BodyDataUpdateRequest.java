/*
 * Request body for one body-data change: a user, a field name and the field's new float value.
 */
package com.quarinor.account.data.remote.entry;

/**
 * Sets one body data field.
 */
public class BodyDataUpdateRequest {
    private String userId;
    private String field;
    private float value;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
