package com.quarinor.phicare.data.model;

import java.util.List;

/**
 * The weight chart card's content: the member's recent weigh-ins as the service sends them
 * (health/homepage/weight/list). Weight in kg, body fat in %, createTime in ms.
 */
public class BodyData2 {

    private List<WeightRecord> data;

    public List<WeightRecord> getData() {
        return data;
    }

    public static class WeightRecord {
        private long measureId;
        private float bfr;
        private float shapePercent;
        private float weight;
        private long createTime;
        private String shapeState;
        private String healthGuide;
        /** 0 when the scale measured the weight only (no body analysis). */
        private float electrodeNumber;
        private String rankSuggestion;

        public long getMeasureId() {
            return measureId;
        }

        public float getBfr() {
            return bfr;
        }

        public float getShapePercent() {
            return shapePercent;
        }

        public float getWeight() {
            return weight;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getShapeState() {
            return shapeState;
        }

        public String getHealthGuide() {
            return healthGuide;
        }

        public float getElectrodeNumber() {
            return electrodeNumber;
        }

        public String getRankSuggestion() {
            return rankSuggestion;
        }

        @Override
        public String toString() {
            return "WeightRecord{measureId=" + measureId + ", weight=" + weight + ", bfr=" + bfr
                    + ", createTime=" + createTime + "}";
        }
    }
}
