package com.quarinor.phicare;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.request.AuthorizationCodeRequester;
import com.quarinor.phicare.card.cache.CardMapping;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.transaction.location.TransactionService;
import com.quarinor.phicare.ui.balance.broadcastReceiver.WeighBroadcast;
import com.quarinor.phicare.util.UmengUtils;

/**
 * The application: starts the app's services (the account client, the data repository, the card
 * mapping, analytics, share and push) and keeps the one instance that the rest of the app reaches
 * through its static getters. A "logout" push ends the session like a reply with status 1006; a
 * weigh-in push to assign is told to WeighBroadcast, which notifies while the app is not in front.
 */
public class PhiCareApp extends Application {

    /** The app's id at the user-account server. */
    public static final String ACCOUNT_APP_ID = "phicare";

    /** The app's client credentials at the accounts server. */
    private static final String ACCOUNT_CLIENT_ID = "phicare-android";
    private static final String ACCOUNT_CLIENT_SECRET = "phicare-android-secret";

    private static PhiCareApp instance;

    private static TransactionService transactionService;

    private final TimeoutHandler sessionHandler = new TimeoutHandler();

    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sessionHandler.sendEmptyMessage(TimeoutHandler.SESSION_ENDED);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AccountConfig.init(this, ACCOUNT_APP_ID);
        AccountManager.getInstance(this);
        AccountApiClient.getInstance(this).setHandler(sessionHandler);
        if (TextUtils.isEmpty(AccountUtils.getAuthorizationCode())) {
            new AuthorizationCodeRequester().requestAuthorizationCode(ACCOUNT_CLIENT_ID,
                    ACCOUNT_CLIENT_SECRET, null);
        }
        DataRepository.getInstance(this);
        CardMapping.getInstance().load(this);
        UmengUtils.initAnalytics(this);
        UmengUtils.initShareConfig(this);
        UmengUtils.initPush(this);
        registerReceiver(logoutReceiver, new IntentFilter("com.quarinor.smartwatchapp.loginOut"));
        registerReceiver(new WeighBroadcast(),
                new IntentFilter("com.quarinor.smartwatchapp.newDataToAssign"));
    }

    public static PhiCareApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** The device location service, made at its first use. */
    public static synchronized TransactionService getTransactionService() {
        if (transactionService == null) {
            transactionService = new TransactionService(instance);
        }
        return transactionService;
    }

    /** The device's location as the location service knows it, or null. */
    public LocationInfo getLocationInfo() {
        return getTransactionService().getLocation();
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
