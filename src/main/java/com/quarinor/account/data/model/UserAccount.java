/*
 * Carries one sign-in through its steps: it is built with its type, filled by the caller with
 * credentials or third-party ids, then filled with the profile, token and times that the servers
 * answer. It is a plain mutable holder with a getter and a setter for each field, except type,
 * which only the constructor sets. AccountManager.syncAccount copies the id, phone number, token,
 * times and profile into preferences. The password, access and refresh tokens, device and app ids,
 * third-party ids and type are not among them.
 */
package com.quarinor.account.data.model;

/**
 * A sign-in: what the user or the third-party sign-in gives (type "phone", "qq" or "wechat"),
 * then what the servers answer. AccountManager.syncAccount keeps it.
 */
public class UserAccount {

    /**
     * Set only by the constructor; no setter changes it later.
     */
    private String type;
    private String phoneNumber;
    /**
     * Held as it was given; syncAccount does not persist it.
     */
    private String password;
    /**
     * This token and the refresh token are not copied by syncAccount, so they last only as long as
     * this object.
     */
    private String accessToken;
    private String refreshToken;
    private String id;
    private String deviceId;
    private String appId;
    private String qqAppId;
    private String qqOpenId;
    private String wechatAppId;
    private String wechatOpenId;
    private String unionId;
    private String nickname;
    /**
     * An int here; syncAccount stores it as text, so an unset gender is saved as "0".
     */
    private int gender;
    private String headPicture;
    private String city;
    private String province;
    private String country;
    private String county;
    private String locationCode;
    private String birthday;
    /**
     * Height and weight default to 0.0, which syncAccount saves as "0.0".
     */
    private double height;
    private double weight;
    private String description;
    /**
     * The session token that syncAccount stores under "token".
     */
    private String token;
    /**
     * Milliseconds; syncAccount turns it into the device-to-server clock offset, and the default 0
     * gives an offset of 0.
     */
    private long serverTime;
    /**
     * Stored by syncAccount as it is, with no offset applied.
     */
    private long expirationTime;
    private boolean infoComplete;

    /**
     * Any string is accepted as the type.
     */
    public UserAccount(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getWechatOpenId() {
        return wechatOpenId;
    }

    public void setWechatOpenId(String wechatOpenId) {
        this.wechatOpenId = wechatOpenId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public boolean isInfoComplete() {
        return infoComplete;
    }

    public void setInfoComplete(boolean infoComplete) {
        this.infoComplete = infoComplete;
    }
}
