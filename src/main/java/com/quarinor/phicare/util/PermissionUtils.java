package com.quarinor.phicare.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. A request names a code; when the activity passes the result on to
 * onRequestPermissionsResult and everything asked for was granted, the callback gets that code.
 */
public class PermissionUtils {

    /** Code of the storage request (album). */
    public static final int CODE_STORAGE = 1;
    /** Code of the camera and storage request (taking a photo). */
    public static final int CODE_MULTI_PERMISSION = 100;
    /** Code of the location request. */
    public static final int CODE_LOCATION = 200;

    private static final String TAG = "PermissionUtils";

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }

    public static void requestLocationPermissions(Activity activity) {
        request(activity, CODE_LOCATION, null, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Storage (code 1) for the album; other codes ask for the same. */
    public static void requestPermission(Activity activity, int requestCode,
            PermissionCallback callback) {
        request(activity, requestCode, callback, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Camera and storage, under code 100. */
    public static void requestAllMultiplePermissions(Activity activity,
            PermissionCallback callback) {
        request(activity, CODE_MULTI_PERMISSION, callback, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Tells the callback the code when every permission of the request was granted. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,
            String[] permissions, int[] grantResults, PermissionCallback callback) {
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Logger.d(TAG, "denied, request " + requestCode);
                return;
            }
        }
        if (callback != null) {
            callback.onPermissionGranted(requestCode);
        }
    }

    /** Asks for what is missing; when nothing is, the callback gets the code at once. */
    private static void request(Activity activity, int requestCode, PermissionCallback callback,
            String... permissions) {
        if (activity == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onPermissionGranted(requestCode);
            }
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]),
                    requestCode);
        }
    }
}
