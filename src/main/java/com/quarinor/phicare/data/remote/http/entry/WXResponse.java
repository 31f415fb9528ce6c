package com.quarinor.phicare.data.remote.http.entry;

/**
 * Reply of WeChat's sns/oauth2/access_token and sns/userinfo (WeChat's own field names).
 */
public class WXResponse {
    private String access_token;
    private String openid;
    private String unionid;
    private String nickname;
    private String headimgurl;
    private String city;
    private String province;
    private int errcode;
    private String errmsg;
}
