/*
 * Implements RemoteDataSource by turning each call into a Retrofit request on a service proxy,
 * running it on the RxJava IO scheduler and delivering the result to the caller's Observer. Most
 * methods take a JSON string, wrap it unchanged as a UTF-8 JSON request body and send it through
 * balanceService. queryPage, the WeChat calls, fetchAdvertisementList and uploadFile use query
 * parameters, no body or a multipart part on other proxies. The proxies are built once in the
 * constructor and reused, except in queryHermes, which builds its own on each call. Every method
 * subscribes at once and returns the Subscription, so the caller must keep it in order to
 * unsubscribe.
 */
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

public class HttpRemoteData implements RemoteDataSource {
    private static final String TAG = "HttpRemoteData";
    /**
     * Service proxies used by the request methods. Each is assigned only in the constructor, so
     * the request methods only build a body, pick a proxy and subscribe.
     */
    AppApiService appService;
    BalanceApi balanceService;
    BalanceApi kcodeService;
    BalanceApi weightHistoryService;
    /**
     * Used only by uploadFile; queryHermes does not go through this proxy.
     */
    HermesApi hermesService;
    /**
     * Has the same base URL as balanceService but is built with createLongTimeoutRetrofit instead
     * of createBalanceRetrofit. Only queryPage uses it.
     */
    BalanceQueryApi balanceQueryService;

    /**
     * Builds all six proxies eagerly with six BalanceHttp calls, so a new instance does that work
     * up front. The Context is only passed on to BalanceHttp and is not kept in a field here.
     */
    public HttpRemoteData(Context context) {
        appService = BalanceHttp.createBalanceRetrofit(context, "https://app-api.example:20011/balance-app/").create(AppApiService
                .class);
        hermesService = BalanceHttp.createLongTimeoutRetrofit(context, "https://app-api.example:2580/hermes/").create(HermesApi.class);
        balanceQueryService = BalanceHttp.createLongTimeoutRetrofit(context, "https://app-api.example:20011/balance-app/").create
                (BalanceQueryApi.class);
        balanceService = BalanceHttp.createBalanceRetrofit(context, "https://app-api.example:20011/balance-app/").create
                (BalanceApi.class);
        // The two alternate BalanceApi instances differ only in host port (20016 and 20017).
        // activateKCode uses kcodeService and getWeightHistory weightHistoryService; every other
        // BalanceApi call goes to balanceService.
        kcodeService = BalanceHttp.createLongTimeoutRetrofit(context, "https://scale-api.example:20016/balance-app/")
                .create(BalanceApi.class);
        weightHistoryService = BalanceHttp.createLongTimeoutRetrofit(context, "https://scale-api.example:20017/balance-app/")
                .create(BalanceApi.class);
    }

