package com.quarinor;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account API client.
 * Sends the account requests to the server and keeps the returned tokens in a {@link TokenStore}.
 */
public class AccountApi {
    
    /**
     * Paths are joined to this by plain concatenation, so the trailing slash is what separates the
     * base from each path.
     */
    public static final String BASE_URL = "https://accounts.example/v1/";
    
    /**
     * HttpClient2 compares the method against the literals "GET" and "POST". GET sends the
     * parameters in the query string and any other method sends them in a form body.
     */
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";

    public static final String AUTHORIZATION_PATH = "authorization";
    public static final String ACCOUNT_PATH = "account";
    public static final String VERIFICATION_CODE_PATH = "verificationCode";
    public static final String LOGIN_PATH = "login";
    public static final String PASSWORD_PATH = "password";
    public static final String FORGET_PASSWORD_PATH = "forgetpassword";
    public static final String TOKEN_PATH = "token";
    public static final String OLD_ACCOUNT_VERIFICATION_PATH = "oldAccountVerification";
    public static final String REBIND_PATH = "rebind";
    public static final String THIRD_PARTY_REGISTER_PATH = "thirdPartyRegister";
    public static final String THIRD_PARTY_PHONE_BIND_PATH = "thirdPartyPhoneBind";
    public static final String VERIFY_TOKEN_PATH = "verifyToken";
    public static final String CHECK_PHONENUMBER_PATH = "checkPhonenumber";
    
    /**
     * Every token read and write goes through this store. Each call to init replaces it.
     */
    private TokenStore tokenStore;
    
    /**
     * constructor for initialize AccountApi
     * @param ctx the context of current App
     */
    public AccountApi(Context ctx) {
        // Stored tokens are read from shared preferences here, so an instance created after an
        // earlier login starts with those tokens.
        init(ctx);
    }
    
    /**
     * initialize TokenStore
     * @param ctx the context of current App
     */
    public void init(Context ctx) {
        // Calling init again drops the old store and its in-memory values, and the new store
        // reloads from preferences. loadTokens does not load the authorization code;
        // getAuthorizationCode reads it on first use.
        this.tokenStore = new TokenStore(ctx);
        this.tokenStore.loadTokens();
    }
    
    /**
     * refresh accessToken when the server result has error code 5
     * @param json the result of return from server
     * @return refresh error code, 0 success
     * @throws IOException
     */
    private String refreshAccessToken(String json) throws IOException {
        
        // Stays empty when the response is not error "5" or cannot be parsed. Callers retry only
        // on "0", so an empty result means no retry.
        String error = "";
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only error "5" starts a refresh. A response without an "error" field throws
            // JSONException, and the method then returns the empty string.
            if (jsonObject != null && jsonObject.getString("error").equals("5")) {
                Bundle params = new Bundle();
                // The refresh sends the stored authorization code and grant_type=refresh_token,
                // with the refresh token as the Authorization header (see refreshToken).
                params.putString("authorizationcode", tokenStore.getAuthorizationCode());
                params.putString("grant_type", "refresh_token");
                String response = refreshToken(params);
                
                JSONObject accessTokenJsonObject = new JSONObject(response);
                if(accessTokenJsonObject != null) {
                    // The refresh call's own error code becomes the return value. "0" means a new
                    // access token was stored.
                    error = accessTokenJsonObject.getString("error");
                    // Any other code clears the access and refresh tokens in memory and in
                    // preferences. The authorization code is kept.
                    if (error.equals("0")) {
                        // success save access token and access token expire time
                        String accessToken = accessTokenJsonObject.getString("access_token");
                        String accessTokenExpire = accessTokenJsonObject.getString("access_token_expire");
                        // Only the access token and its expiry are replaced; the refresh token
                        // stays as it was.
                        tokenStore.saveAccessToken(accessToken, accessTokenExpire);
                    } else {
                        // failed clear
                        tokenStore.clearTokens();
                    }
                }
            }
        } catch (JSONException e) {
        }
        
