/*
 * Offers two verification-code logins against the account cloud; both send the phone number and
 * code in a Bundle. loginByCode goes to verifyOldAccount with CodeLoginObserver, which only
 * reports the outcome. loginByPhoneCode goes to rebindAccount with PhoneLoginObserver, which also
 * stores the number held in the phoneNumber field. In both observers, onNext records the error
 * code and a success flag. onCompleted, which onError also reaches, turns them into one callback
 * call.
 */
package com.quarinor.account.request;

import android.content.Context;
import android.os.Bundle;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountManager;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.CloudTokenResponse;

import rx.Subscriber;
import rx.Subscription;

public class PhoneLoginRequester {
    /**
     * The client instance is taken once, at construction, and shared by both login methods.
     */
    private AccountApiClient apiClient = AccountApiClient.getExistingInstance();
    /**
     * Only loginByPhoneCode sets this, and its observer reads it when the reply arrives.
     * Overlapping calls on one instance therefore save the number from the latest call.
     */
    String phoneNumber = "";

    /**
     * Calls verifyOldAccount; on success the phone number is not stored.
     */
    public Subscription loginByCode(String phone,
            String code, ResultCallback resultCallback) {
        Bundle data = new Bundle();
        data.putString("phonenumber", phone);
        data.putString("verificationcode", code);
        Subscriber<CloudTokenResponse> subscriber = new CodeLoginObserver(
                resultCallback);
        Context context = AccountConfig.getContext();
        return apiClient.verifyOldAccount(context,
                data, subscriber);

    }

    /**
     * Calls rebindAccount and, on success, saves the phone number to AccountManager.
     */
    public Subscription loginByPhoneCode(String phone,
            String code, ResultCallback resultCallback) {
        Bundle data = new Bundle();
        data.putString("phonenumber", phone);
        data.putString("verificationcode", code);
        phoneNumber = phone;
        Subscriber<CloudTokenResponse> subscriber = new PhoneLoginObserver(
                resultCallback);

        Context context = AccountConfig.getContext();
        return apiClient.rebindAccount(context,
                data, subscriber);

    }

    class PhoneLoginObserver extends
            BaseSubscriber<CloudTokenResponse> {
        private boolean isSuccess = false;

        public PhoneLoginObserver(ResultCallback callback) {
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
        public void onNext(CloudTokenResponse cloudTokenResponse) {
            handleResponse(cloudTokenResponse);
        }

        public void handleResponse(CloudTokenResponse cloudTokenResponse) {
            if (cloudTokenResponse != null) {
                // errorCode is set before the check. For example, "0" gives 0 and onSuccess, and
                // "1201" gives onFailure(1201). A null reply leaves the base value in place.
                errorCode = Integer.parseInt(cloudTokenResponse.getError());
                if ("0".equals(cloudTokenResponse.getError())) {
                    // The number is stored before onCompleted runs, so onSuccess handlers already
                    // see it in AccountManager.
                    AccountManager.getInstance().setPhonenumber(phoneNumber);
                    isSuccess = true;
                }
            }
        }

    }

    class CodeLoginObserver extends
            BaseSubscriber<CloudTokenResponse> {
        /**
         * This stays false unless a reply with error "0" arrives, so a stream error before any
         * reply reports onFailure.
         */
        private boolean isSuccess = false;

        public CodeLoginObserver(ResultCallback callback) {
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
        public void onNext(CloudTokenResponse cloudTokenResponse) {
            handleResponse(cloudTokenResponse);
        }

        public void handleResponse(CloudTokenResponse cloudTokenResponse) {
            if (cloudTokenResponse != null) {
                // Parsing works as in PhoneLoginObserver, but no account state changes. Success
                // depends only on error "0".
                errorCode = Integer.parseInt(cloudTokenResponse.getError());
                if ("0".equals(cloudTokenResponse.getError())) {
                    isSuccess = true;
                }
            }
        }

    }
}
