/*
 * Resolves the user's location from three sources in turn. Location fields already saved in
 * AccountManager are used first, unless a refresh is forced. Next comes the location held by the
 * app-wide TransactionService, and last a new locating run on that service. Language lookup and
 * stopping the service share the same helper class.
 */
package com.quarinor.phicare.util;

import android.app.Activity;
import android.os.Build;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.transaction.location.TransactionService;
import com.quarinor.phicare.transaction.location.TransactionService.LocationCallback;

import java.util.Locale;

public class LocationHelper {

    private static final String TAG = "LocationUtil";

    public static boolean isEmpty(String str) {
        // Blank strings and any string containing "null", such as "null" or "nullable", count as
        // empty.
        return (str == null) || "".equals(str.trim()) || str.contains("null");
    }

    /**
     * Delivers the saved location, or starts locating when none is saved or forceRefresh is set.
     *
     * @param locationCallback callback for receiving location information
     * @param forceRefresh ignore the saved location and locate again
     */
    public static void requestLocation(final Activity activity, LocationCallback locationCallback,
            boolean forceRefresh) {
        final LocationInfo info = new LocationInfo();
        AccountManager accountManager = AccountManager.getInstance();
        // A saved location code wins unless forceRefresh is set; without a callback, this branch
        // does nothing.
        if (!isEmpty(accountManager.getLocationCode()) && (!forceRefresh)) {
            if (locationCallback != null) {
                Logger.d(TAG, "local save location");
                info.setLocationCode(accountManager.getLocationCode());
                info.setCountry(accountManager.getCountry());
                info.setProvince(accountManager.getProvince());
                info.setCity(accountManager.getCity());
                info.setDistrict(accountManager.getCounty());
                locationCallback.onLocationResult(info);
            }
        } else {
            TransactionService transactionService = PhiCareApp.getTransactionService();
            // A location the service already holds is delivered without starting a new run.
            if (transactionService.getLocation() != null) {
                if (locationCallback != null) {
                    locationCallback.onLocationResult(transactionService.getLocation());
                }
            } else if (activity != null) {
                // Without a network, the callback gets null at once.
                if (!CommonUtils.isNetworkAvailable(activity)) {
                    if (locationCallback != null) {
                        locationCallback.onLocationResult(null);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The permission request is only started; locating begins right after
                        // without waiting for the user's answer.
                        PermissionUtils.requestLocationPermissions(activity);
                    }
                    transactionService.start();
                    // The service is started before the callback is registered with it.
                    transactionService.requestLocation(locationCallback);
                }
            }
        }
    }

    /**
     * 停止定位
     */
    public static void stopAutoLocation() {
        Logger.d(TAG, "stop auto location");
        TransactionService transactionService = PhiCareApp.getTransactionService();
        // Uses the same app-wide service that requestLocation starts.
        transactionService.stop();
    }

    /**
     * Returns the language code of the current locale.
     */
    public static String getLanguage() {
        Locale locale = CommonUtils.getResources().getConfiguration().locale;
        // Returns the language part only, e.g. "en" for an en_US locale.
        return locale.getLanguage();

    }
}
