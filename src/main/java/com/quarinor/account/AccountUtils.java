package com.quarinor.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quarinor.TokenStore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AccountUtils {

    private static final Gson GSON = new Gson();

    /**
     * The authorization code that the accounts server gave this app (see AccountApi.authorize).
     */
    public static String getAuthorizationCode() {
        return new TokenStore(AccountConfig.getContext()).getAuthorizationCode();
    }

    /**
     * The form of a password that the accounts server is sent: the hex SHA-256 of its UTF-8 bytes.
     */
    public static String encryptPassword(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null for null, empty or malformed text.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * How far the server's clock is ahead of this device's; 0 when the server time is unknown.
     */
    public static long computeTimeOffset(long serverTime) {
        return serverTime > 0 ? serverTime - System.currentTimeMillis() : 0;
    }

    /**
     * The server time of a profile reply, in milliseconds; 0 when it is missing or not a number.
     */
    public static long parseServerTime(String serverTime) {
        try {
            return TextUtils.isEmpty(serverTime) ? 0 : Long.parseLong(serverTime.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A birthday as "yyyy-MM-dd", from either milliseconds or a date that may carry a time.
     */
    public static String formatBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return "";
        }
        if (TextUtils.isDigitsOnly(birthday)) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(new Date(Long.parseLong(birthday)));
        }
        return birthday.length() > 10 ? birthday.substring(0, 10) : birthday;
    }
}
