package com.quarinor.account;

import android.content.Context;

/**
 * What the account client is set up with at the app's start: the application context and the
 * app id that the user-account server knows the app by.
 */
public class AccountConfig {

    private static Context context;

    private static String appId;

    public static void init(Context applicationContext, String id) {
        context = applicationContext;
        appId = id;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }
}
