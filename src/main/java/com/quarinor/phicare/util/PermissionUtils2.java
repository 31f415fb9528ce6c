/*
 * Reports whether the app holds the read-phone-state and read-external-storage permissions,
 * through one process-wide instance. On API 23 and above, each call checks the permission again
 * with ContextCompat and stores the answer in its field. Below that level the fields keep their
 * initial true.
 */
package com.quarinor.phicare.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionUtils2 {

    /**
     * Created lazily by getInstance, using double-checked locking on the class.
     */
    private static PermissionUtils2 instance = null;

    private Context mContext;
    // Below API 23 permissions are granted at install, so these stay true there.
    private boolean hasPhoneStatePermission = true;
    private boolean hasStoragePermission = true;

    private PermissionUtils2(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static PermissionUtils2 getInstance(Context context) {
        if (instance == null) {
            synchronized (PermissionUtils2.class) {
                if (instance == null) {
                    instance = new PermissionUtils2(context);
                }
            }
        }
        return instance;
    }

    /**
     * The check runs on every call, so a permission granted or revoked since the last call shows
     * up at once.
     */
    public boolean hasReadPhoneStatePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android6.0需要动态获取权限
            if (ContextCompat
                    .checkSelfPermission(mContext,
                            Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                hasPhoneStatePermission = false;
            } else {
                hasPhoneStatePermission = true;
            }
        }
        return hasPhoneStatePermission;
    }

    /**
     * Same pattern for READ_EXTERNAL_STORAGE; its field is independent of the phone-state one.
     */
    public boolean hasReadStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android6.0需要动态获取权限
            if (ContextCompat
                    .checkSelfPermission(mContext,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = false;
            } else {
                hasStoragePermission = true;
            }
        }
        return hasStoragePermission;
    }
}
