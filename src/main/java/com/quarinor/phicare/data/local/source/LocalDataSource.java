package com.quarinor.phicare.data.local.source;

import android.content.Context;

/**
 * The store for data kept on the phone beyond settings. Nothing is kept in it yet: the settings
 * go to SharedPreferencesHelper, the member list and card caches to Preferences.
 */
public class LocalDataSource {

    private final Context context;

    public LocalDataSource(Context context) {
        this.context = context.getApplicationContext();
    }
}
