/*
 * Holds a user id with a region given as country, province, city and county plus a locationCode.
 * The setters store values without checks, and anything unset stays null. It repeats UserInfo's
 * location fields without the profile ones.
 */
package com.quarinor.account.data.remote.entry;

/**
 * The user's region.
 */
public class UserLocation {
    private String userId;
    private String county;
    private String city;
    private String province;
    private String country;
    private String locationCode;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }
}
