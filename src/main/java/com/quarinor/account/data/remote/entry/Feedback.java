/*
 * Body for submitFeedback: the feedback text, its app and user, and the addresses of its uploaded
 * pictures.
 */
package com.quarinor.account.data.remote.entry;

import java.util.List;

/**
 * A user's feedback with the addresses of its uploaded pictures.
 */
public class Feedback {
    private String appId;
    private String feedback;
    /**
     * Addresses returned by HermesApiService.uploadFile, one for each picture, so the pictures
     * have to be uploaded before this is sent.
     */
    private List<String> picture;
    private String userId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setPicture(List<String> picture) {
        this.picture = picture;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
