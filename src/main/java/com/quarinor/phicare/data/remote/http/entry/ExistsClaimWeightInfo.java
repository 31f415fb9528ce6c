package com.quarinor.phicare.data.remote.http.entry;

/**
 * Reply of health/data/claimable: whether a weigh-in can still be claimed.
 */
public class ExistsClaimWeightInfo {
    private String status;
    private boolean data;

    public boolean isData() {
        return data;
    }
}
