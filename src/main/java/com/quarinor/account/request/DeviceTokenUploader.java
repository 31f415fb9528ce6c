/*
 * Uploads the push device token for an account. It sends the user id, the token, app type
 * "android" and the configured appId as JSON through uploadDeviceToken. The observer stores the
 * callback through BaseSubscriber, but none of its overrides calls it. A status "0" reply is only
 * logged, and completion and errors are ignored, so the caller gets no result.
 */
package com.quarinor.account.request;

import android.util.Log;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.DeviceTokenRequest;
import com.quarinor.account.data.remote.entry.ServiceResponse;

import rx.Subscriber;
import rx.Subscription;

public class DeviceTokenUploader {
    /**
     * accountId is sent as given rather than read from AccountManager.
     */
    public Subscription uploadDeviceToken(String accountId, String token, ResultCallback resultCallback) {
        DeviceTokenRequest body = new DeviceTokenRequest();
        body.setUserId(accountId);
        body.setDeviceToken(token);
        body.setAppType("android");
        body.setAppId(AccountConfig.getAppId());
        String json = AccountUtils.toJson(body);
        Subscriber<ServiceResponse> subscriber = new DeviceTokenObserver(resultCallback);
        AccountApiClient apiClient = AccountApiClient.getExistingInstance();
        return apiClient.uploadDeviceToken(json, subscriber);
    }

    /**
     * Observe device token server response.
     */
    class DeviceTokenObserver extends BaseSubscriber<ServiceResponse> {

        public DeviceTokenObserver(ResultCallback callback) {
            super(callback);
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(ServiceResponse serviceResponse) {
            handleResponse(serviceResponse);
        }

        public void handleResponse(ServiceResponse response) {
            // The status is compared as a string. Anything other than "0" produces no log and no
            // other effect, and a null reply throws NullPointerException.
            if ("0".equals(response.getStatus())) {
                Log.d("account", "app deviceToken write");
            }
        }
    }
}
