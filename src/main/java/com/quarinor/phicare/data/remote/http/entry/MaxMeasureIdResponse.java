package com.quarinor.phicare.data.remote.http.entry;

/**
 * Reply of health/measure/max-id: the member's latest measure id ("0" when none).
 */
public class MaxMeasureIdResponse {
    private String status;
    private String data;

    public String getData() {
        return data;
    }
}
