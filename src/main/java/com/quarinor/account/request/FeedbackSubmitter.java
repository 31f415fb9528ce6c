/*
 * Submits feedback text and a list of image strings for the logged-in user. The request is
 * serialised with AccountUtils.toJson and sent through submitFeedback. FeedbackObserver records
 * the numeric status in onNext. onCompleted, which onError also reaches, then calls onSuccess for
 * status 0 and onFailure with the status otherwise.
 */
package com.quarinor.account.request;

import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.Feedback;
import com.quarinor.account.data.remote.entry.MobileServerRespond;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class FeedbackSubmitter {
    /**
     * appId comes from the caller rather than AccountConfig, while the user id is always the
     * logged-in user's.
     */
    public Subscription submitFeedback(String appId, String feedback,
            List<String> image, ResultCallback resultCallback) {
        Feedback request = new Feedback();
        request.setAppId(appId);
        request.setFeedback(feedback);
        request.setPicture(image);
        request.setUserId(AccountManager.getInstance().getId());
        String json = AccountUtils.toJson(request);
        Subscriber<MobileServerRespond> subscriber = new FeedbackObserver(
                resultCallback);
        AccountApiClient apiClient = AccountApiClient.getExistingInstance();
        return apiClient.submitFeedback(json, subscriber);
    }

    /**
     * Observe feedback server response.
     */
    class FeedbackObserver extends BaseSubscriber<MobileServerRespond> {
        private boolean isSuccess = false;

        public FeedbackObserver(ResultCallback callback) {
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
        public void onNext(MobileServerRespond mobileServerRespond) {
            handleResponse(mobileServerRespond);
        }

        public void handleResponse(MobileServerRespond response) {
            // The status becomes the failure code unchanged. A stream error before any reply
            // reports BaseSubscriber's initial errorCode.
            errorCode = response.getStatus();
            if (errorCode == 0) {
                isSuccess = true;
            }
        }
    }
}
