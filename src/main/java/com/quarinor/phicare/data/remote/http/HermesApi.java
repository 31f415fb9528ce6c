package com.quarinor.phicare.data.remote.http;

import com.quarinor.phicare.data.remote.http.entry.BaseDataResponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import rx.Observable;

/**
 * The hermes file service: an upload answers the address of the stored file, a query gives a
 * stored file back.
 */
public interface HermesApi {

    @Multipart
    @POST("file/upload")
    Observable<BaseDataResponse<String>> uploadFile(@Part MultipartBody.Part file);

    /** The file stored under fileId (the last part of its address). */
    @GET("file/{fileId}")
    Observable<ResponseBody> queryHermes(@Path("fileId") String fileId);
}
