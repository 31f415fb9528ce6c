package com.quarinor.phicare.data.remote.http;

import com.quarinor.account.data.remote.entry.ServiceResponse;
import com.quarinor.phicare.data.remote.http.entry.BalanceLockResponse;
import com.quarinor.phicare.data.remote.http.entry.BalanceServerResponse;
import com.quarinor.phicare.data.remote.http.entry.BalanceSettingInfo;
import com.quarinor.phicare.data.remote.http.entry.BalanceUnlockResponse;
import com.quarinor.phicare.data.remote.http.entry.BaseDataListResponse;
import com.quarinor.phicare.data.remote.http.entry.BaseDataResponse;
import com.quarinor.phicare.data.remote.http.entry.BindBalanceResponse;
import com.quarinor.phicare.data.remote.http.entry.DataTrendsResponse;
import com.quarinor.phicare.data.remote.http.entry.ExistsClaimWeightInfo;
import com.quarinor.phicare.data.remote.http.entry.KCodeActivationResponse;
import com.quarinor.phicare.data.remote.http.entry.MaxMeasureIdResponse;
import com.quarinor.phicare.data.remote.http.entry.MemberInfoResponse;
import com.quarinor.phicare.data.remote.http.entry.NewDataResponse;
import com.quarinor.phicare.data.remote.http.entry.ShareData;
import com.quarinor.phicare.data.remote.http.entry.UserTargetInfo;
import com.quarinor.phicare.data.remote.http.entry.WeighInfo;
import com.quarinor.phicare.data.remote.http.entry.WeightDetailsInfo;
import com.quarinor.phicare.data.remote.http.entry.WeightHistoryInfo;
import com.quarinor.phicare.data.remote.http.entry.cloudaccount.BalanceWeighInfo;
import com.quarinor.phicare.data.remote.http.entry.cloudaccount.WeighCardInfo;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The scale service (balance-app): JSON posts. "balance/..." is the scale (binding, lock,
 * heating), "health/..." the members and their weigh-ins, "activity/..." the K-code promotion.
 */
public interface BalanceApi {

    /** {userId} → the bound scale's MAC and auto-heat switch. */
    @POST("balance/bind/state")
    Observable<BaseDataResponse<BalanceSettingInfo>> getBindState(@Body RequestBody body);

    /** {userId, mac} → whether the scale heats now and its auto-heat switch. */
    @POST("balance/heat/state")
    Observable<BaseDataResponse<BalanceSettingInfo>> getHeatState(@Body RequestBody body);

    /** {memberId} → the member's weigh-ins, newest first. */
    @POST("health/weight/history")
    Observable<BaseDataListResponse<WeightHistoryInfo>> getWeightHistory(@Body RequestBody body);

    /** KCodeActivation → the activation's result. */
    @POST("activity/kcode/activate")
    Observable<KCodeActivationResponse> activateKCode(@Body RequestBody body);

    /** {userId, mac, autoHeat "1"/"0"} sets the auto-heat switch. */
    @POST("balance/heat/auto")
    Observable<ServiceResponse> setAutoHeat(@Body RequestBody body);

    /** {memberId} locks the scale onto the member: "0" + lock "true", "6", "11", "12". */
    @POST("balance/lock")
    Observable<BaseDataResponse<BalanceLockResponse>> lockBalance(@Body RequestBody body);

    /** {memberId} releases the lock: "0", "10" not locked. */
    @POST("balance/unlock")
    Observable<BalanceUnlockResponse> unlockBalance(@Body RequestBody body);

    /** {ip} (of ihome) → the servers the scale may report to. */
    @POST("balance/server/list")
    Observable<BalanceServerResponse> reportIp(@Body RequestBody body);

    /** {userId, mac} unbinds the scale. */
    @POST("balance/unbind")
    Observable<BindBalanceResponse> unbindBalance(@Body RequestBody body);

    /** {mac, country, province, city, county, locationCode} where the scale stands. */
    @POST("balance/location/upload")
    Observable<ServiceResponse> uploadBalanceLocation(@Body RequestBody body);

