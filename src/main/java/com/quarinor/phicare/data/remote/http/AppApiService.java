/*
 * Declares the Retrofit endpoints used through HttpRemoteData's appService. The two WeChat GET
 * calls use absolute URLs, which override the Retrofit base URL. The advertisement POST has a
 * relative path, which is resolved against that base URL. Each method returns an RxJava 1
 * Observable that HttpRemoteData subscribes to in order to send the request.
 */
package com.quarinor.phicare.data.remote.http;

import com.quarinor.phicare.data.remote.http.entry.AdvertisementListResponse;
import com.quarinor.phicare.data.remote.http.entry.WXResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface AppApiService {
    //WeChat get user token
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<WXResponse> requestWxAccessToken(@Query("appid") String appid,
                               @Query("secret") String secret,
                               @Query("code") String code,
                               @Query("grant_type") String grant_type);

    //WeChat get user Info
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Observable<WXResponse> requestWxUserInfo(@Query("access_token") String access_token,
                               @Query("openid") String openid);

    //Advertisement List
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("health/advertisement/list")
    Observable<AdvertisementListResponse> fetchAdvertisementList();

}
