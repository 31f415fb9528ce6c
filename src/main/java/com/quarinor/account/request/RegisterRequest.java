/*
 * Registers a new phone account. register bundles the phone number, the SMS verification code and
 * the encrypted password with the authorization code and a fixed source value, then sends them
 * through createAccount. RegisterSubscriber decides success from the reply and calls the
 * ResultCallback once the stream completes or fails.
 */
package com.quarinor.account.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.CloudResponse;

import rx.Subscription;

public class RegisterRequest {
    public Subscription register(String phone, String pwd, String code, ResultCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("authorizationcode",
                AccountUtils.getAuthorizationCode());
        bundle.putString("phonenumber", phone);
        bundle.putString("verificationcode", code);
        bundle.putString("password", AccountUtils.encryptPassword(pwd));
        bundle.putString("registersource",
                "7");
        RegisterSubscriber registerSubscriber = new RegisterSubscriber(callback);
        return AccountApiClient.getExistingInstance().createAccount(
                bundle, AccountConfig.getContext(), registerSubscriber);
    }

    class RegisterSubscriber extends BaseSubscriber {
        boolean isRegistered = false;

        public RegisterSubscriber(ResultCallback callback) {
            super(callback);
        }

        @Override
        public void onNext(Object response) {
            handleResponse((CloudResponse) response);
        }

        @Override
        public void onCompleted() {
            if (isRegistered) {
                callback.onSuccess();
            } else {
                callback.onFailure(errorCode);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors go through onCompleted, so a failed call reports onFailure with the current
            // errorCode.
            onCompleted();
        }

        public void handleResponse(CloudResponse response) {
            if (response == null) {
                return;
            }
            // Success depends on the reply carrying a non-empty uid, not on the error code.
            // errorCode is still recorded afterwards, so a reply with a uid and a nonzero error
            // still counts as registered.
            if (!TextUtils.isEmpty(response.getUid())) {
                isRegistered = true;
            }
            errorCode = Integer.parseInt(response.getError());
        }
    }
}
