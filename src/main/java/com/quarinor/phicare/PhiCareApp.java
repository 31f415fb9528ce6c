package com.quarinor.phicare;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.request.AuthorizationCodeRequester;

/**
 * The application: starts the app's services and keeps the one instance that the rest of the app
 * reaches through its static getters.
 */
public class PhiCareApp extends Application {

    /** The app's id at the user-account server. */
    public static final String ACCOUNT_APP_ID = "phicare";

    /** The app's client credentials at the accounts server. */
    private static final String ACCOUNT_CLIENT_ID = "phicare-android";
    private static final String ACCOUNT_CLIENT_SECRET = "phicare-android-secret";

    private static PhiCareApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AccountConfig.init(this, ACCOUNT_APP_ID);
        AccountManager.getInstance(this);
        AccountApiClient.getInstance(this).setHandler(new TimeoutHandler());
        if (TextUtils.isEmpty(AccountUtils.getAuthorizationCode())) {
            new AuthorizationCodeRequester().requestAuthorizationCode(ACCOUNT_CLIENT_ID,
                    ACCOUNT_CLIENT_SECRET, null);
        }
    }

    public static PhiCareApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
