package com.quarinor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves and reloads the access_token, refresh_token, authorizationcode and the
 * token expiry times in shared preferences.
 */
public class TokenStore {

    /**
     * Renaming the file name or any key below leaves values already saved under the old names
     * unread.
     */
    public static final String PREFS_NAME = "quarinor_sdk_config";
    public static final String KEY_ACCESS_TOKEN = "quarinor_sdk_config_access_token";
    /**
     * Holds an absolute time in epoch milliseconds, set by saveTokens and saveAccessToken.
     */
    public static final String KEY_ACCESS_TOKEN_EXPIRY = "quarinor_sdk_config_expire_secends";
    public static final String KEY_REFRESH_TOKEN = "quarinor_sdk_config_refresh_token";
    public static final String KEY_REFRESH_TOKEN_EXPIRY = "quarinor_sdk_config_refresh_expire_secends";
    public static final String KEY_AUTHORIZATION_CODE = "quarinor_sdk_config_authorization_code";

    /**
     * null and 0 mean nothing was loaded or stored. A null token makes its getter reread
     * preferences.
     */
    private String accessToken = null;
    private long accessTokenExpiry = 0;
    private String refreshToken = null;
    private long refreshTokenExpiry = 0;
    private String authorizationCode = null;

    private Context context = null;

    /**
     * create token store
     * @param ctx the context
     */
    public TokenStore(Context ctx) {
        this.context = ctx;
    }
    
    /**
     * load tokens from shared preferences
     */
    protected void loadTokens() {
        // Reads only the access and refresh tokens and their expiries. Missing keys give null and
        // 0. The authorization code is loaded separately by loadAuthorizationCode.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            this.accessToken = sharedPreferences.getString(KEY_ACCESS_TOKEN, null);
            this.accessTokenExpiry = sharedPreferences.getLong(KEY_ACCESS_TOKEN_EXPIRY, 0);
            this.refreshToken = sharedPreferences.getString(KEY_REFRESH_TOKEN, null);
            this.refreshTokenExpiry = sharedPreferences.getLong(KEY_REFRESH_TOKEN_EXPIRY, 0);
        }
    }
    /**
     * clear tokens from shared preferences
     */
    protected void clearTokens() {
        SharedPreferences.Editor editor = this.context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();

        // The authorization code key is left in place, so a later refresh can still send it.
        editor.remove(KEY_ACCESS_TOKEN);
        editor.remove(KEY_ACCESS_TOKEN_EXPIRY);
        editor.remove(KEY_REFRESH_TOKEN);
        editor.remove(KEY_REFRESH_TOKEN_EXPIRY);
        // commit writes synchronously, so a TokenStore created right after this sees the cleared
        // state.
        editor.commit();

        this.accessToken = null;
        this.accessTokenExpiry = 0;
        this.refreshToken = null;
        this.refreshTokenExpiry = 0;
    }
        
    /**
     * save tokens to shared preferences
     * @param accessToken the access token
     * @param accessTokenExpire access token lifetime in seconds
     * @param refreshToken the refresh token
     * @param refreshTokenExpire refresh token lifetime in seconds
     */
    protected void saveTokens(String accessToken, String accessTokenExpire, String refreshToken, String refreshTokenExpire) {
        this.accessToken = accessToken;
        // Converts a lifetime in seconds to an absolute time in ms. For example, "3600" at now =
        // 1,000,000 ms gives 1,000,000 + 3,600,000 = 4,600,000. A non-numeric or null lifetime
        // throws NumberFormatException.
        this.accessTokenExpiry = System.currentTimeMillis() + Long.parseLong(accessTokenExpire) * 1000;
        this.refreshToken = refreshToken;
        this.refreshTokenExpiry = System.currentTimeMillis() + Long.parseLong(refreshTokenExpire) * 1000;

        SharedPreferences.Editor editor = this.context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();

        editor.putString(KEY_ACCESS_TOKEN, this.accessToken);
        editor.putLong(KEY_ACCESS_TOKEN_EXPIRY, this.accessTokenExpiry);
        editor.putString(KEY_REFRESH_TOKEN, this.refreshToken);
        editor.putLong(KEY_REFRESH_TOKEN_EXPIRY, this.refreshTokenExpiry);
        editor.commit();
    }
    /**
     * save authorization code
     * @param authorizationCode the authorization code
     */
    protected void saveAuthorizationCode(String authorizationCode) {
        // Kept under its own key, which clearTokens never removes.
        this.authorizationCode = authorizationCode;

        SharedPreferences.Editor editor = this.context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();

        editor.putString(KEY_AUTHORIZATION_CODE, this.authorizationCode);
        editor.commit();
    }
    /**
     * load authorization code
     */
    protected void loadAuthorizationCode() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            this.authorizationCode = sharedPreferences.getString(KEY_AUTHORIZATION_CODE, null);
        }
    }
    
    /**
     * save access token
     * @param accessToken the access token
     * @param accessTokenExpire access token lifetime in seconds
     */
    protected void saveAccessToken(String accessToken, String accessTokenExpire) {
        this.accessToken = accessToken;
        // Same seconds-to-milliseconds conversion as saveTokens. The refresh token entries are
        // left untouched.
        this.accessTokenExpiry = System.currentTimeMillis() + Long.parseLong(accessTokenExpire) * 1000;

        SharedPreferences.Editor editor = this.context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();

        editor.putString(KEY_ACCESS_TOKEN, this.accessToken);
        editor.putLong(KEY_ACCESS_TOKEN_EXPIRY, this.accessTokenExpiry);
        editor.commit();
    }
    /**
     * get access token
     * @return the access token
     */
    public String getAccessToken() {
        // After clearTokens this reloads from preferences, which were cleared as well, so it
        // returns null. While nothing is stored, every call rereads preferences.
        if (accessToken == null) {
            loadTokens();
        }

        return this.accessToken;
    }
    /**
     * get refresh token
     * @return the refresh token
     */
    public String getRefreshToken() {
        if (refreshToken == null) {
            loadTokens();
        }

        return this.refreshToken;
    }
    /**
     * get authorization code
     * @return the authorization code
     */
    public String getAuthorizationCode() {
        // The only path that loads the authorization code from preferences.
        if (authorizationCode == null) {
            loadAuthorizationCode();
        }

        return this.authorizationCode;
    }
}
