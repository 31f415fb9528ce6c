/*
 * Updates a user's county, city, province, country and location code on the server and, after a
 * reply with status "0", writes the same five values into AccountManager. updateUserLocation posts
 * a JSON body and keeps the values in fields that UpdateUserLocationSubscriber reads in
 * onCompleted. The callback is called once the stream completes or fails.
 */
package com.quarinor.account.request;

import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.ServiceResponse;
import com.quarinor.account.data.remote.entry.UserLocation;

import rx.Subscription;

public class UpdateUserLocationRequest {

    private String county;

    private String city;

    private String country;

    private String province;

    private String locationCode;

    AccountManager userStore = AccountManager.getInstance();

    /**
     * userId is sent in the body but not kept; only the five location values are stored for the
     * subscriber.
     */
    public Subscription updateUserLocation(String userId, String county, String city,
            String province, String country, String locationCode,
            ResultCallback callback) {

        UserLocation requestBody = new UserLocation();
        requestBody.setUserId(userId);
        requestBody.setCounty(county);
        requestBody.setCity(city);
        requestBody.setProvince(province);
        requestBody.setCountry(country);
        requestBody.setLocationCode(locationCode);

        // A later call on the same instance replaces these values before an earlier subscriber
        // completes, so that subscriber would store the later values.
        this.county = county;
        this.city = city;
        this.province = province;
        this.country = country;
        this.locationCode = locationCode;

        String jsonBody = AccountUtils.toJson(requestBody);
        UpdateUserLocationSubscriber subscriber =
                new UpdateUserLocationSubscriber(callback);
        Subscription result =
                AccountApiClient.getExistingInstance().updateUserLocation(
                        jsonBody, subscriber);
        return result;
    }

    class UpdateUserLocationSubscriber extends BaseSubscriber {

        public UpdateUserLocationSubscriber(ResultCallback callback) {
            super(callback);
        }

        @Override
        public void onNext(Object response) {
            handleResponse((ServiceResponse) response);
        }

        boolean isSuccess = false;

        @Override
        public void onCompleted() {
            if (isSuccess) {
                // All five values are written as given, including null or empty ones.
                userStore.setCounty(county);
                userStore.setCity(city);
                userStore.setProvince(province);
                userStore.setCountry(country);
                userStore.setLocationCode(locationCode);
                callback.onSuccess();
            } else {
                callback.onFailure(errorCode);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors report onFailure with the errorCode recorded from the last reply, if one
            // arrived.
            onCompleted();
        }

        public void handleResponse(ServiceResponse response) {
            if (response == null) {
                return;
            }
            // errorCode is the numeric status even on success, e.g. "0" gives 0 and sets
            // isSuccess.
            errorCode = Integer.parseInt(response.getStatus());
            if ("0".equals(response.getStatus())) {
                isSuccess = true;
            }
        }
    }
}
