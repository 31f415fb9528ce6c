/*
 * Carries a WeChat sign-in's results (openId, unionId, access and refresh tokens) and profile
 * (nickname, head image, sex, country, province, city), together with the user, device and app
 * ids. Values go in only through the setters, are stored as given, and any not set remain null.
 */
package com.quarinor.account.data.remote.entry;

/**
 * Opens the user-account session after a WeChat sign-in.
 */
public class WechatRequest {
    private String userId;
    private String deviceId;
    private String openId;
    private String accessToken;
    private String city;
    private String headImage;
    private String nickname;
    private String province;
    private String refreshToken;
    /**
     * Sex is kept as text, as QQBody keeps gender, while SportInfo takes gender as an int.
     */
    private String sex;
    private String unionId;
    private String country;
    private String appId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
