package com.quarinor.account.data.remote;

import com.quarinor.account.data.remote.entry.MobileServerRespond;

import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import rx.Observable;

/**
 * The hermes file service: an upload answers the address of the stored file.
 */
public interface HermesApiService {

    @Multipart
    @POST("file/upload")
    Observable<MobileServerRespond<String>> uploadFile(@Part MultipartBody.Part file);
}
