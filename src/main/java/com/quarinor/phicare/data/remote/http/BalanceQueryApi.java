package com.quarinor.phicare.data.remote.http;

import com.quarinor.phicare.data.remote.http.entry.BaseDataListResponse;
import com.quarinor.phicare.data.remote.http.entry.WeighInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Paged queries of the scale service (a client with long timeouts).
 */
public interface BalanceQueryApi {

    /** A page (20 a page, pageNo from 1, newest first) of the weigh-ins of a member of a user. */
    @GET("health/measure/page")
    Observable<BaseDataListResponse<WeighInfo>> queryPage(@Query("memberId") String memberId,
            @Query("userId") String userId, @Query("pageNo") int pageNo);
}
