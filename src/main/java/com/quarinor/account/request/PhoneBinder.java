/*
 * Binds a phone number to the logged-in account through the cloud's thirdPartyPhoneBind call.
 * bindPhone records the number on the instance and sends a Bundle with the number, user id,
 * encrypted password and verification code. It then subscribes a PhoneBindObserver. On a reply
 * with error "0", the observer writes the recorded number into AccountManager before onCompleted
 * reports onSuccess. Any other reply, or a stream error, ends in onFailure.
 */
package com.quarinor.account.request;

import android.content.Context;
import android.os.Bundle;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.BindPhone;
import com.quarinor.account.data.remote.entry.CloudResponse;
import com.quarinor.crypto.PasswordCipher;

import rx.Subscriber;
import rx.Subscription;

public class PhoneBinder {
    /**
     * The observer reads this field when the reply arrives, so the number saved is the one from
     * the most recent bindPhone call on this instance.
     */
    String phoneNumber = "";

    public Subscription bindPhone(String phoneNum,
            String code, String password, ResultCallback resultCallback) {
        BindPhone bindPhone = new BindPhone();
        bindPhone.setUserId(AccountManager.getInstance().getId());
        bindPhone.setPhoneNumber(phoneNum);
        bindPhone.setPassword(PasswordCipher.encrypt(password));
        bindPhone.setValidateCode(code);
        phoneNumber = phoneNum;

        Bundle data = new Bundle();
        data.putString("phonenumber", phoneNum);
        data.putString("uid", AccountManager.getInstance().getId());
        // The bundle's password is passed through AccountUtils.encryptPassword before it is
        // stored.
        data.putString("password", AccountUtils.encryptPassword(password));
        data.putString("verificationcode", code);
        Subscriber<CloudResponse> subscriber = new PhoneBindObserver(
                resultCallback);
        AccountApiClient apiClient = AccountApiClient.getExistingInstance();
        Context context = AccountConfig.getContext();
        return apiClient.thirdPartyPhoneBind(data, context,
                subscriber);

    }

    class PhoneBindObserver extends BaseSubscriber<CloudResponse> {
        /**
         * This stays false unless a reply with error "0" arrives, so a stream error before any
         * reply reports onFailure.
         */
        private boolean isSuccess = false;

        public PhoneBindObserver(ResultCallback callback) {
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
                // The error is parsed first, so a failure reply carries the server's code. A null
                // reply leaves errorCode at BaseSubscriber's initial value.
                errorCode = Integer.parseInt(cloudResponse.getError());
            }
            if (cloudResponse != null && "0".equals(cloudResponse.getError())) {
                // The account's phone number changes only on success, and before the callback
                // runs, so onSuccess handlers already see the new number.
                AccountManager.getInstance().setPhonenumber(phoneNumber);
                isSuccess = true;
            }
        }

    }

}
