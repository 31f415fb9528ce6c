/*
 * Serializable holder for one weighing record: a measure id, weight, bfr, shape values, guide and
 * suggestion text, an electrode number and a creation time. All of these are set through setters
 * after no-argument construction.
 */
package com.quarinor.phicare.data.remote.http.entry;

import java.io.Serializable;

public class WeighInfo implements Serializable {
    /**
     * measureId and createTime are longs here, while MaxMeasureId carries measure ids as strings,
     * so moving ids between the two needs parsing.
     */
    private long measureId;
    private double bfr;
    /**
     * No constructor assigns anything, so unset numeric fields stay at zero and unset strings stay
     * null.
     */
    private float shapePercent;
    private double weight;
    private long createTime;
    private String shapeState;
    private String healthGuide;
    /**
     * Stored as a float, while UpushCustom keeps electrodeNumber as an int.
     */
    private float electrodeNumber;
    private String rankSuggestion;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getBfr() {
        return bfr;
    }

    public void setBfr(double bfr) {
        this.bfr = bfr;
    }

    public long getMeasureId() {
        return measureId;
    }

    public void setMeasureId(long measureId) {
        this.measureId = measureId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public float getShapePercent() {
        return shapePercent;
    }

    public void setShapePercent(float shapePercent) {
        this.shapePercent = shapePercent;
    }

    public String getShapeState() {
        return shapeState;
    }

    public void setShapeState(String shapeState) {
        this.shapeState = shapeState;
    }

    public String getHealthGuide() {
        return healthGuide;
    }

    public void setHealthGuide(String healthGuide) {
        this.healthGuide = healthGuide;
    }

    public float getElectrodeNumber() {
        return electrodeNumber;
    }

    public void setElectrodeNumber(float electrodeNumber) {
        this.electrodeNumber = electrodeNumber;
    }

    public String getRankSuggestion() {
        return rankSuggestion;
    }

    public void setRankSuggestion(String rankSuggestion) {
        this.rankSuggestion = rankSuggestion;
    }
}
