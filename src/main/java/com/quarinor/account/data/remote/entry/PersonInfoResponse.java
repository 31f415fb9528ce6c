/*
 * The profile that the user-account server sends back for a sign-in or a profile request. It is
 * read-only, filled from the reply's JSON by field name. Some values come in raw forms that
 * callers must normalise: serverTime is text, and birthday may be milliseconds or a date that
 * carries a time.
 */
package com.quarinor.account.data.remote.entry;

/**
 * The profile that the user-account server answers a sign-in or a profile request with.
 */
public class PersonInfoResponse {
    private String nickname;
    private int gender;
    private double height;
    private double weight;
    /**
     * May be milliseconds or a date with a time; AccountUtils.formatBirthday turns "1990-05-01
     * 00:00:00" into "1990-05-01".
     */
    private String birthday;
    private String headPictureUrl;
    private String introduction;
    private String province;
    private String city;
    private String county;
    private String country;
    private String locationCode;
    private String empty;
    private String qqOpenId;
    private String weChatOpenId;
    private String token;
    /**
     * Text rather than a number; AccountUtils.parseServerTime reads it as milliseconds and gives 0
     * when it is missing or not a number.
     */
    private String serverTime;
    /**
     * A number in the reply, unlike serverTime.
     */
    private long expirationTime;

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    public double getHeight() {
        return height;
    }

    public double getWeight() {
        return weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHeadPictureUrl() {
        return headPictureUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getCountry() {
        return country;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getEmpty() {
        return empty;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public String getWeChatOpenId() {
        return weChatOpenId;
    }

    public String getToken() {
        return token;
    }

    public String getServerTime() {
        return serverTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }
}
