/*
 * Keeps the signed-in user's session token, clock offset, expiry and profile as string, long and
 * boolean entries in one private preferences file, so they outlive the process. syncAccount writes
 * a whole account in one edit, each setter rewrites a single entry, and clear wipes the file. Text
 * getters fall back to "" or "0" when an entry is absent; the long and boolean getters fall back
 * to 0 or false. The instance is created lazily on the first getInstance(Context) call and built
 * from the application context.
 */
package com.quarinor.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarinor.account.data.model.UserAccount;

/**
 * The signed-in user's session and profile, kept in its own preferences so that it survives a
 * restart. getInstance() returns null until getInstance(Context) has run once.
 */
public class AccountManager {

    /**
     * A file of its own, so clear() here leaves other preference files such as app_config
     * untouched.
     */
    private static final String PREFS_NAME = "quarinor_account";

    /**
     * Set once by getInstance(Context) and never reset; getInstance() callers see null before
     * that.
     */
    private static AccountManager instance;

    private final SharedPreferences prefs;

    private AccountManager(Context context) {
        // The application context is used, so the process-long singleton does not keep the passed
        // activity or service alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads racing on first use still build one instance; once it
     * exists, the context argument is ignored.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    /**
     * Creates nothing and takes no lock, so it returns null until getInstance(Context) has run.
     */
    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Copies a freshly signed-in account into the store.
     */
    public void syncAccount(UserAccount account) {
        // All fields go through one editor, so they are applied together, and apply() writes to
        // disk in the background. Gender, height and weight become text: gender 1 is stored as "1"
        // and height 175.5 as "175.5", which is why their getters return strings. The time offset
        // is derived here: a server time of 1,000,000 against a device clock of 999,000 stores
        // 1000, and a server time of 0 stores 0.
        prefs.edit()
                .putString("id", account.getId())
                .putString("phone_number", account.getPhoneNumber())
                .putString("token", account.getToken())
                .putLong("time_offset", AccountUtils.computeTimeOffset(account.getServerTime()))
                .putLong("expiration_time", account.getExpirationTime())
                .putString("nickname", account.getNickname())
                .putString("gender", String.valueOf(account.getGender()))
                .putString("height", String.valueOf(account.getHeight()))
                .putString("weight", String.valueOf(account.getWeight()))
                .putString("birthday", account.getBirthday())
                .putString("description", account.getDescription())
                .putString("head_picture_url", account.getHeadPicture())
                .putString("province", account.getProvince())
                .putString("city", account.getCity())
                .putString("county", account.getCounty())
                .putString("country", account.getCountry())
                .putString("location_code", account.getLocationCode())
                .putBoolean("info_complete", account.isInfoComplete())
                .apply();
    }

    /**
     * Forgets the session and the profile.
     */
    public void clear() {
        // Removes every key in this file, including the token and time offset, so afterwards the
        // getters return their defaults.
        prefs.edit().clear().apply();
    }

    /**
     * An absent or null entry yields defaultValue, so with the non-null defaults used below the
     * getters never return null.
     */
    private String get(String key, String defaultValue) {
        String value = prefs.getString(key, defaultValue);
        return value == null ? defaultValue : value;
    }

    private void put(String key, String value) {
        // Each call is its own asynchronous edit, so several setters in a row make several writes
        // rather than one.
        prefs.edit().putString(key, value).apply();
    }

    public String getId() {
        return get("id", "");
    }

    public String getToken() {
        return get("token", "");
    }

    public void setToken(String token) {
        put("token", token);
    }

    /**
     * Milliseconds that the server clock was ahead of the device at sync, so
     * System.currentTimeMillis() plus this value estimates server time.
     */
    public long getTimeOffset() {
        return prefs.getLong("time_offset", 0);
    }

    public void setTimeOffset(long timeOffset) {
        prefs.edit().putLong("time_offset", timeOffset).apply();
    }

    public long getExpirationTime() {
        return prefs.getLong("expiration_time", 0);
    }

    public void setExpirationTime(long expirationTime) {
        prefs.edit().putLong("expiration_time", expirationTime).apply();
    }

    public String getPhoneNumber() {
        return get("phone_number", "");
    }

    public void setPhonenumber(String phoneNumber) {
        put("phone_number", phoneNumber);
    }

    public String getNickName() {
        return get("nickname", "");
    }

    public void setNickname(String nickname) {
        put("nickname", nickname);
    }

    /**
     * "0" when unset, the same text that syncAccount writes for gender 0.
     */
    public String getGender() {
        return get("gender", "0");
    }

    public void setGender(String gender) {
        put("gender", gender);
    }

    /**
     * An unset height reads "0", while a synced height of 0.0 reads "0.0".
     */
    public String getHeight() {
        return get("height", "0");
    }

    public void setHeight(String height) {
        put("height", height);
    }

    public String getWeight() {
        return get("weight", "0");
    }

    public void setWeight(String weight) {
        put("weight", weight);
    }

    public String getBirthday() {
        return get("birthday", "");
    }

    public void setBirthday(String birthday) {
        put("birthday", birthday);
    }

    public String getDescription() {
        return get("description", "");
    }

    public void setDescription(String description) {
        put("description", description);
    }

    public String getHeadPictureUrl() {
        return get("head_picture_url", "");
    }

    public void setHeadPictureUrl(String headPictureUrl) {
        put("head_picture_url", headPictureUrl);
    }

    public String getProvince() {
        return get("province", "");
    }

    public void setProvince(String province) {
        put("province", province);
    }

    public String getCity() {
        return get("city", "");
    }

    public void setCity(String city) {
        put("city", city);
    }

    public String getCounty() {
        return get("county", "");
    }

    public void setCounty(String county) {
        put("county", county);
    }

    public String getCountry() {
        return get("country", "");
    }

    public void setCountry(String country) {
        put("country", country);
    }

    public String getLocationCode() {
        return get("location_code", "");
    }

    public void setLocationCode(String locationCode) {
        put("location_code", locationCode);
    }

    /**
     * False when never synced or after clear().
     */
    public boolean isInfoComplete() {
        return prefs.getBoolean("info_complete", false);
    }

    public void setInfoComplete(boolean infoComplete) {
        prefs.edit().putBoolean("info_complete", infoComplete).apply();
    }
}
