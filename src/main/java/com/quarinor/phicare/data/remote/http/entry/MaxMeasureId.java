/*
 * Pairs a measure id with a member id, both kept as strings.
 */
package com.quarinor.phicare.data.remote.http.entry;

public class MaxMeasureId {
    /**
     * Kept as text here, while WeighInfo and WeightHistoryInfo keep measureId as a long.
     */
    private String measureId;
    private String memberId;

    public String getMeasureId() {
        return measureId;
    }

    public void setMeasureId(String measureId) {
        this.measureId = measureId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