        return error;
    }
    
    /**
     * Request an authorization code and save it.
     * @param params the request parameters
     * @return the response from server
     * @throws IOException
     */
    public String authorize(Bundle params) throws IOException {
        // GET, so the parameters travel in the query string.
        String result = doRequest(BASE_URL + AUTHORIZATION_PATH, params, HTTP_GET);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The response is returned unchanged either way. Only an error "0" response stores the
            // code that later refreshes send.
            if (jsonObject != null && jsonObject.getString("error").equals("0")) {
                // success save authorization
                String authorizationcode = jsonObject.getString("authorizationcode");
                tokenStore.saveAuthorizationCode(authorizationcode);
            }
        } catch (JSONException e) {
        }
        return result;
    }
    
    /**
     * Create a new account.
     * @param params the request parameters
     * @return the response from server
     * @throws IOException
     */
    public String createAccount(Bundle params) throws IOException {
        return doRequest(BASE_URL + ACCOUNT_PATH, params, HTTP_POST);
    }
    
    /**
     * Used to get verificationCode
     * @param params the request parameters
     * @return the response from server
     * @throws IOException
     */
    public String getVerificationCode(Bundle params) throws IOException {
        return doRequest(BASE_URL + VERIFICATION_CODE_PATH, params, HTTP_GET);
    }
    
    /**
     * Log in and save the returned access and refresh tokens.
     * @param params the request parameters
     * @return the response from server
     * @throws IOException
     */
    public String login(Bundle params) throws IOException {
        // No Authorization header is sent, unlike the calls that act for a logged-in user.
        String result = doRequest(BASE_URL + LOGIN_PATH, params, HTTP_POST);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Expire values must be numeric strings. saveTokens parses them with Long.parseLong,
            // and the NumberFormatException it throws is not caught here.
            if (jsonObject != null && jsonObject.getString("error").equals("0")) {
                // success save tokens
                String accessToken = jsonObject.getString("access_token");
                String accessTokenExpire = jsonObject.getString("access_token_expire");
                String refreshToken = jsonObject.getString("refresh_token");
                String refreshTokenExpire = jsonObject.getString("refresh_token_expire");
                tokenStore.saveTokens(accessToken, accessTokenExpire, refreshToken, refreshTokenExpire);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Change the password; retried once after a successful token refresh.
     * @param params the request parameters
     * @return the response from server
     * @throws IOException
     */
    public String changePassword(Bundle params) throws IOException {
        // The stored access token is sent as is. A server error "5" is what triggers a refresh.
        String result = doRequestWithAuth(BASE_URL + PASSWORD_PATH, params, HTTP_POST, tokenStore.getAccessToken());
        String error = refreshAccessToken(result);
        // Retries exactly once and only after a successful refresh. The second response is
        // returned even if it reports "5" again.
        if (error.equals("0")) {
            // The token is read again because refreshAccessToken has replaced it. The same params
            // bundle is sent a second time.
            result = doRequestWithAuth(BASE_URL + PASSWORD_PATH, params, HTTP_POST, tokenStore.getAccessToken());
        }
        return result;
    }

    /**
     * Used to forget password.
     * @param params the request parameters
     * @return the response from server
     * @throws IOException
     */    
    public String forgetPassword(Bundle params) throws IOException {
        // Sends the access token but, unlike changePassword, does not refresh and retry on error
        // "5".
        return doRequestWithAuth(BASE_URL + FORGET_PASSWORD_PATH, params, HTTP_POST, tokenStore.getAccessToken());
    }
    
    /**
     * Refresh Token.
     * @param params the request parameters
     * @return the response from server
     * @throws IOException
     */ 
    public String refreshToken(Bundle params) throws IOException {
        // Uses the refresh token rather than the access token as the Authorization value;
        // refreshAccessToken depends on this.
        return doRequestWithAuth(BASE_URL + TOKEN_PATH, params, HTTP_GET, tokenStore.getRefreshToken());
    }

    /**
     * Verify old account.
     * @param params the request parameters
     * @return the response from server
     * @throws IOException
     */
    public String verifyOldAccount(Bundle params) throws IOException {
        // Same refresh-and-retry-once pattern as changePassword.
        String result = doRequestWithAuth(BASE_URL + OLD_ACCOUNT_VERIFICATION_PATH, params, HTTP_POST, tokenStore.getAccessToken());
        String error = refreshAccessToken(result);
        if (error.equals("0")) {
            result = doRequestWithAuth(BASE_URL + OLD_ACCOUNT_VERIFICATION_PATH, params, HTTP_POST, tokenStore.getAccessToken());
        }
        return result;
    }

    /**
     * Rebind account.
     * @param params the request parameters
     * @return the response from server
     * @throws IOException
     */
    public String rebindAccount(Bundle params) throws IOException {
        // Same refresh-and-retry-once pattern as changePassword.
        String result = doRequestWithAuth(BASE_URL + REBIND_PATH, params, HTTP_POST, tokenStore.getAccessToken());
        String error = refreshAccessToken(result);
        if (error.equals("0")) {
            result = doRequestWithAuth(BASE_URL + REBIND_PATH, params, HTTP_POST, tokenStore.getAccessToken());
        }
        return result;
    }

    /**
     * Register account by third party account info.
     * @param params the request parameters
     * @return the response from server
     * @throws IOException
     */
    public String thirdPartyRegister(Bundle params) throws IOException {
        // Saves tokens on success just as login does, with the same rule that expire values must
        // be numeric.
        String result = doRequest(BASE_URL + THIRD_PARTY_REGISTER_PATH, params, HTTP_POST);
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject != null && jsonObject.getString("error").equals("0")) {
                // success save tokens
                String accessToken = jsonObject.getString("access_token");
                String accessTokenExpire = jsonObject.getString("access_token_expire");
                String refreshToken = jsonObject.getString("refresh_token");
                String refreshTokenExpire = jsonObject.getString("refresh_token_expire");
                tokenStore.saveTokens(accessToken, accessTokenExpire, refreshToken, refreshTokenExpire);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Bind a phone number for a third party account.
     * @param params the request parameters
     * @return the response from server
     * @throws IOException
     */
    public String thirdPartyPhoneBind(Bundle params) throws IOException {
        return doRequest(BASE_URL + THIRD_PARTY_PHONE_BIND_PATH, params, HTTP_POST);
    }

    /**
     * verify access token.
     * @return the response from server
     * @throws IOException
     */
    public String verifyToken() throws IOException {
        // An empty bundle makes encodeUrl return null, so the URL is sent without a query string.
        Bundle params = new Bundle();
        // No refresh or retry happens here, so an error "5" reaches the caller as is.
        return doRequestWithAuth(BASE_URL + VERIFY_TOKEN_PATH, params, HTTP_GET, tokenStore.getAccessToken());
    }
    
    /**
     * check phone number.
     * @param params the request parameters
     * @return the response from server
     * @throws IOException
     */
    public String checkPhoneNumber(Bundle params) throws IOException {
        return doRequest(BASE_URL + CHECK_PHONENUMBER_PATH, params, HTTP_GET);
    }

    /**
     * Do a HTTP request to the given URL with data and return the response body.
     * @param url the request URL
     * @param params the request parameters
     * @param method the HTTP method
     */
    public String doRequest(final String url, final Bundle params, final String method) throws IOException {
        // Every unauthenticated call goes through this method, so overriding it in a subclass
        // redirects all of them.
        return HttpClient2.request(url, method, params);
    }
    
    /**
     * Do a HTTP request to the given URL with data and the authorization header and return the response body.
     * @param url the request URL
     * @param params the request parameters
     * @param method the HTTP method
     * @param token the value of the Authorization header
     */
    public String doRequestWithAuth(final String url, final Bundle params, final String method, final String token) throws IOException {
        // The token becomes the Authorization header value verbatim; no scheme prefix is added.
        return HttpClient2.requestWithAuth(url, method, params, token);
    }
}
