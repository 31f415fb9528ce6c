package com.belnelia.inner.logic;

import com.belnelia.logic.AppConfig;

/**
 * The SDK's environment: its version, its settings servers, and the host's app id and secret.
 */
public class Env {

    /** The SDK version sent with each request (header sv). */
    public static final String sdkVer = String.valueOf(AppConfig.version);

    /** The settings servers, tried in order. */
    public static String[] settingsUrl = {"https://adconf.example/sdk/settings"};

    private static final Env instance = new Env();

    public volatile String appid;
    public volatile String appsecret;

    private Env() {
    }

    public static Env load() {
        return instance;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppSecret(String appsecret) {
        this.appsecret = appsecret;
    }
}
