/*
 * Collects the editable profile: the location parts with their locationCode, the nickname, the
 * introduction, the body measures and the birthday, each set through its own setter with no
 * checks. Unset text fields stay null, and unset height and weight stay 0.
 */
package com.quarinor.account.data.remote.entry;

/**
 * The user's profile as the profile page edits it.
 */
public class UserInfo {
    private String userId;
    private String county;
    private String city;
    private String country;
    /**
     * locationCode sits beside the country, province, city and county texts; nothing here checks
     * that it agrees with them.
     */
    private String locationCode;
    private String province;
    private String nickName;
    private String introduction;
    private double height;
    private double weight;
    private String birthday;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
