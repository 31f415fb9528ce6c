/*
 * Sends the stored authorization code together with a phone number to the account cloud through
 * checkPhoneNumber, and reports the result on a ResultCallback. bindAuthorization builds the
 * request Bundle, subscribes an AuthorizationBindObserver and returns the Subscription. The
 * observer records the reply in onNext. onCompleted then turns that state into a single onSuccess
 * or onFailure call, and onError also ends there.
 */
package com.quarinor.account.request;

import android.content.Context;
import android.os.Bundle;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.CloudResponse;

import rx.Subscriber;
import rx.Subscription;

public class AuthorizationBinder {
    public Subscription bindAuthorization(String phoneNumber, ResultCallback resultCallback) {
        Bundle data = new Bundle();
        // The code is read from AccountUtils at call time, so whatever it holds at that moment is
        // sent.
        data.putString("authorizationcode", AccountUtils.getAuthorizationCode());
        data.putString("phonenumber", phoneNumber);
        Context context = AccountConfig.getContext();
        Subscriber<CloudResponse> subscriber = new AuthorizationBindObserver(resultCallback);
        AccountApiClient apiClient = AccountApiClient.getExistingInstance();
        return apiClient.checkPhoneNumber(data, context, subscriber);

    }

    class AuthorizationBindObserver extends BaseSubscriber<CloudResponse> {
        /**
         * This stays false unless a reply with error "0" arrives. A stream that fails before any
         * reply therefore reports onFailure with the errorCode inherited from BaseSubscriber,
         * unchanged.
         */
        private boolean isSuccess = false;

        public AuthorizationBindObserver(ResultCallback callback) {
            super(callback);
        }

        @Override
        public void onCompleted() {
            if (isSuccess) {
                callback.onSuccess();
            } else {
                callback.onFailure(errorCode);
            }
        }

        @Override
        public void onError(Throwable e) {
            onCompleted();
        }

        @Override
        public void onNext(CloudResponse cloudResponse) {
            handleResponse(cloudResponse);
        }

        public void handleResponse(CloudResponse cloudResponse) {
            if (cloudResponse != null) {
                // errorCode is set before the success check. A success reply leaves it at 0, and a
                // failure reply carries the server's number, e.g. "1003" becomes 1003.
                // Integer.parseInt throws on a non-numeric error field.
                errorCode = Integer.parseInt(cloudResponse.getError());
                if ("0".equals(cloudResponse.getError())) {
                    isSuccess = true;
                }
            }
        }

    }

}
