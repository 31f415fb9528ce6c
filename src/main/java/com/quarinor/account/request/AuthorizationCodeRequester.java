/*
 * Builds an authorize request and sends it through the shared AccountApiClient. The request
 * carries the client id and secret, response_type "code" and scope "read". The observer stays
 * silent on success: onCompleted does nothing and a "0" reply is only logged. Failures reach the
 * callback from two places: an error reply in handleResponse or a stream error in onError. Both
 * places skip the call when the callback is null.
 */
package com.quarinor.account.request;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.CloudResponse;

import rx.Subscriber;
import rx.Subscription;

/**
 * Requests an authorization code from the account cloud. Only a failed request or an error reply
 * is told to the supplied callback, if there is one.
 */
public class AuthorizationCodeRequester {
    /**
     * The client instance is taken once, when the requester is constructed, and reused for every
     * call on that requester.
     */
    private AccountApiClient apiClient = AccountApiClient.getExistingInstance();

    public Subscription requestAuthorizationCode(String clientId,
            String clientPassword, ResultCallback resultCallback) {
        Bundle parameter = new Bundle();
        parameter.putString("client_id", clientId);
        parameter.putString("client_secret", clientPassword);
        parameter.putString("response_type", "code");
        parameter.putString("scope", "read");
        Subscriber<CloudResponse> subscriber = new AuthorizationCodeObserver(
                resultCallback);
        Context context = AccountConfig.getContext();
        return apiClient.authorize(context,
                parameter, subscriber);

    }

    class AuthorizationCodeObserver extends
            BaseSubscriber<CloudResponse> {

        public AuthorizationCodeObserver(ResultCallback callback) {
            super(callback);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // If the stream fails without any error reply, errorCode still holds BaseSubscriber's
            // initial value, and that is what onFailure receives.
            Log.e("PhiAccount", "AuthorizationCode e:" + e);
            if (callback != null) {
                callback.onFailure(errorCode);
            }
        }

        @Override
        public void onNext(CloudResponse cloudResponse) {
            handleResponse(cloudResponse);
        }

        /**
         * A null response is ignored; otherwise the error field is logged, and an error other than
         * "0" is told to the callback.
         */
        public void handleResponse(CloudResponse cloudResponse) {
            if (cloudResponse != null) {
                Log.d("PhiAccount", "AuthorizationCode status:" + cloudResponse.getError());
                if ("0".equals(cloudResponse.getError())) {

                } else if (callback != null) {
                    // Parsing happens only in the failure branch, so errorCode is updated just for
                    // error replies; e.g. error "2001" leads to onFailure(2001).
                    errorCode = Integer.parseInt(cloudResponse.getError());
                    callback.onFailure(errorCode);
                }

            }
        }

    }

}