    /** {userId, mac} starts heating now. */
    @POST("balance/heat/start")
    Observable<ServiceResponse> startHeating(@Body RequestBody body);

    /** {userId} makes the user known to the service, with the member "myself". */
    @POST("health/member/init")
    Observable<ServiceResponse> initMember(@Body RequestBody body);

    /** {userId} → the family members, "myself" first. */
    @POST("health/member/list")
    Observable<BaseDataListResponse<MemberInfoResponse>> getMemberList(@Body RequestBody body);

    /** AddMemberRequest → the new member's id. */
    @POST("health/member/add")
    Observable<BaseDataResponse<String>> addMember(@Body RequestBody body);

    /** {memberId} deletes the member. */
    @POST("health/member/delete")
    Observable<BaseDataResponse<String>> deleteMember(@Body RequestBody body);

    /** ModifyMemberRequest changes the member. */
    @POST("health/member/modify")
    Observable<BaseDataResponse<String>> modifyMember(@Body RequestBody body);

    /** {memberId} → the member's targets and their standards. */
    @POST("health/target/get")
    Observable<BaseDataResponse<UserTargetInfo>> getTarget(@Body RequestBody body);

    /** {memberId, targetBfr, targetWeight} saves the member's targets. */
    @POST("health/target/modify")
    Observable<ServiceResponse> modifyTarget(@Body RequestBody body);

    /** {memberId} → the weight chart card: {data: [weigh-in records]}. */
    @POST("health/homepage/weight/list")
    Observable<WeighCardInfo> getWeightCard(@Body RequestBody body);

    /** {memberId, monthCount} → one trend point a day. */
    @POST("health/trends/list")
    Observable<DataTrendsResponse> getDataTrends(@Body RequestBody body);

    /** {userId, content, images: [addresses]} keeps the user's advice. */
    @POST("health/advice/submit")
    Observable<ServiceResponse> submitAdvice(@Body RequestBody body);

    /** {memberId} → the user's unclaimed weigh-ins: {data: [BalanceDataEntry]}. */
    @POST("health/homepage/claim/list")
    Observable<WeighCardInfo> getClaimList(@Body RequestBody body);

    /** {memberId, rawDataId} claims a weigh-in: "0", "20" claimed already, "28" not the user's. */
    @POST("health/data/claim")
    Observable<BindBalanceResponse> claimWeighIn(@Body RequestBody body);

    /** {userId, mac} confirms a binding once the scale has its server address. */
    @POST("balance/bind/confirm")
    Observable<BindBalanceResponse> confirmBindBalance(@Body RequestBody body);

    /** {rawDataId, userId} ignores an unclaimed weigh-in. */
    @POST("health/data/ignore")
    Observable<BindBalanceResponse> ignoreWeighIn(@Body RequestBody body);

    /** {rawDataId} → whether the weigh-in can still be claimed. */
    @POST("health/data/claimable")
    Observable<ExistsClaimWeightInfo> checkClaimable(@Body RequestBody body);

    /** {memberId, measureId} → the body analysis of a measurement. */
    @POST("health/measure/detail")
    Observable<BaseDataResponse<WeightDetailsInfo>> getMeasureDetail(@Body RequestBody body);

    /** {memberId} → the member's latest weigh-in. */
    @POST("health/measure/latest")
    Observable<BaseDataResponse<WeighInfo>> getLatestMeasure(@Body RequestBody body);

    /** {memberId, measureId} → title and text to share a measurement with. */
    @POST("health/share/data")
    Observable<ShareData> getShareData(@Body RequestBody body);

    /** {memberId} → the member's latest measure id. */
    @POST("health/measure/max-id")
    Observable<MaxMeasureIdResponse> getMaxMeasureId(@Body RequestBody body);

    /** MaxMeasureId → a weigh-in of the member newer than measureId, if any. */
    @POST("balance/data/new")
    Observable<NewDataResponse<BalanceWeighInfo>> getNewData(@Body RequestBody body);

    /** BalanceBind binds a scale: "0", "8" bound already, "4" another user's, "5" full. */
    @POST("balance/bind")
    Observable<BindBalanceResponse> bindBalance(@Body RequestBody body);
}
