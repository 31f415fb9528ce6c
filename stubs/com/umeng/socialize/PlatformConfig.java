package com.umeng.socialize;

/** Stand-in for Umeng share: keeps the app's ids at WeChat and QQ. */
public class PlatformConfig {

    static String weixinId;

    static String qqId;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
    }
}
