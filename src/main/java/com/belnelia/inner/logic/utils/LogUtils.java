package com.belnelia.inner.logic.utils;

import android.util.Log;

import com.belnelia.logic.AppConfig;

/**
 * The SDK's log, under the tag "belnelia"; debug and verbose lines only while AppConfig.debugEnabled.
 */
public final class LogUtils {

    static final String TAG = "belnelia";

    private LogUtils() {
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        if (AppConfig.debugEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void verbose(String message) {
        if (AppConfig.debugEnabled) {
            Log.v(TAG, message);
        }
    }
}
