package com.quarinor.phicare.transaction.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.transaction.region.RegionInfo;
import com.quarinor.phicare.transaction.region.RegionTable;
import com.quarinor.phicare.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's location: the position that android.location.LocationManager knows (the last known
 * one, else the next fix of an enabled provider), mapped without a geocoder to the nearest place of
 * the bundled region table. The app holds one instance (PhiCareApp.getTransactionService()).
 */
public class TransactionService {

    /**
     * Gets the located place, or null when the position is unknown, not allowed or not near any
     * place of the table. Called on the main thread.
     */
    public interface LocationCallback {
        void onLocationResult(LocationInfo locationInfo);
    }

    private static final String TAG = "TransactionService";

    /** A position farther than this from every place of the table is not mapped. */
    private static final double MAX_DISTANCE_KM = 300;

    /** How long a request waits for a fix before it answers null. */
    private static final long FIX_TIMEOUT_MS = 15000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationCallback> pending = new ArrayList<>();
    private LocationManager locationManager;
    private LocationInfo location;
    private boolean listening;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            Logger.d(TAG, "fix from " + fix.getProvider());
            location = toLocationInfo(fix);
            answerPending(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable fixTimeout = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "no fix in time");
            answerPending(null);
        }
    };

    public TransactionService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The place found last, or null before any. */
    public LocationInfo getLocation() {
        return location;
    }

    /** Makes the service ready to locate. */
    public void start() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /** Stops locating; a request still waiting gets null. */
    public void stop() {
        answerPending(null);
    }

    /**
     * Answers the known place at once, else the last known position of the device, else waits
     * for the next fix of the enabled providers (at most FIX_TIMEOUT_MS).
     */
    public void requestLocation(LocationCallback callback) {
        if (location != null) {
            answer(callback, location);
            return;
        }
        start();
        if (locationManager == null) {
            answer(callback, null);
            return;
        }
        try {
            Location last = lastKnownLocation();
            if (last != null) {
                location = toLocationInfo(last);
                answer(callback, location);
                return;
            }
            List<String> providers = locationManager.getProviders(true);
            if (providers.isEmpty()) {
                answer(callback, null);
                return;
            }
            if (callback != null) {
                pending.add(callback);
            }
            if (!listening) {
                listening = true;
                for (String provider : providers) {
                    locationManager.requestLocationUpdates(provider, 0, 0, listener,
                            Looper.getMainLooper());
                }
                handler.postDelayed(fixTimeout, FIX_TIMEOUT_MS);
            }
        } catch (SecurityException e) {
            Logger.e(TAG, "location not allowed: " + e.getMessage());
            pending.remove(callback);
            answer(callback, null);
        }
    }

    private Location lastKnownLocation() {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location candidate = locationManager.getLastKnownLocation(provider);
            if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                best = candidate;
            }
        }
        return best;
    }

    private void answerPending(LocationInfo result) {
        handler.removeCallbacks(fixTimeout);
        if (listening) {
            listening = false;
            locationManager.removeUpdates(listener);
        }
        List<LocationCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (LocationCallback callback : callbacks) {
            callback.onLocationResult(result);
        }
    }

    private static void answer(LocationCallback callback, LocationInfo result) {
        if (callback != null) {
            callback.onLocationResult(result);
        }
    }

    /** Maps a position to the nearest place of the region table (country, province, city). */
    static LocationInfo toLocationInfo(Location fix) {
        RegionInfo place = RegionTable.findNearest(fix.getLatitude(), fix.getLongitude(),
                MAX_DISTANCE_KM);
        if (place == null) {
            return null;
        }
        RegionInfo state = RegionTable.getState(place.code);
        LocationInfo info = new LocationInfo();
        info.setLocationCode(place.code);
        info.setCountry(RegionTable.getCountryName());
        info.setProvince(state != null ? state.name : place.name);
        info.setCity(place.name);
        info.setDistrict("");
        return info;
    }
}
