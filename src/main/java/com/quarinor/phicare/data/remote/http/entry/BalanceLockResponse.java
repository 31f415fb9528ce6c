package com.quarinor.phicare.data.remote.http.entry;

/**
 * Data of balance/lock: "true" when the scale now weighs for the member.
 */
public class BalanceLockResponse {
    private String lock;

    public String getLock() {
        return lock;
    }

    @Override
    public String toString() {
        return "BalanceLockResponse{lock=" + lock + "}";
    }
}
