/*
 * Builds two Retrofit services, one for account calls and one for file uploads, and keeps them in
 * a lazily created process-wide instance. Every public call returns an RxJava Subscription that
 * does its work on the io scheduler and delivers results on the Android main thread. Requests made
 * through either Retrofit service pass through a header interceptor. That interceptor reads id,
 * token, clock offset and expiry from AccountManager, refreshes the token through fetchAuthToken
 * once the adjusted clock reaches expiry, adds signed headers, and checks the JSON status of each
 * reply. The token refresh uses its own HttpURLConnection path (sendHttpRequest, openConnection,
 * readStream) and writes the new token, offset and expiry back into AccountManager, so later
 * requests pick them up. The remaining calls run blocking AccountApi requests on the io thread and
 * parse the returned string with AccountUtils.fromJson.
 */
package com.quarinor.account.data.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.AccountApi;
import com.quarinor.common.security.SignUtils;
import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.data.remote.entry.CloudResponse;
import com.quarinor.account.data.remote.entry.CloudTokenResponse;
import com.quarinor.account.data.remote.entry.LoginResponse;
import com.quarinor.account.data.remote.entry.MobileServerRespond;
import com.quarinor.account.data.remote.entry.ServerAuthrozationEntry;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;

public class AccountApiClient {

    private final static String TAG = "AccountClient";
    /**
     * Created by the first getInstance call; getExistingInstance returns null until that has
     * happened.
     */
    private static AccountApiClient sInstance;
    /**
     * Retrofit proxy for the account base URL; each call made through it passes through that
     * client's header interceptor.
     */
    AccountApiService accountService;
    /**
     * Retrofit proxy for the file-service base URL; within this class only uploadFile uses it.
     */
    HermesApiService hermesService;

