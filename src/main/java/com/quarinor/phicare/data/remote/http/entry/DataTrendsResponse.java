package com.quarinor.phicare.data.remote.http.entry;

import java.util.List;

/**
 * Reply of health/trends/list: one point a day with weight (kg), body fat (%) and BMI.
 */
public class DataTrendsResponse {
    private String status;
    private List<Data> data;

    public String getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        /** The day, in ms. */
        private long date;
        private float weight;
        private float bfr;
        private float bmi;

        public long getDate() {
            return date;
        }

        public float getWeight() {
            return weight;
        }

        public float getBfr() {
            return bfr;
        }

        public float getBmi() {
            return bmi;
        }
    }
}
