/*
 * Holds the parsed reply of the advertisement list: a status string and a list of advertisements,
 * each with an id, a title and an image address. Only getters exist, so the values come in through
 * deserialization.
 */
package com.quarinor.phicare.data.remote.http.entry;

import java.util.List;

/**
 * Reply of health/advertisement/list: the advertisements to show at start.
 */
public class AdvertisementListResponse {
    private String status;
    private List<Advertisement> data;

    public String getStatus() {
        return status;
    }

    public List<Advertisement> getData() {
        return data;
    }

    public static class Advertisement {
        private String advertisementId;
        private String title;
        private String imageUrl;

        public String getAdvertisementId() {
            return advertisementId;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