    /**
     * Passes memberId, userId and pageNo straight to BalanceQueryApi.queryPage with no JSON body.
     * The request runs on the IO scheduler and s is called on the main thread.
     */
    public Subscription queryPage(String memberId, String userId, int pageNo, Observer s) {
        return balanceQueryService.queryPage(memberId, userId, pageNo).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * Creates a new Retrofit with createMd5Retrofit and a new HermesApi proxy on every call
     * instead of using hermesService. Changes to how hermesService is built therefore do not
     * affect this request, and each call pays that setup cost again.
     */
    public Subscription queryHermes(String fileId, Observer s) {
        return BalanceHttp.createMd5Retrofit("https://app-api.example:2580/hermes/", "0").create(HermesApi.class).queryHermes(fileId).subscribeOn(rx
                .schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * grant_type is fixed to authorization_code. appId, appSecret and code go into the URL query
     * string exactly as given.
     */
    public Subscription requestWxAccessToken(String appId, String appSecret, String code, Observer
            s) {
        return appService.requestWxAccessToken(appId, appSecret, code, "authorization_code").subscribeOn(rx.schedulers.Schedulers.io()).observeOn(
                rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * Both values go into the query string unchanged, and s receives the WXResponse on the main
     * thread.
     */
    public Subscription requestWxUserInfo(String access_token, String open_id, Observer s) {
        return appService.requestWxUserInfo(access_token, open_id).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * The caller's json string is sent as-is with a UTF-8 JSON media type and is not parsed or
     * checked here. This chain has an extra rx.schedulers.Schedulers.newThread() step, as do
     * getWeightHistory, activateKCode, lockBalance, unlockBalance, getMeasureDetail and reportIp.
     * Keep it when editing those, and don't add it to the others without reason.
     */
    public Subscription getBindState(String json, Observer s) {
        // Because the media type names a charset, RequestBody.create encodes json as UTF-8 bytes,
        // so non-ASCII text in the JSON reaches the server as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // Order matters here. subscribeOn puts the request on the IO scheduler, the first
        // observeOn moves results to a new thread, and the last observeOn hands them to s on the
        // main thread.
        return balanceService.getBindState(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * Handles the body the same way as getBindState but has no newThread hop, so results go
     * straight from the IO thread to the main thread.
     */
    public Subscription getHeatState(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.getHeatState(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * Unlike every other method in this class, this chain has no rx.android.schedulers.AndroidSchedulers.mainThread() step before
     * subscribing s. Copying another method's chain here would change where s is called.
     */
    public Subscription getWeightHistory(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // s runs on the Schedulers.newThread() thread, so the caller's Observer must move any view
        // updates to the main thread itself.
        return weightHistoryService.getWeightHistory(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).subscribe(s);
    }

    /**
     * Uses kcodeService rather than balanceService, with the same three-scheduler chain as
     * getBindState.
     */
    public Subscription activateKCode(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return kcodeService.activateKCode(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * Plain pass-through: json is sent unchanged through balanceService and s is called on the
     * main thread.
     */
    public Subscription setAutoHeat(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.setAutoHeat(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * lockBalance and unlockBalance differ only in the BalanceApi method they call; both keep the
     * newThread hop.
     */
    public Subscription lockBalance(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.lockBalance(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription unlockBalance(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.unlockBalance(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * Unlike the other JSON methods, this one builds the body itself. It makes a one-entry map
     * keyed ip and turns it into text with JsonUtils.toJson, so callers pass only the address
     * string.
     */
    public Subscription reportIp(String ip, Observer s) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("ip", ip);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(dataMap));
        return balanceService.reportIp(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * Sends json unchanged through balanceService with no newThread hop; s is called on the main
     * thread.
     */
    public Subscription unbindBalance(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.unbindBalance(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * Nothing in the location json is checked or changed here; it is sent as the request body
     * unchanged.
     */
    public Subscription uploadBalanceLocation(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.uploadBalanceLocation(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * startHeating, setAutoHeat and getHeatState keep no shared state here, so calling them in any
     * order simply sends independent requests.
     */
    public Subscription startHeating(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.startHeating(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * The form part is named file and carries file.getName() as its filename, so a file at
     * /tmp/a.jpg is sent with filename a.jpg. A RequestBody made from a File reads the contents
     * when the body is written on the IO thread, not here, so the file must still exist until
     * then.
     */
    public Subscription uploadFile(File file, Observer s) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),
                file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // Goes through hermesService rather than the balance-app proxies.
        return hermesService.uploadFile(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * initMember, getMemberList, addMember, deleteMember and modifyMember all have the same shape:
     * the caller's json is sent unchanged through balanceService and none of its fields are
     * checked here.
     */
    public Subscription initMember(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.initMember(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription getMemberList(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.getMemberList(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription addMember(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.addMember(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription deleteMember(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.deleteMember(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription modifyMember(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.modifyMember(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * getTarget and modifyTarget share no cached target; every call sends a new request, even for
     * json identical to an earlier call.
     */
    public Subscription getTarget(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.getTarget(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription modifyTarget(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.modifyTarget(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * getWeightCard and getDataTrends pass json through unchanged; s gets the response on the main
     * thread with no newThread hop.
     */
    public Subscription getWeightCard(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.getWeightCard(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription getDataTrends(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.getDataTrends(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * Sends the caller's json as the body; nothing in this class limits its size or content.
     */
    public Subscription submitAdvice(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.submitAdvice(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * getClaimList, claimWeighIn, confirmBindBalance, ignoreWeighIn and checkClaimable share no
     * state here. Any order between them, such as checking before claiming, is left to the caller.
     */
    public Subscription getClaimList(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.getClaimList(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription claimWeighIn(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.claimWeighIn(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription confirmBindBalance(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.confirmBindBalance(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription ignoreWeighIn(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.ignoreWeighIn(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription checkClaimable(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.checkClaimable(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    /**
     * One of the methods with the newThread hop: results go from the IO thread to a new thread,
     * then to the main thread before reaching s.
     */
    public Subscription getMeasureDetail(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.getMeasureDetail(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);

    }

    public Subscription getLatestMeasure(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.getLatestMeasure(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * The split literal joins into the same media type string used elsewhere, so this body is also
     * encoded as UTF-8.
     */
    public Subscription getShareData(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; " +
                "charset=utf-8"), json);
        return balanceService.getShareData(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * Nothing from a result is cached here; each call sends a new request.
     */
    public Subscription getMaxMeasureId(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.getMaxMeasureId(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * Like getMaxMeasureId, this only forwards json. Any id or cursor it needs must already be
     * inside that string.
     */
    public Subscription getNewData(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.getNewData(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * bindBalance and confirmBindBalance are separate requests, and nothing in this class links
     * one call to the other.
     */
    public Subscription bindBalance(String json, Observer s) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return balanceService.bindBalance(body).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(s);
    }

    /**
     * Sends no body. The JSON headers and the relative path come from AppApiService, so the
     * request goes to appService's base URL.
     */
    public Subscription fetchAdvertisementList(Observer s) {
        return appService.fetchAdvertisementList().subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe
                (s);
    }
}
