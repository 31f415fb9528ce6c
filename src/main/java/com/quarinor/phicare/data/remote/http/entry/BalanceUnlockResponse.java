package com.quarinor.phicare.data.remote.http.entry;

/**
 * Reply of balance/unlock: "0" released, "10" the scale was not locked.
 */
public class BalanceUnlockResponse {
    private String status;
    private String description;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "BalanceUnlockResponse{status=" + status + ", description=" + description + "}";
    }
}
