/*
 * Resets a forgotten password with an SMS code. resetPassword sends the phone number, the
 * verification code and the new password (encrypted by AccountUtils.encryptPassword) through
 * forgetPassword. ResetPasswordSubscriber turns the reply into one ResultCallback call when the
 * stream completes or fails.
 */
package com.quarinor.account.request;

import android.os.Bundle;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.CloudResponse;

import rx.Subscription;

public class ResetPasswordRequest {
  /**
   * Taken once in the constructor, so every reset from this instance uses the client that existed
   * at construction.
   */
  private AccountApiClient remoteService;

  public ResetPasswordRequest() {
    remoteService = AccountApiClient.getExistingInstance();
  }

  public Subscription resetPassword(String phone, String code, String pwd,
      ResultCallback callback) {
    ResetPasswordSubscriber subscriber = new ResetPasswordSubscriber(callback);
    Bundle bundle = new Bundle();
    bundle.putString("authorizationcode", AccountUtils.getAuthorizationCode());
    bundle.putString("phonenumber", phone);
    bundle.putString("verificationcode", code);
    bundle.putString("newpassword", AccountUtils.encryptPassword(pwd));

    return remoteService.forgetPassword(AccountConfig.getContext(),
      bundle, subscriber);
  }

  class ResetPasswordSubscriber extends BaseSubscriber {

    boolean isSuccess = false;

    public ResetPasswordSubscriber(ResultCallback callback) {
      super(callback);
    }

    @Override
    public void onNext(Object response) {
      handleResponse((CloudResponse) response);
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

    public void handleResponse(CloudResponse response) {
      if (response == null) {
        return;
      }
      // errorCode is recorded for every reply, and only error "0" marks success. For example, "0"
      // gives onSuccess, while "15" gives onFailure(15).
      errorCode = Integer.parseInt(response.getError());
      if ("0".equals(response.getError())) {
        isSuccess = true;
      }
    }
  }
}
