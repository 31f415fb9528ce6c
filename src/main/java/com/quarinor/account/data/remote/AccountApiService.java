/*
 * Declares the user-account server's endpoints for Retrofit, each returning an RxJava Observable
 * that makes the call when it is subscribed. Most endpoints take a prebuilt JSON RequestBody and
 * answer one of three envelopes: ServiceResponse, MobileServerRespond with status 0 on success, or
 * BaseResponse and BaseListResponse with a text status. The two WeChat calls use absolute
 * addresses, so they bypass the base URL and pass their parameters as query strings.
 */
package com.quarinor.account.data.remote;

import com.quarinor.account.data.remote.entry.BaseListResponse;
import com.quarinor.account.data.remote.entry.BaseResponse;
import com.quarinor.account.data.remote.entry.Device;
import com.quarinor.account.data.remote.entry.MobileServerRespond;
import com.quarinor.account.data.remote.entry.PersonInfoResponse;
import com.quarinor.account.data.remote.entry.ServiceResponse;
import com.quarinor.account.data.remote.entry.WeightAndHeight;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The user-account server's calls; every body is JSON.
 */
public interface AccountApiService {

    @POST("account/v2/user/sport/update")
    Observable<ServiceResponse> updateSportInfo(@Body RequestBody body);

    @POST("account/v2/login/qq")
    Observable<MobileServerRespond<PersonInfoResponse>> loginQQ(@Body RequestBody body);

    @POST("account/v2/login/phone")
    Observable<MobileServerRespond<PersonInfoResponse>> loginPhone(@Body RequestBody body);

    @POST("account/v2/user/info/update")
    Observable<ServiceResponse> updateUserInfo(@Body RequestBody body);

    @POST("account/v2/user/location/update")
    Observable<ServiceResponse> updateUserLocation(@Body RequestBody body);

    @POST("account/v2/login/wechat")
    Observable<MobileServerRespond<PersonInfoResponse>> loginWechat(@Body RequestBody body);

    @POST("account/v2/logout")
    Observable<ServiceResponse> logout(@Body RequestBody body);

    @POST("account/v2/device/owner")
    Observable<MobileServerRespond<Device>> checkDeviceOwner(@Body RequestBody body);

    /**
     * Unlike the neighbouring profile call, this path has no v2 segment.
     */
    @POST("account/user/info/get")
    Observable<MobileServerRespond<PersonInfoResponse>> getUserInfoByUserId(@Body RequestBody body);

    @POST("account/v2/user/info/get")
    Observable<MobileServerRespond<PersonInfoResponse>> getUserInfo(@Body RequestBody body);

    @POST("account/v2/device/token/upload")
    Observable<ServiceResponse> uploadDeviceToken(@Body RequestBody body);

    /**
     * Declared without a type argument, so its data is not bound to a model class.
     */
    @POST("account/v2/body/update")
    Observable<BaseResponse> updateBodyData(@Body RequestBody body);

    /**
     * Also declared without a type argument, so the list items are not bound to a model class.
     */
    @POST("account/v2/body/list")
    Observable<BaseListResponse> getBodyDataList(@Body RequestBody body);

    @POST("account/v2/feedback")
    Observable<MobileServerRespond> submitFeedback(@Body RequestBody body);

    @POST("account/v2/body/weightHeight")
    Observable<BaseResponse<WeightAndHeight>> getWeightAndHeight(@Body RequestBody body);

    /**
     * Exchanges a WeChat sign-in code for an access token; the reply is read as a loose map rather
     * than a model.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<Map<String, Object>> requestWxAccessToken(@Query("appid") String appId,
            @Query("secret") String secret, @Query("code") String code,
            @Query("grant_type") String grantType);

    /**
     * Takes the access token and openid from the requestWxAccessToken reply.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Observable<Map<String, Object>> requestWxUserInfo(@Query("access_token") String accessToken,
            @Query("openid") String openId);
}
