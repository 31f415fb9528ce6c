/*
 * Sends a password change to the account service and reports the outcome through a ResultCallback.
 * changePassword encrypts both passwords into a Bundle and passes it with a
 * ChangePasswordSubscriber to AccountApiClient. The subscriber records the server's error code
 * from the reply and calls the callback once the stream ends, whether it completes or fails.
 */
package com.quarinor.account.request;

import android.os.Bundle;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.CloudTokenResponse;

import rx.Subscription;

public class ChangePasswordRequest {
    private AccountApiClient remoteService = AccountApiClient.getExistingInstance();

    public Subscription changePassword(String newPwd, String oldPwd, ResultCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("newpassword", AccountUtils.encryptPassword(newPwd));
        bundle.putString("oldpassword", AccountUtils.encryptPassword(oldPwd));
        ChangePasswordSubscriber subscriber = new ChangePasswordSubscriber(callback);
        return remoteService.changePassword(AccountConfig.getContext(), bundle, subscriber);
    }

    class ChangePasswordSubscriber extends BaseSubscriber {
        /**
         * Turns true only when a reply carries error "0"; nothing resets it afterwards.
         */
        boolean isSuccess = false;

        public ChangePasswordSubscriber(ResultCallback callback) {
            super(callback);
        }

        @Override
        public void onNext(Object response) {
            handleResponse((CloudTokenResponse) response);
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
            // Errors go through onCompleted, so the caller gets onFailure with the last recorded
            // errorCode instead of no callback.
            onCompleted();
        }

        public void handleResponse(CloudTokenResponse response) {
            if (response == null) {
                return;
            }
            // errorCode is recorded for every reply, including a success, e.g. "0" gives 0 and
            // sets isSuccess.
            errorCode = Integer.parseInt(response.getError());
            if ("0".equals(response.getError())) {
                isSuccess = true;
            }
        }
    }
}
