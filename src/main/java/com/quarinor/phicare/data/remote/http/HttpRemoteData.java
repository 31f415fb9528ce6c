package com.quarinor.phicare.data.remote.http;

import android.content.Context;

import com.quarinor.phicare.data.remote.RemoteDataSource;
import com.quarinor.phicare.util.BalanceHttp;
import com.quarinor.phicare.util.JsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscription;
import rx.Observer;

/**
 * Wraps the Retrofit services used by the app. Every method builds the request, chains the Rx
 * steps and subscribes s. It returns the Subscription, so the caller can unsubscribe to drop the
 * callback.
 */
public class HttpRemoteData implements RemoteDataSource {
    private static final String TAG = "HttpRemoteData";
    AppApiService appService;
    BalanceApi balanceService;
    BalanceApi balanceAltServiceA;
    BalanceApi balanceAltServiceB;
    HermesApi hermesService;
    BalanceQueryApi balanceQueryService;

    /**
     * Each service gets its own Retrofit instance, even where base URLs match. appService and
     * balanceService use createBalanceRetrofit. The others use createLongTimeoutRetrofit, so
     * moving an interface to another field also changes how its client is built.
     */
    public HttpRemoteData(Context context) {
        appService = BalanceHttp.createBalanceRetrofit(context, "https://app-api.example:20011/balance-app/").create(AppApiService
                .class);
        hermesService = BalanceHttp.createLongTimeoutRetrofit(context, "https://app-api.example:2580/hermes/").create(HermesApi.class);
        // Same base URL as balanceService, but built with createLongTimeoutRetrofit, so paged
        // queries do not share balanceService's client setup.
        balanceQueryService = BalanceHttp.createLongTimeoutRetrofit(context, "https://app-api.example:20011/balance-app/").create
                (BalanceQueryApi.class);
        balanceService = BalanceHttp.createBalanceRetrofit(context, "https://app-api.example:20011/balance-app/").create
                (BalanceApi.class);
        // The two alternate BalanceApi instances differ only in host port (20016 and 20017).
        // postJsonR uses A and postJsonQ uses B; every other BalanceApi call goes to
        // balanceService.
        balanceAltServiceA = BalanceHttp.createLongTimeoutRetrofit(context, "https://scale-api.example:20016/balance-app/")
                .create(BalanceApi.class);
        balanceAltServiceB = BalanceHttp.createLongTimeoutRetrofit(context, "https://scale-api.example:20017/balance-app/")
                .create(BalanceApi.class);
    }

    public Subscription queryPage(String did, String eid, int pageNo, Observer s) {
        return balanceQueryService.queryPage(did, eid, pageNo).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * Builds a new createMd5Retrofit client on every call instead of using hermesService. It hits
     * the same base URL with a different client setup.
     */
    public Subscription queryHermes(String eid, Observer s) {
        return BalanceHttp.createMd5Retrofit("https://app-api.example:2580/hermes/", "0").create(HermesApi.class).queryHermes(eid).subscribeOn(rx
                .schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * grant_type is fixed to "authorization_code", so code must be the OAuth 2.0 authorization
     * code returned by the WeChat login flow.
     */
    public Subscription requestWxAccessToken(String appId, String appSecret, String code, Observer
            s) {
        return appService.requestWxAccessToken(appId, appSecret, code, "authorization_code").subscribeOn(rx.schedulers.Schedulers.io()).observeOn(
                rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    public Subscription requestWxUserInfo(String access_token, String open_id, Observer s) {
        return appService.requestWxUserInfo(access_token, open_id).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * The caller's json string is sent as-is with a UTF-8 JSON media type and is not parsed or
     * checked here. This chain has an extra rx.schedulers.Schedulers.newThread() step, as do postJsonQ, R, T, U, Q2 and
     * reportIp. Keep it when editing those, and don't add it to the others without reason.
     */
    public Subscription postJsonO(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonO(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonP(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonP(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * Unlike every other method in this class, this chain has no rx.android.schedulers.AndroidSchedulers.mainThread() step before
     * subscribing s. Copying another method's chain here would change where s is called.
     */
    public Subscription postJsonQ(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceAltServiceB.postJsonQ(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).subscribe(s);
    }

    public Subscription postJsonR(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceAltServiceA.postJsonR(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonS(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonS(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonT(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonT(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonU(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonU(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription reportIp(String ip, Observer s) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("ip", ip);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(dataMap));
        return balanceService.reportIp(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonW(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonW(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonX(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonX(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonL(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonL(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * Sent to hermesService as a single multipart part named "file". The server receives the local
     * file name as the part's filename.
     */
    public Subscription uploadFile(File file, Observer s) {
        // OkHttp reads the file when the request is written, not here, so the file must still
        // exist until the upload runs.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),
                file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        return hermesService.uploadFile(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonY(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonY(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonZ(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonZ(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonA(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonA(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonB(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonB(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonC(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonC(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonD(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonD(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonE(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonE(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonR2(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonR2(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonS2(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonS2(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonT2(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonT2(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonU2(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonU2(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonV(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonV(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonW2(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonW2(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonX2(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonX2(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonM(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonM(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonQ2(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonQ2(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription postJsonK(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonK(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    public Subscription postJsonJ(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; " +
                "charset=utf-8"), json);
        return balanceService.postJsonJ(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    public Subscription postJsonO2(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonO2(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    public Subscription postJsonP2(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postJsonP2(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    public Subscription postBalanceJson(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.postBalanceJson(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    public Subscription fetchAdvertisementList(Observer s) {
        return appService.fetchAdvertisementList().subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe
                (s);
    }
}