    /**
     * Synchronized so that concurrent first calls build a single instance. The context from that
     * first call is captured by both interceptors for network checks, and the context passed on
     * later calls is ignored.
     */
    public synchronized static AccountApiClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountApiClient(context);
        }
        return sInstance;
    }

    /**
     * Never creates the instance and is not synchronized; it returns null if getInstance has not
     * run yet.
     */
    public static AccountApiClient getExistingInstance() {
        return sInstance;
    }

    /**
     * Receives an empty message with what 10000 when a reply carries status 1006. While this is
     * null, the interceptor only logs the status.
     */
    private Handler mHandler;

    /**
     * Each base URL gets its own OkHttpClient and interceptor, and both capture the same context.
     */
    private AccountApiClient(final Context context) {
        accountService = createRetrofit(context, "https://api.example:20009/user-account/").create(AccountApiService.class);
        hermesService = createRetrofit(context, "https://api.example:2580/hermes/").create(HermesApiService.class);
    }

    /**
     * The interceptors read this field each time a reply arrives, so a handler set later applies
     * to the replies that follow.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Produces a Retrofit whose services return RxJava Observables of Gson-parsed objects, with
     * every request routed through the header interceptor built below.
     */
    private Retrofit createRetrofit(final Context context, String urlEndPoint) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
        httpLoggingInterceptor.setLevel(level);

        // A connect, read or write phase that exceeds 20 seconds fails with an IOException, which
        // reaches the subscriber's onError through the RxJava call adapter.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);
        // Adds the auth headers, refreshes an expired token and reports status 1006 to the handler
        Interceptor headerInterceptor = new Interceptor() {

            // Runs on the thread that executes the call, the io scheduler for the Subscription
            // methods, so a token refresh here blocks only that request.
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request originalRequest = chain.request();

                // These defaults remain when AccountManager.getInstance() returns null. Because
                // expireTime stays 0, the expiry check below then requests a token with the empty
                // id whenever the network is up.
                String id = "";
                String token = "";
                long timeOffset = 0;
                long expireTime = 0;
                AccountManager accountManager = AccountManager.getInstance();
                if (accountManager != null) {
                    id = accountManager.getId();
                    timeOffset = accountManager.getTimeOffset();
                    token = accountManager.getToken();
                    expireTime = accountManager.getExpirationTime();
                }
                // Shifts the local clock by the offset stored at the last token fetch. For
                // example, a local reading of 1,000,000 ms with an offset of 5,000 gives
                // 1,005,000. That value is compared with expiry, sent as the timestamp header and
                // used to derive the key.
                long timestamp = System.currentTimeMillis() + timeOffset;

                // Chooses between a live, signed request and a cache-only request with no auth
                // headers.
                boolean networkAvailable = AccountUtils.isNetworkAvailable(context);
                if (networkAvailable) {
                    // Both values are in milliseconds. The refresh is a blocking HTTP call, and if
                    // it returns an empty string the stored token is sent unchanged.
                    if (timestamp >= expireTime) {
                        // fetchAuthToken also stores a new offset and expiry in AccountManager,
                        // but this request keeps the timestamp already computed above, so its
                        // header and its key stay consistent.
                        String authToken = fetchAuthToken(id);
                        if (!TextUtils.isEmpty(authToken)) {
                            token = authToken;
                        }
                    }
                    // addHeader appends rather than replaces, so a header of the same name already
                    // on the original request would be sent twice. method() carries over the
                    // original verb and body.
                    Request newRequest = originalRequest.newBuilder()
                            .addHeader("quarinor-timestamp", String.valueOf(timestamp))
                            .addHeader("quarinor-key", String.valueOf(SignUtils.generateKey(timestamp)))
                            .addHeader("quarinor-token", token)
                            .addHeader("quarinor-userId", id)
                            .addHeader("quarinor-appId", AccountConfig.getAppId())
                            .method(originalRequest.method(), originalRequest.body())
                            .build();

                    // The response is passed on to the caller even when its status is 1006; the
                    // status check only notifies the handler.
                    Response response = chain.proceed(newRequest);
                    MediaType contentType = response.body().contentType();
                    // string() reads the whole body and closes it, which is why the reply is
                    // rebuilt from this string at the end.
                    String bodyString = response.body().string();
                    // With Map.class, Gson turns JSON numbers into Double, which is why the cast
                    // below reads the status as a double.
                    Map<String, Object> map = AccountUtils.fromJson(bodyString, Map.class);
                    if (map != null && map.containsKey("status")) {
                        double status = (Double) map.get("status");
                        Log.d(TAG, "net status:" + status);
                        // For example, a body of {"status":1006} yields 1006.0, which equals 1006,
                        // so the handler gets one message per such reply.
                        if (status == 1006 && mHandler != null) {
                            mHandler.sendEmptyMessage(10000);
                        }
                    }
                    // Gives the caller's converter a fresh body with the same content type and
                    // bytes, because the original body was consumed above.
                    return response.newBuilder().body(ResponseBody.create(contentType, bodyString)).build();
                } else {
                    // When offline, OkHttp is told to answer only from its cache. No token refresh
                    // is attempted and no auth headers are added.
                    Request newRequest = originalRequest.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                    Response response = chain.proceed(newRequest);
                    // Unlike the online branch, the body is left unread, so no rebuilding is
                    // needed.
                    return response.newBuilder().build();
                }
            }
        };
        // As an application interceptor, this runs once per call, before OkHttp handles redirects
        // and retries.
        builder.addInterceptor(headerInterceptor);

        OkHttpClient client = builder.build();

        // The base URL must end with a slash for Retrofit to accept it, which both constructor
        // values do.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(urlEndPoint)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * Works the same way as fetchAuthToken, but posts only userId to an older token path. On
     * success it stores the token, offset and expiry in AccountManager in the same way.
     */
    @Deprecated
    public static String fetchAuthTokenLegacy(String userId) {
        Bundle params = new Bundle();
        params.putString("userId", userId);
        String json = null;
        try {
            json = sendHttpRequest("https://api.example:20009/user-account/authorization/token/get", params, "POST");
        } catch (IOException e) {
            e.printStackTrace();
        }
        ServerAuthrozationEntry authrozationEntry = AccountUtils.fromJson(json, ServerAuthrozationEntry.class);
        Log.d(TAG, "authorization entry:" + authrozationEntry);
        if (authrozationEntry != null && "0".equals(authrozationEntry.getStatus())) {
            String token = authrozationEntry.getData().getToken();
            long serverTime = authrozationEntry.getData().getServerTime();
            long expirationTime = authrozationEntry.getData().getExpirationTime();
            AccountManager.getInstance().setToken(token);
            long timeOffset = AccountUtils.computeTimeOffset(serverTime);
            AccountManager.getInstance().setTimeOffset(timeOffset);
            AccountManager.getInstance().setExpirationTime(expirationTime);
            return token;
        }
        return "";
    }

    /**
     * Synchronous and static: it blocks while the request runs, so it must run off the main
     * thread, as it does inside the interceptor. It posts userId and appId as a JSON body. It
     * returns the new token only when the reply's status string is "0", and returns "" in every
     * other case, which the interceptor treats as keeping the old token.
     */
    public static String fetchAuthToken(String userId) {
        Bundle params = new Bundle();
        params.putString("userId", userId);
        params.putString("appId", AccountConfig.getAppId());
        // An IOException is printed and swallowed, leaving json null, so a network failure ends in
        // the "" return rather than an exception.
        String json = null;
        try {
            json = sendHttpRequest("https://api.example:20009/user-account/account/v2/auth/token/get", params, "POST");
        } catch (IOException e) {
            e.printStackTrace();
        }
        ServerAuthrozationEntry authrozationEntry = AccountUtils.fromJson(json, ServerAuthrozationEntry.class);
        Log.d(TAG, "authorization entry:" + authrozationEntry);
        // The status is compared as a string, so a reply whose status parses to anything other
        // than "0" counts as a failure.
        if (authrozationEntry != null && "0".equals(authrozationEntry.getStatus())) {
            String token = authrozationEntry.getData().getToken();
            long serverTime = authrozationEntry.getData().getServerTime();
            long expirationTime = authrozationEntry.getData().getExpirationTime();
            AccountManager.getInstance().setToken(token);
            // AccountUtils derives the offset from the server's time. The interceptor then adds it
            // to the local clock for its timestamp and expiry checks.
            long timeOffset = AccountUtils.computeTimeOffset(serverTime);
            AccountManager.getInstance().setTimeOffset(timeOffset);
            AccountManager.getInstance().setExpirationTime(expirationTime);
            return token;
        }
        return "";
    }

    /**
     * With GET, the parameters go into the query string. With any other method, they are written
     * as a flat JSON object body. The reply text is returned for any status code that provides a
     * stream, so callers must look inside it to tell success from failure.
     */
    public static String sendHttpRequest(String serverUrl, Bundle parameters, String httpMethod) throws IOException {
        String response = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            if ("GET".equals(httpMethod)) {
                String url = serverUrl + "?" + encodeUrl(parameters);
                conn = openConnection(url, httpMethod, "application/json");
            } else {
                conn = openConnection(serverUrl, httpMethod, "application/json");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                JSONObject json = new JSONObject();
                // Bundle.getString gives null for values that are not strings, so only string
                // entries reach the JSON. For example, {userId:"42", appId:"a"} becomes
                // {"userId":"42","appId":"a"}, with the key order following the Bundle.
                if (parameters != null && !parameters.isEmpty()) {
                    for (String key : parameters.keySet()) {
                        String value = parameters.getString(key);
                        if (null != value) {
                            try {
                                json.put(key, value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                dos.writeBytes(json.toString());
                dos.flush();
                dos.close();
            }
            // getResponseCode sends the request and waits for headers. Only 200 reads the input
            // stream; any other code, including other 2xx codes, reads the error stream, and when
            // that is null the result is an empty string.
            int responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }
            response = is == null ? "" : readStream(is);

        } finally {
            // The stream is closed even when reading fails, and the IOException still propagates
            // to the caller.
            if (is != null) {
                is.close();
            }
        }

        return response;
    }

    /**
     * Returns null for a null or empty bundle. Otherwise it joins each non-null string value as
     * key=value, UTF-8 URL-encoded and separated by &. For example, {name:"a b", id:"7"} gives
     * "name=a+b&id=7" in keySet order. If no value is a string, the result is "" rather than null.
     */
    public static String encodeUrl(Bundle parameters) throws UnsupportedEncodingException {
        if (parameters == null || parameters.isEmpty()) {
            return null;

        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            String value = parameters.getString(key);
            if (value != null) {
                // The flag flips only when a pair is actually written, so skipped null values
                // never leave a leading or doubled &.
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Returns an unconnected connection. The caller writes any body and then triggers the exchange
     * by reading the response code.
     */
    private static HttpURLConnection openConnection(String serverUrl, String httpMethod, final String contentType) throws
            IOException {
        URL url = new URL(serverUrl);
        HttpURLConnection conn;
        // The protocol check ignores case, so an HTTPS URL gets the HttpsURLConnection subtype
        // whatever its letter case.
        if ("https".equalsIgnoreCase(url.getProtocol())) {
            // The platform's default certificate and host name checks apply
            HttpsURLConnection httpsURLConnection = ((HttpsURLConnection) url.openConnection());
            conn = httpsURLConnection;

        } else {
            conn = ((HttpURLConnection) url.openConnection());
        }
        conn.setRequestMethod(httpMethod);
        // Output is enabled only for methods that carry a body, matching sendHttpRequest, which
        // writes a body only when the method is not GET.
        if (!httpMethod.equals("GET")) {
            conn.setDoInput(true);
            conn.setDoOutput(true);
        }

        conn.setRequestProperty("Content-Type", contentType);
        return conn;
    }

    /**
     * Joins lines without their line breaks, which leaves JSON replies intact but drops newlines
     * from plain text. The stream is decoded with the platform's default charset through a
     * 1000-character buffer.
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader reader = null;
        StringBuilder readResult = new StringBuilder();
        reader = new BufferedReader(new InputStreamReader(in), 1000);
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            readResult.append(line);
        }
        reader.close();
        return readResult.toString();
    }

    /**
     * Runs AccountApi.forgetPassword on the io thread. An IOException goes to onError and stops
     * there; otherwise the reply is parsed and emitted once, then completion follows, with both
     * delivered on the main thread. The returned Subscription can be unsubscribed to stop
     * delivery.
     */
    public Subscription forgetPassword(final Context context, final Bundle bundle, Observer subscriber) {
        return Observable.create(new Observable.OnSubscribe<CloudResponse>() {
            @Override
            public void call(Subscriber<? super CloudResponse> subscriber) {
                AccountApi accountApi = new AccountApi(context);
                String responseStr = "";
                try {
                    responseStr = accountApi.forgetPassword(bundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }

                CloudResponse cloudResponse = AccountUtils.fromJson(responseStr, CloudResponse.class);
                Log.d(TAG, " respond:" + cloudResponse.getError());
                subscriber.onNext(cloudResponse);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same flow as forgetPassword, except that the reply is parsed as a CloudTokenResponse from
     * AccountApi.changePassword.
     */
    public Subscription changePassword(final Context context, final Bundle bundle, Observer subscriber) {
        return Observable.create(new Observable.OnSubscribe<CloudTokenResponse>() {
            @Override
            public void call(Subscriber<? super CloudTokenResponse> subscriber) {
                AccountApi accountApi = new AccountApi(context);
                String responseStr = "";
                try {
                    responseStr = accountApi.changePassword(bundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }

                CloudTokenResponse cloudResponse = AccountUtils.fromJson(responseStr, CloudTokenResponse
                        .class);
                Log.d(TAG, " respond:" + cloudResponse.getError());
                subscriber.onNext(cloudResponse);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same flow as changePassword, using AccountApi.verifyOldAccount. An IOException ends the
     * stream with onError and no value.
     */
    public Subscription verifyOldAccount(final Context context, final Bundle bundle, Observer subscriber) {
        return Observable.create(new Observable.OnSubscribe<CloudTokenResponse>() {
            @Override
            public void call(Subscriber<? super CloudTokenResponse> subscriber) {
                AccountApi accountApi = new AccountApi(context);
                String responseStr = "";
                try {
                    responseStr = accountApi.verifyOldAccount(bundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }

                CloudTokenResponse cloudResponse = AccountUtils.fromJson(responseStr, CloudTokenResponse
                        .class);
                Log.d(TAG, " respond:" + cloudResponse.getError());
                subscriber.onNext(cloudResponse);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same flow as changePassword, using AccountApi.rebindAccount, with the result emitted as a
     * CloudTokenResponse.
     */
    public Subscription rebindAccount(final Context context, final Bundle bundle, Observer subscriber) {
        return Observable.create(new Observable.OnSubscribe<CloudTokenResponse>() {
            @Override
            public void call(Subscriber<? super CloudTokenResponse> subscriber) {
                AccountApi accountApi = new AccountApi(context);
                String responseStr = "";
                try {
                    responseStr = accountApi.rebindAccount(bundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }

                CloudTokenResponse cloudResponse = AccountUtils.fromJson(responseStr, CloudTokenResponse
                        .class);
                Log.d(TAG, " respond:" + cloudResponse.getError());
                subscriber.onNext(cloudResponse);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The caller supplies a ready-made body. Subscribing starts the Retrofit call, which passes
     * through the header interceptor for auth headers and the status check.
     */
    public Subscription updateSportInfo(RequestBody body, Observer subscriber) {
        return accountService.updateSportInfo(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same as updateSportInfo, but calls the account service's loginQQ endpoint with the caller's
     * body.
     */
    public Subscription loginQQ(RequestBody body, Observer subscriber) {
        return accountService.loginQQ(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends the file as a multipart part named "file" that carries the file's own name. The
     * request goes to the file-service client, which has its own header interceptor.
     */
    public Subscription uploadFile(File file, Observer subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        return hermesService.uploadFile(part)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Uploads a picture to the file service; onUploaded hears its address, or null when the
     * upload failed.
     */
    public Subscription uploadPicture(File file, final Action1<String> onUploaded) {
        // The url field carries the result from onNext to onCompleted. Only a reply with status 0
        // sets it, and an empty address is passed on as null. For example, status 0 with data ""
        // calls onUploaded(null). Because uploadFile observes on the main thread, onUploaded runs
        // there.
        return uploadFile(file, new Subscriber<MobileServerRespond<String>>() {
            private String url;

            @Override
            public void onNext(MobileServerRespond<String> reply) {
                if (reply != null && reply.getStatus() == 0) {
                    url = reply.getData();
                }
            }

            @Override
            public void onCompleted() {
                onUploaded.call(TextUtils.isEmpty(url) ? null : url);
            }

            @Override
            public void onError(Throwable e) {
                Log.w(TAG, "upload failed", e);
                onUploaded.call(null);
            }
        });
    }

    /**
     * Runs AccountApi.login on the io thread. A non-empty reply is parsed and emitted as a
     * LoginResponse before completion; an empty reply completes without any value, so observers
     * must handle onCompleted with no onNext.
     */
    public Subscription requestLoginResponse(final Bundle bundle, final Context context, Observer subscriber) {
        return Observable.create(new Observable.OnSubscribe<LoginResponse>() {
            @Override
            public void call(Subscriber<? super LoginResponse> subscriber) {
                AccountApi accountApi = new AccountApi(context);
                String responseStr = "";
                try {
                    responseStr = accountApi.login(bundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                if (!TextUtils.isEmpty(responseStr)) {
                    LoginResponse loginResponse = AccountUtils.fromJson(responseStr, LoginResponse.class);
                    Log.d(TAG, " respond:" + loginResponse.getError());
                    subscriber.onNext(loginResponse);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same flow as requestLoginResponse, using AccountApi.thirdPartyRegister. Its argument order
     * is context then bundle, the reverse of requestLoginResponse.
     */
    public Subscription thirdPartyRegister(final Context context, final Bundle bundle, Observer subscriber) {
        return Observable.create(new Observable.OnSubscribe<LoginResponse>() {
            @Override
            public void call(Subscriber<? super LoginResponse> subscriber) {
                AccountApi accountApi = new AccountApi(context);
                String responseStr = "";
                try {
                    responseStr = accountApi.thirdPartyRegister(bundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                if (!TextUtils.isEmpty(responseStr)) {
                    LoginResponse loginResponse = AccountUtils.fromJson(responseStr, LoginResponse.class);
                    Log.d(TAG, " respond:" + loginResponse.getError());
                    subscriber.onNext(loginResponse);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same flow as forgetPassword, using AccountApi.thirdPartyPhoneBind. An IOException ends the
     * stream with onError and no value.
     */
    public Subscription thirdPartyPhoneBind(final Bundle bundle, final Context context, Observer subscriber) {
        return Observable.create(new Observable.OnSubscribe<CloudResponse>() {
            @Override
            public void call(Subscriber<? super CloudResponse> subscriber) {
                AccountApi accountApi = new AccountApi(context);
                String responseStr = "";
                try {
                    responseStr = accountApi.thirdPartyPhoneBind(bundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }

                CloudResponse cloudResponse = AccountUtils.fromJson(responseStr, CloudResponse.class);
                Log.d(TAG, " respond:" + cloudResponse.getError());
                subscriber.onNext(cloudResponse);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same flow as forgetPassword, using AccountApi.getVerificationCode, with the reply parsed
     * into a CloudResponse.
     */
    public Subscription getVerificationCode(final Bundle bundle, final Context context, Observer subscriber) {
        return Observable.create(new Observable.OnSubscribe<CloudResponse>() {
            @Override
            public void call(Subscriber<? super CloudResponse> subscriber) {
                AccountApi accountApi = new AccountApi(context);
                String responseStr = "";
                try {
                    responseStr = accountApi.getVerificationCode(bundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                    return;
                }

                CloudResponse cloudResponse = AccountUtils.fromJson(responseStr, CloudResponse.class);
                Log.d(TAG, " respond:" + cloudResponse.getError());
                subscriber.onNext(cloudResponse);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Like requestLoginResponse, an empty reply completes without a value; a non-empty one is
     * parsed into a CloudResponse from AccountApi.authorize.
     */
    public Subscription authorize(final Context context, final Bundle bundle, Observer subscriber) {
        return Observable.create(new Observable.OnSubscribe<CloudResponse>() {
            @Override
            public void call(Subscriber<? super CloudResponse> subscriber) {
                AccountApi accountApi = new AccountApi(context);
                String responseStr = "";
                try {
                    responseStr = accountApi.authorize(bundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                if (!TextUtils.isEmpty(responseStr)) {
                    CloudResponse cloudResponse = AccountUtils.fromJson(responseStr, CloudResponse.class);
                    Log.d(TAG, " respond:" + cloudResponse.getError());
                    subscriber.onNext(cloudResponse);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same flow as authorize, using AccountApi.checkPhoneNumber, with the bundle passed before the
     * context.
     */
    public Subscription checkPhoneNumber(final Bundle bundle, final Context context, Observer subscriber) {
        return Observable.create(new Observable.OnSubscribe<CloudResponse>() {
            @Override
            public void call(Subscriber<? super CloudResponse> subscriber) {
                AccountApi accountApi = new AccountApi(context);
                String responseStr = "";
                try {
                    responseStr = accountApi.checkPhoneNumber(bundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                if (!TextUtils.isEmpty(responseStr)) {
                    CloudResponse cloudResponse = AccountUtils.fromJson(responseStr, CloudResponse.class);
                    Log.d(TAG, " respond:" + cloudResponse.getError());
                    subscriber.onNext(cloudResponse);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same flow as authorize, using AccountApi.createAccount; an empty reply produces completion
     * only.
     */
    public Subscription createAccount(final Bundle bundle, final Context context, Observer subscriber) {
        return Observable.create(new Observable.OnSubscribe<CloudResponse>() {
            @Override
            public void call(Subscriber<? super CloudResponse> subscriber) {
                AccountApi accountApi = new AccountApi(context);
                String responseStr = "";
                try {
                    responseStr = accountApi.createAccount(bundle);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                if (!TextUtils.isEmpty(responseStr)) {
                    CloudResponse cloudResponse = AccountUtils.fromJson(responseStr, CloudResponse.class);
                    Log.d(TAG, " respond:" + cloudResponse.getError());
                    subscriber.onNext(cloudResponse);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Wraps the caller's string unchanged as a UTF-8 application/json body, without validating it.
     * The account service call then passes through the header interceptor. The JSON-string methods
     * below all follow this same pattern.
     */
    public Subscription loginPhone(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.loginPhone(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same pattern as loginPhone, sending the caller's JSON to updateUserInfo.
     */
    public Subscription updateUserInfo(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.updateUserInfo(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same pattern as loginPhone, sending the caller's JSON to updateUserLocation.
     */
    public Subscription updateUserLocation(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.updateUserLocation(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same pattern as loginPhone, sending the caller's JSON to loginWechat.
     */
    public Subscription loginWechat(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.loginWechat(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same pattern as loginPhone. The header interceptor still adds the current token to this
     * request.
     */
    public Subscription logout(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.logout(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same pattern as loginPhone, sending the caller's JSON to checkDeviceOwner.
     */
    public Subscription checkDeviceOwner(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.checkDeviceOwner(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same pattern as loginPhone; any user id must already be inside the caller's JSON.
     */
    public Subscription getUserInfoByUserId(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.getUserInfoByUserId(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same pattern as loginPhone, sending the caller's JSON to getUserInfo.
     */
    public Subscription getUserInfo(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.getUserInfo(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same pattern as loginPhone, sending the caller's JSON to uploadDeviceToken.
     */
    public Subscription uploadDeviceToken(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.uploadDeviceToken(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same pattern as loginPhone, sending the caller's JSON to updateBodyData.
     */
    public Subscription updateBodyData(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.updateBodyData(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same pattern as loginPhone, sending the caller's JSON to getBodyDataList.
     */
    public Subscription getBodyDataList(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.getBodyDataList(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same pattern as loginPhone, sending the caller's JSON to submitFeedback.
     */
    public Subscription submitFeedback(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.submitFeedback(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same pattern as loginPhone, sending the caller's JSON to getWeightAndHeight.
     */
    public Subscription getWeightAndHeight(String json, Observer subscriber) {
        final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return accountService.getWeightAndHeight(body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Passes the caller's app id, secret and code together with the fixed grant type
     * "authorization_code". The service interface decides how these are sent, and the call still
     * passes through the account client's header interceptor.
     */
    public Subscription requestWxAccessToken(String appId, String secret, String code, Observer subscriber) {
        return accountService.requestWxAccessToken(appId, secret, code, "authorization_code")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Forwards the access token and open id as given to the service method. Like every call here,
     * the result is delivered on the main thread.
     */
    public Subscription requestWxUserInfo(String accessToken, String openId, Observer subscriber) {
        return accountService.requestWxUserInfo(accessToken, openId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
