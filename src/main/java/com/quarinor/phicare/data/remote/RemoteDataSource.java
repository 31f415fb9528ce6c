package com.quarinor.phicare.data.remote;

import java.io.File;

import rx.Observer;
import rx.Subscription;

/**
 * The network calls of the app, as HttpRemoteData makes them. Each sends its request, delivers
 * the reply to the observer and returns the subscription, so the caller can drop the reply.
 */
public interface RemoteDataSource {

    Subscription queryPage(String did, String eid, int pageNo, Observer s);

    Subscription queryHermes(String eid, Observer s);

    Subscription requestWxAccessToken(String appId, String appSecret, String code, Observer s);

    Subscription requestWxUserInfo(String access_token, String open_id, Observer s);

    Subscription postJsonO(String json, Observer s);

    Subscription postJsonP(String json, Observer s);

    Subscription postJsonQ(String json, Observer s);

    Subscription postJsonR(String json, Observer s);

    Subscription postJsonS(String json, Observer s);

    Subscription postJsonT(String json, Observer s);

    Subscription postJsonU(String json, Observer s);

    Subscription reportIp(String ip, Observer s);

    Subscription postJsonW(String json, Observer s);

    Subscription postJsonX(String json, Observer s);

    Subscription postJsonL(String json, Observer s);

    Subscription uploadFile(File file, Observer s);

    Subscription postJsonY(String json, Observer s);

    Subscription postJsonZ(String json, Observer s);

    Subscription postJsonA(String json, Observer s);

    Subscription postJsonB(String json, Observer s);

    Subscription postJsonC(String json, Observer s);

    Subscription postJsonD(String json, Observer s);

    Subscription postJsonE(String json, Observer s);

    Subscription postJsonR2(String json, Observer s);

    Subscription postJsonS2(String json, Observer s);

    Subscription postJsonT2(String json, Observer s);

    Subscription postJsonU2(String json, Observer s);

    Subscription postJsonV(String json, Observer s);

    Subscription postJsonW2(String json, Observer s);

    Subscription postJsonX2(String json, Observer s);

    Subscription postJsonM(String json, Observer s);

    Subscription postJsonQ2(String json, Observer s);

    Subscription postJsonK(String json, Observer s);

    Subscription postJsonJ(String json, Observer s);

    Subscription postJsonO2(String json, Observer s);

    Subscription postJsonP2(String json, Observer s);

    Subscription postBalanceJson(String json, Observer s);

    Subscription fetchAdvertisementList(Observer s);
}
