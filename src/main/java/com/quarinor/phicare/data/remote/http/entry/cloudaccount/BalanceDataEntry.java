package com.quarinor.phicare.data.remote.http.entry.cloudaccount;

/**
 * An unclaimed weigh-in: its raw data id, its time (ms) and its weight (kg).
 */
public class BalanceDataEntry {
    private long rawDataId;
    private long timestamp;
    private double weight;

    public long getRawDataId() {
        return rawDataId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getWeight() {
        return weight;
    }
}
