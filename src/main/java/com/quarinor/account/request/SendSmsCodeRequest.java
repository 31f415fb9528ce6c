/*
 * Asks the account service to send an SMS verification code to a phone number. It reports through
 * ResultCallback whether the reply carried error "0", and the subscriber calls the callback once
 * the stream completes or fails.
 */
package com.quarinor.account.request;

import android.os.Bundle;
import android.util.Log;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.CloudResponse;

import rx.Subscription;

public class SendSmsCodeRequest {
  public Subscription sendSmsCode(String phone, ResultCallback callback) {
    Bundle bundle = new Bundle();
    bundle.putString("authorizationcode", AccountUtils.getAuthorizationCode());
    bundle.putString("phonenumber", phone);
    bundle.putString("verificationtype", "0");
    SendSmsCodeSubscriber subscriber = new SendSmsCodeSubscriber(callback);
    Subscription result =
        AccountApiClient.getExistingInstance().getVerificationCode(bundle,
          AccountConfig.getContext(), subscriber);
    return result;
  }

  class SendSmsCodeSubscriber extends BaseSubscriber {
    boolean isSuccess = false;

    public SendSmsCodeSubscriber(ResultCallback callback) {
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
      // Errors go through onCompleted, so they are reported as onFailure.
      onCompleted();
    }

    public void handleResponse(CloudResponse response) {
      // The reply's error code is logged at error level whatever its value.
      Log.e("account", "get sms code " + response.getError());
      // errorCode is not assigned from this reply, so a failure reports whatever value
      // BaseSubscriber holds in errorCode.
      if ("0".equals(response.getError())) {
        isSuccess = true;
      }
    }
  }
}
