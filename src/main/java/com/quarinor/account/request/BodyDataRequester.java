/*
 * Reads and writes the logged-in user's body measurements on the account service. Each public
 * method takes the user id from AccountManager and builds a JSON body. It passes that body, with
 * its own observer, to AccountApiClient and returns the Subscription. The observers share one
 * pattern: onNext stores the status, a success flag and the payload, and onCompleted turns that
 * state into one onSuccess or onFailure on the DataCallback. onError simply runs onCompleted, so a
 * stream error reports whatever the last reply left behind. These observers extend Subscriber
 * directly and keep their own callback and error fields.
 */
package com.quarinor.account.request;

import android.text.TextUtils;

import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.DataCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.BaseListResponse;
import com.quarinor.account.data.remote.entry.BaseResponse;
import com.quarinor.account.data.remote.entry.BodyDataGetRequest;
import com.quarinor.account.data.remote.entry.BodyDataUpdateRequest;
import com.quarinor.account.data.remote.entry.WeightAndHeight;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class BodyDataRequester {
    /**
     * type names the body field to change and value is its new number. BodyDataObserver hands the
     * reply's data object to onSuccess as it arrives.
     */
    public Subscription updateBodyData(String type, float value, DataCallback dataCallback) {
        Subscriber<BaseResponse> subscriber = new BodyDataObserver(dataCallback);
        String userId = AccountManager.getInstance().getId();
        BodyDataUpdateRequest bodyDataUpdateRequest = new BodyDataUpdateRequest();
        bodyDataUpdateRequest.setUserId(userId);
        bodyDataUpdateRequest.setField(type);
        bodyDataUpdateRequest.setValue(value);
        String json = AccountUtils.toJson(bodyDataUpdateRequest);
        AccountApiClient apiClient = AccountApiClient.getExistingInstance();
        return apiClient.updateBodyData(json, subscriber);
    }

    /**
     * date is sent as the request's month value. The reply is a list response, so
     * BodyDataListObserver passes its List payload to onSuccess.
     */
    public Subscription queryBodyData(List<String> fields, int date, DataCallback callback) {
        Subscriber<BaseListResponse> subscriber = new BodyDataListObserver(callback);
        String userId = AccountManager.getInstance().getId();
        BodyDataGetRequest bodyDataGetRequest = new BodyDataGetRequest();
        bodyDataGetRequest.setUserId(userId);
        bodyDataGetRequest.setMonth(date);
        bodyDataGetRequest.setFields(fields);
        String json = AccountUtils.toJson(bodyDataGetRequest);
        AccountApiClient apiClient = AccountApiClient.getExistingInstance();
        return apiClient.getBodyDataList(json, subscriber);
    }

    public Subscription queryWeightAndHeight(final DataCallback callback) {
        String userId = AccountManager.getInstance().getId();
        // The body is built by string concatenation instead of AccountUtils.toJson and holds only
        // the userId key, e.g. {"userId":"42"}. A null id becomes the text null inside the quotes.
        String json = "{\"userId\":\"" + userId + "\"}";

        Subscriber<BaseResponse> subscriber = new WeightHeightObserver(callback);
        AccountApiClient apiClient = AccountApiClient.getExistingInstance();
        return apiClient.getWeightAndHeight(json, subscriber);
    }

    /**
     * Like the other observers, an error before any response reports onFailure(0).
     */
    class WeightHeightObserver extends Subscriber<BaseResponse> {
        private boolean isSuccess = false;
        /**
         * This starts empty, so onCompleted with no reply maps to failure code 0. After a reply it
         * holds the status text, which is parsed only on the failure path; e.g. "5" reports
         * onFailure(5).
         */
        String status = "";
        DataCallback callback;
        WeightAndHeight weightAndHeight;

        @Override
        public void onCompleted() {
            if (isSuccess) {
                callback.onSuccess(weightAndHeight);
            } else {
                callback.onFailure(TextUtils.isEmpty(status) ? 0 : Integer.parseInt(status));
            }

        }

        @Override
        public void onError(Throwable e) {
            onCompleted();

        }

        @Override
        public void onNext(BaseResponse baseResponse) {
            handleResponse(baseResponse);
        }

        public WeightHeightObserver(DataCallback callback) {
            super();
            this.callback = callback;
        }

        public void handleResponse(BaseResponse baseResponse) {
            // The reply is dereferenced without a null check, so a null reply throws
            // NullPointerException here.
            status = baseResponse.getStatus();
            if ("0".equals(status)) {
                isSuccess = true;
                // The payload is cast to WeightAndHeight only when the status is "0". A success
                // payload of any other type throws ClassCastException at this line.
                weightAndHeight = (WeightAndHeight) baseResponse.getData();
            }
        }

    }

    class BodyDataListObserver extends Subscriber<BaseListResponse> {
        private boolean isSuccess = false;
        List data;
        /**
         * Java's default of 0 is what onFailure receives when the stream errors before any reply.
         */
        int errorCode;
        DataCallback callback;

        @Override
        public void onCompleted() {
            if (isSuccess) {
                callback.onSuccess(data);
            } else {
                callback.onFailure(errorCode);
            }

        }

        @Override
        public void onError(Throwable e) {
            onCompleted();

        }

        @Override
        public void onNext(BaseListResponse baseResponse) {
            handleResponse(baseResponse);
        }

        public BodyDataListObserver(DataCallback callback) {
            super();
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        public void handleResponse(BaseListResponse baseResponse) {
            String status = baseResponse.getStatus();
            // Parsing comes before the "0" check, so errorCode is 0 on success and the server's
            // code otherwise. A non-numeric status makes Integer.parseInt throw before any other
            // field changes.
            errorCode = Integer.parseInt(status);
            if ("0".equals(status)) {
                // The list is taken raw and its elements are not checked here. The callback
                // receives whatever element type the response produced.
                data = (List) baseResponse.getData();
                isSuccess = true;
            }
        }

    }

    private class BodyDataObserver extends Subscriber<BaseResponse> {
        private boolean isSuccess = false;
        Object data;
        /**
         * As in BodyDataListObserver, this stays 0 until a reply is parsed, so an early stream
         * error reports onFailure(0).
         */
        private int errorCode;
        DataCallback callback;

        @Override
        public void onCompleted() {
            if (isSuccess) {
                callback.onSuccess(data);
            } else {
                callback.onFailure(errorCode);
            }

        }

        @Override
        public void onError(Throwable e) {
            onCompleted();

        }

        @Override
        public void onNext(BaseResponse baseResponse) {
            handleResponse(baseResponse);
        }

        public BodyDataObserver(DataCallback callback) {
            super();
            this.callback = callback;
        }

        public void handleResponse(BaseResponse baseResponse) {
            String status = baseResponse.getStatus();
            errorCode = Integer.parseInt(status);
            if ("0".equals(status)) {
                isSuccess = true;
                // The data object is stored as returned, without a cast, and handed to onSuccess
                // unchanged.
                data = baseResponse.getData();
            }
        }

    }
}
