package com.umeng.socialize.bean;

/** Stand-in for Umeng share: the platforms the app uses. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
