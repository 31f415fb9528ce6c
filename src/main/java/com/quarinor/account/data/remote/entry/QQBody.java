/*
 * Holds what a QQ sign-in returned (openId, access and refresh tokens, nickname, gender, picture
 * address, province and city) together with the user, device and app ids. Values go in only
 * through the setters, which store them as given with no checks. The class offers no getters, and
 * any field left unset stays null.
 */
package com.quarinor.account.data.remote.entry;

/**
 * Opens the user-account session after a QQ sign-in.
 */
public class QQBody {
    private String userId;
    private String nickname;
    /**
     * Gender is kept as text here, while SportInfo takes it as an int.
     */
    private String gender;
    private String accessToken;
    private String figureUrl;
    private String openId;
    private String city;
    private String province;
    private String deviceId;
    private String refreshToken;
    private String appId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setFigureUrl(String figureUrl) {
        this.figureUrl = figureUrl;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
