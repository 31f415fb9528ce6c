/*
 * Collects body data and profile fields one setter at a time, with no checks. Height and weight
 * are doubles and gender is an int, so they read 0 when their setters are not called, while the
 * text fields stay null.
 */
package com.quarinor.account.data.remote.entry;

/**
 * The user's body data, with the nickname and avatar of the profile wizard.
 */
public class SportInfo {
    private String userId;
    private double height;
    private double weight;
    private int gender;
    private String birthday;
    private String nickname;
    private String headPictureUrl;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadPictureUrl(String headPictureUrl) {
        this.headPictureUrl = headPictureUrl;
    }
}
