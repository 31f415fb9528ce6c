/*
 * Declares one method per service call. Most calls take the request body as a JSON string, and the
 * rest take plain values, a file or nothing. The Observer is a raw type, so the compiler does not
 * check the reply type, and each observer must accept whatever its call delivers.
 */
package com.quarinor.phicare.data.remote;

import java.io.File;

import rx.Observer;
import rx.Subscription;

/**
 * The network calls of the app, as HttpRemoteData makes them. Each sends its request, delivers
 * the reply to the observer and returns the subscription, so the caller can drop the reply.
 */
public interface RemoteDataSource {

    /**
     * Takes the member, the user and a page number as separate values instead of JSON.
     */
    Subscription queryPage(String memberId, String userId, int pageNo, Observer s);

    Subscription queryHermes(String fileId, Observer s);

    Subscription requestWxAccessToken(String appId, String appSecret, String code, Observer s);

    Subscription requestWxUserInfo(String access_token, String open_id, Observer s);

    /**
     * The json argument is the whole request body as text; the matching BalanceApi call takes a
     * RequestBody.
     */
    Subscription getBindState(String json, Observer s);

    Subscription getHeatState(String json, Observer s);

    Subscription getWeightHistory(String json, Observer s);

    Subscription activateKCode(String json, Observer s);

    Subscription setAutoHeat(String json, Observer s);

    Subscription lockBalance(String json, Observer s);

    Subscription unlockBalance(String json, Observer s);

    /**
     * Takes the ip alone; the JSON body is built behind this interface.
     */
    Subscription reportIp(String ip, Observer s);

    Subscription unbindBalance(String json, Observer s);

    Subscription uploadBalanceLocation(String json, Observer s);

    Subscription startHeating(String json, Observer s);

    /**
     * Takes the file to send instead of a JSON body.
     */
    Subscription uploadFile(File file, Observer s);

    Subscription initMember(String json, Observer s);

    Subscription getMemberList(String json, Observer s);

    Subscription addMember(String json, Observer s);

    Subscription deleteMember(String json, Observer s);

    Subscription modifyMember(String json, Observer s);

    Subscription getTarget(String json, Observer s);

    Subscription modifyTarget(String json, Observer s);

    Subscription getWeightCard(String json, Observer s);

    /**
     * DataTrendsPresenter passes {memberId, monthCount}, built with JsonUtils.toJson.
     */
    Subscription getDataTrends(String json, Observer s);

    Subscription submitAdvice(String json, Observer s);

    Subscription getClaimList(String json, Observer s);

    Subscription claimWeighIn(String json, Observer s);

    Subscription confirmBindBalance(String json, Observer s);

    Subscription ignoreWeighIn(String json, Observer s);

    Subscription checkClaimable(String json, Observer s);

    Subscription getMeasureDetail(String json, Observer s);

    Subscription getLatestMeasure(String json, Observer s);

    Subscription getShareData(String json, Observer s);

    Subscription getMaxMeasureId(String json, Observer s);

    Subscription getNewData(String json, Observer s);

    Subscription bindBalance(String json, Observer s);

    /**
     * Takes only the observer; the call has no request data.
     */
    Subscription fetchAdvertisementList(Observer s);
}
