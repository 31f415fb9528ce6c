package com.quarinor.phicare.data.remote.http.entry.cloudaccount;

/**
 * A weigh-in of the locked member that arrived since the poll's measure id; exist is false while
 * there is none. electrodeNumber 0 means the weight was measured without body analysis.
 */
public class BalanceWeighInfo {
    private boolean exist;
    private int electrodeNumber;
    private double weight;

    public boolean isExist() {
        return exist;
    }

    public int getElectrodeNumber() {
        return electrodeNumber;
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return "BalanceWeighInfo{exist=" + exist + ", electrodeNumber=" + electrodeNumber
                + ", weight=" + weight + "}";
    }
}
