package com.quarinor.phicare.data.remote.http.entry;

/**
 * Reply of the scale service's binding, claim and ignore calls. Binding: "0" bound, "8" bound
 * already, "4" the scale is another user's, "5" the scale's limit of users reached. Claim: "0"
 * claimed, "20" claimed already, "28" another user's weigh-in.
 */
public class BindBalanceResponse {
    private String status;
    private String description;

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }
}
