/*
 * Holds the reply of the share call: a status and a Content with the title and text to share. Only
 * data is exposed, and Content's toString prints both strings for logs.
 */
package com.quarinor.phicare.data.remote.http.entry;

/**
 * Reply of health/share/data: the title and text of a shared measurement.
 */
public class ShareData {
    private String status;
    private Content data;

    public Content getData() {
        return data;
    }

    public static class Content {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        @Override
        public String toString() {
            return "Content{title=" + title + ", content=" + content + "}";
        }
    }
}
