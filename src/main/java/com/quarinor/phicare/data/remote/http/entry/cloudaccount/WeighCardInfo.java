package com.quarinor.phicare.data.remote.http.entry.cloudaccount;

import com.google.gson.JsonElement;

/**
 * Reply of the home's card calls. Its data stays loose JSON: the weight chart reads the whole
 * reply as BodyData2, the claim card reads data as a list of BalanceDataEntry.
 */
public class WeighCardInfo {
    private String status;
    private JsonElement data;

    public JsonElement getData() {
        return data;
    }
}
