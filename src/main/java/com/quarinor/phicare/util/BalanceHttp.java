/*
 * Builds the Retrofit clients and plain HTTP helpers the app uses to reach the balance server. The
 * two authenticated factories give each request a timestamp, a signing key, a token and a user id.
 * When the token has expired, they fetch a new one synchronously through fetchToken. fetchToken in
 * turn uses httpRequest, which bypasses OkHttp, and writes the new token, time offset and
 * expiration back into AccountManager. Every response body is also inspected for a session-ended
 * status, which is reported through a TimeoutHandler. The remaining static helpers build page URLs
 * from baseUrl, encode query strings and transform bytes.
 */
package com.quarinor.phicare.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.quarinor.account.AccountManager;
import com.quarinor.account.data.remote.entry.ServerAuthrozationEntry;
import com.quarinor.common.security.SignUtils;
import com.quarinor.phicare.TimeoutHandler;
import com.quarinor.phicare.data.model.ServerInfo;
import com.quarinor.phicare.data.remote.http.RetryInterceptor;
import com.quarinor.phicare.ui.balance.HealthFragment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BalanceHttp {
    private static final String TAG = "balance";
    /**
     * Prefix for every page and advertisement URL built at the end of this class.
     */
    public static final String baseUrl = "https://scale-server.example:20011/balance-app/";
    /**
     * Filled lazily by getRetrofit only; the factory methods below build and return their own
     * local instances and leave this field untouched.
     */
    private static Retrofit retrofit = null;

    /**
     * Each call creates a new OkHttpClient and TimeoutHandler with 5 second connect, read and
     * write timeouts; the context argument is not read.
     */
    public static Retrofit createBalanceRetrofit(final Context context, final String url) {
        final TimeoutHandler handler = new TimeoutHandler();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder =
                new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS);
        // Full body logging is added only when the app channel is "qa".
        if (CommonUtils.getAppChannel().equals("qa")) {
            builder.addInterceptor(interceptor);
        }

        /*add retry interceptor*/
        builder.addInterceptor(new RetryInterceptor(3));
        /*add header*/
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // With no AccountManager instance, the id and token stay empty, the offset stays 0
                // and no refresh is tried.
                Request request = chain.request();
                String id = "";
                long timeOffset = 0L;
                String token = "";
                AccountManager instance = AccountManager.getInstance();
                if (instance != null) {
                    id = instance.getId();
                    timeOffset = instance.getTimeOffset();
                    token = instance.getToken();
                }
                // The offset shifts local time to server time, e.g. a clock of 1,000,000 ms plus
                // an offset of 2,500 gives 1,002,500.
                long timestamp = System.currentTimeMillis() + timeOffset;
                // With an expiration of 1,002,000, the timestamp of 1,002,500 is past it, so a
                // fresh token is fetched on this thread before the request goes out; an empty
                // result keeps the old token.
                if (instance != null && timestamp >= instance.getExpirationTime()) {
                    String temp = fetchToken(id);
                    if (!TextUtils.isEmpty(temp)) {
                        token = temp;
                    }
                }
                // The key header is derived from the same timestamp that is sent, so both headers
                // describe one instant.
                Request.Builder requestBuilder = request.newBuilder()
                        .addHeader("quarinor-timestamp", String.valueOf(timestamp))
                        .addHeader("quarinor-key", String.valueOf(SignUtils.generateKey(timestamp)))
                        .addHeader("quarinor-token", token)
                        .addHeader("quarinor-userId", id)
                        .method(request.method(), request.body());
                Response response;
                try {
                    // Failures are logged and rethrown so the caller and the outer interceptors
                    // still see them.
                    response = chain.proceed(requestBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.v(TAG, e.toString());
                    throw e;
                }
                // string() consumes the body, so the content type is read first and the body is
                // rebuilt before returning.
                MediaType contentType = response.body().contentType();
                String content = response.body().string();
                Map map = JsonUtils.fromJson(content, Map.class);
                if (map != null && map.containsKey("status")) {
                    // The cast expects the parsed status to be a Double.
                    double status = (double) map.get("status");
                    Log.d(TAG, "net status:" + status);
                    // A status of 1006 posts SESSION_ENDED to the handler; the response is still
                    // returned unchanged.
                    if (status == 1006.0) {
                        handler.sendEmptyMessage(TimeoutHandler.SESSION_ENDED);

                    }
                }

                // Replaces the consumed body with a new one holding the same text, so Retrofit's
                // converter can still read it.
                return response.newBuilder()
                        .body(ResponseBody.create(contentType, content))
                        .build();
            }
        });
        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return retrofit;
    }

    /**
     * Same pipeline as createBalanceRetrofit, but with 30 second connect, read and write timeouts
     * for slower calls.
     */
    public static Retrofit createLongTimeoutRetrofit(final Context context, final String url) {
        final TimeoutHandler handler = new TimeoutHandler();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder =
                new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS);
        if (CommonUtils.getAppChannel().equals("qa")) {
            builder.addInterceptor(interceptor);
        }

        /*add retry interceptor*/
        builder.addInterceptor(new RetryInterceptor(3));
        /*add header*/
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                String id = "";
                long timeOffset = 0L;
                String token = "";
                AccountManager instance = AccountManager.getInstance();
                if (instance != null) {
                    id = instance.getId();
                    timeOffset = instance.getTimeOffset();
                    token = instance.getToken();
                }
                long timestamp = System.currentTimeMillis() + timeOffset;
                // Same expiry rule: a timestamp at or after the stored expiration triggers a
                // synchronous fetchToken.
                if (instance != null && timestamp >= instance.getExpirationTime()) {
                    String temp = fetchToken(id);
                    if (!TextUtils.isEmpty(temp)) {
                        token = temp;
                    }
                }
                Request.Builder requestBuilder = request.newBuilder()
                        .addHeader("quarinor-timestamp", String.valueOf(timestamp))
                        .addHeader("quarinor-key", String.valueOf(SignUtils.generateKey(timestamp)))
                        .addHeader("quarinor-token", token)
                        .addHeader("quarinor-userId", id)
                        .method(request.method(), request.body());
                Response response;
                try {
                    response = chain.proceed(requestBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.v(TAG, e.toString());
                    throw e;
                }
                MediaType contentType = response.body().contentType();
                String content = response.body().string();
                // Same status check as the short-timeout client; 1006 posts SESSION_ENDED.
                Map map = JsonUtils.fromJson(content, Map.class);
                if (map != null && map.containsKey("status")) {
                    double status = (double) map.get("status");
                    Log.d(TAG, "net status:" + status);
                    if (status == 1006.0) {
                        handler.sendEmptyMessage(TimeoutHandler.SESSION_ENDED);

                    }
                }

                return response.newBuilder()
                        .body(ResponseBody.create(contentType, content))
                        .build();
            }
        });
        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return retrofit;
    }

    /**
     * Builds a client without auth headers or custom timeouts that always logs bodies and records
     * any "md5" response header in ServerInfo.
     */
    public static Retrofit createMd5Retrofit(final String url, final String md5) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(interceptor);
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();

                Response response;
                response = chain.proceed(request);

                // Responses without the header leave the stored md5 as it was.
                if (response.header("md5") != null) {
                    ServerInfo.getInstance().setMd5(response.header("md5"));
                }
                return response;
            }
        });
        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return retrofit;
    }

    /**
     * Flips bits in place with one fixed mask and returns the same array, so applying it twice
     * restores the input.
     */
    public static byte[] xorBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ (byte) 0x55);
        }
        return bytes;
    }

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            // Double-checked lazy creation that locks on HealthFragment.class; this client has 3
            // second timeouts and no interceptors, so its requests carry no auth headers.
            synchronized (HealthFragment.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl("https://scale-server.example:20011/balance-app/")
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .client(new OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS).readTimeout(3, TimeUnit.SECONDS)
                                    .writeTimeout(3, TimeUnit.SECONDS).build())
                            .build();
                }
            }
        }
        return retrofit;
    }

    public static String base64Encode(String content) {
        // Encodes the platform default charset bytes; NO_WRAP keeps the output on one line.
        return Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Posts {"userId": id} to the token endpoint and returns the new token, or "" when the reply
     * is missing or its status is not "0".
     */
    public static String fetchToken(String id) {
        String token = "";

        Bundle bundle = new Bundle();
        bundle.putString("userId", id);
        String url = "https://scale-server.example:20011/balance-app/authorization/token/get";
        String data = null;
        try {
            // An IOException is only printed, leaving data null for the parse below.
            data = BalanceHttp.httpRequest(url, bundle, "POST");
        } catch (IOException e) {
            e.printStackTrace();
        }
        ServerAuthrozationEntry tokenEntry =
                JsonUtils.fromJson(data, ServerAuthrozationEntry.class);
        // Only a status of "0" updates AccountManager; any other reply leaves the stored token,
        // offset and expiration untouched.
        if (tokenEntry != null && "0".equals(tokenEntry.getStatus())) {
            token = tokenEntry.getData().getToken();
            long serverTime = tokenEntry.getData().getServerTime();
            long expirationTime = tokenEntry.getData().getExpirationTime();
            AccountManager.getInstance().setToken(token);
            // The server time is passed through CommonUtils.toServerTime and the result is stored
            // as the offset that the interceptors add to local time.
            AccountManager.getInstance()
                    .setTimeOffset(CommonUtils.toServerTime(serverTime));
            AccountManager.getInstance().setExpirationTime(expirationTime);
        }

        return token;
    }

    /**
     * Sends a synchronous request and returns the response text; it runs on the calling thread.
     */
    public static String httpRequest(String urlString, Bundle params, String method)
            throws IOException {
        InputStream in = null;
        String response;
        try {
            HttpURLConnection connection;
            if ("GET".equals(method)) {
                // For GET, the params become the query string.
                String strUrl = urlString + "?" + encodeUrl(params);
                connection = openConnection(strUrl, method, "application/json");
            } else {
                connection = openConnection(urlString, method, "application/json");
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());

                JSONObject jsonObject = new JSONObject();
                // For POST, the params become a JSON object of string values; keys with null
                // values are left out.
                if (params != null && !params.isEmpty()) {
                    for (String key : params.keySet()) {
                        String value = params.getString(key);
                        if (value != null) {
                            try {
                                jsonObject.put(key, value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
                String data = jsonObject.toString();
                // writeBytes writes the low byte of each character of the JSON text.
                out.writeBytes(data);

                out.flush();
                out.close();
            }

            // A non-200 reply is still read, from the error stream, so callers get the server's
            // message as text.
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                in = connection.getInputStream();
            } else {
                // get error message
                in = connection.getErrorStream();
            }

            // A missing stream yields "" instead of null.
            response = in == null ? "" : readStream(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return response;
    }

    /**
     * Encodes the string values of a Bundle as a URL query.
     *
     * @param parameters the values to encode
     * @return A query in the form of param1=value1&amp;param2=value2, or null if the Bundle is null or empty.
     */
    public static String encodeUrl(Bundle parameters)
            throws UnsupportedEncodingException {
        String url = null;
        if (parameters != null && !parameters.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (String key : parameters.keySet()) {
                String value = parameters.getString(key);
                if (value != null) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append("&");
                    }
                    // Keys and values are UTF-8 form-encoded in keySet order, e.g. {a: "1", b: "x
                    // y"} gives "a=1&b=x+y"; keys with null values are skipped.
                    sb.append(URLEncoder.encode(key, "UTF-8"))
                            .append("=")
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            url = sb.toString();
        }

        return url;
    }

    private static HttpURLConnection openConnection(String spec, String method, String contentType)
            throws IOException {
        URL url = new URL(spec);
        // HTTPS connections keep the platform's default certificate and host name checks
        HttpURLConnection rawConn = (HttpURLConnection) url.openConnection();
        rawConn.setRequestMethod(method);
        // Only POST enables output, which httpRequest needs before it writes the JSON body.
        if (method.equals("POST")) {
            rawConn.setDoInput(true);
            rawConn.setDoOutput(true);
        }
        rawConn.setRequestProperty("Content-Type", contentType);
        return rawConn;
    }

    private static String readStream(final InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
        // readLine strips line terminators, so a multi-line body comes back joined into one line.
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        r.close();
        return sb.toString();
    }

    public static String getShareUrl(String id, String area) {
        // The area is appended unencoded as the whole query, e.g. ("42", "lang=en") gives baseUrl
        // + "h5/share/v2/42?lang=en".
        return baseUrl + "h5/share/v2/" + id + "?" + area;
    }

    public static String getPreShareUrl(String id, String area) {
        return baseUrl + "h5/share/pre/v2/" + id + "?" + area;
    }

    public static String getProblemUrl(String question) {
        // The query is fixed to seq=0; the question is inserted as a path segment without
        // encoding.
        return baseUrl + "h5/problem/v1/" + question + "?seq=0";
    }

    public static String getBodyDetailUrl(String time, long userId, String memberId) {
        // The userId is sent as measureId, e.g. ("t1", 7, "m2") gives
        // "h5/body/detail/v1/t1?measureId=7&memberId=m2".
        return baseUrl + "h5/body/detail/v1/" + time + "?measureId=" + String.valueOf(userId)
                + "&" + "memberId=" + memberId;
    }

    public static String getHistoryDetailUrl(String time, long userId, String memberId) {
        return baseUrl + "h5/history/detail/v1/" + time + "?measureId=" + String.valueOf(userId)
                + "&" + "memberId=" + memberId;
    }

    public static String getOperationGuideUrl(String area) {
        return baseUrl + "h5/operation/guide/v1/" + area;
    }

    public static String getRegisterProtocolUrl(String area) {
        return baseUrl + "h5/user/register/protocol/v1/" + area;
    }

    public static String getHelpUrl(String question) {
        return baseUrl + "h5/help/v1/" + question + "?seq=0";
    }

    public static String getAdvertisementUrl(String advertisementId) {
        // The id goes into the query unencoded.
        return baseUrl + "health/advertisement/redirect?advertisementId=" + advertisementId;
    }
}
