package com.quarinor.phicare;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the one instance that the rest of the app reaches through its static
 * getters.
 */
public class PhiCareApp extends Application {

    private static PhiCareApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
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
