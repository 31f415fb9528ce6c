/*
 * Sends a user's location, nickname, birthday, height, weight and description to the account
 * service, and mirrors them into AccountManager once the server accepts them. updateUserInfo
 * builds a UserInfo body, keeps the values in fields and posts the JSON. UpdateUserInfoSubscriber
 * reads those fields in onCompleted, so the local store is written only after a reply with status
 * "0". The callback is called once the stream completes or fails.
 */
package com.quarinor.account.request;

import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.ServiceResponse;
import com.quarinor.account.data.remote.entry.UserInfo;

import rx.Subscription;

public class UpdateUserInfoRequest {
    private String userId;

    private String county;

    private String city;

    private String country;

    private String province;

    private String locationCode;

    private String nickname;

    private String birthday;

    private String description;

    private double height;

    private double weight;

    AccountManager userStore = AccountManager.getInstance();

    /**
     * In the parameter order, province comes before country, and height and weight come before
     * description. The description travels in the body as the introduction.
     */
    public Subscription updateUserInfo(String userId, String county, String city,
            String province, String country, String locationCode,
            String nickname, String birthday, double height, double weight,
            String description, ResultCallback callback) {

        UserInfo requestBody = new UserInfo();
        requestBody.setUserId(userId);
        requestBody.setCounty(county);
        requestBody.setCity(city);
        requestBody.setCountry(country);
        requestBody.setLocationCode(locationCode);
        requestBody.setProvince(province);
        requestBody.setNickName(nickname);
        requestBody.setIntroduction(description);
        requestBody.setHeight(height);
        requestBody.setWeight(weight);
        requestBody.setBirthday(birthday);

        // Kept for the subscriber. A second call before the first completes replaces these values,
        // and both subscribers then write the later ones.
        this.city = city;
        this.province = province;
        this.county = county;
        this.nickname = nickname;
        this.description = description;
        this.height = height;
        this.weight = weight;
        this.locationCode = locationCode;
        this.country = country;
        this.birthday = birthday;

        String jsonBody = AccountUtils.toJson(requestBody);
        UpdateUserInfoSubscriber subscriber =
                new UpdateUserInfoSubscriber(callback);
        Subscription result =
                AccountApiClient.getExistingInstance().updateUserInfo(
                        jsonBody, subscriber);
        return result;
    }

    class UpdateUserInfoSubscriber extends BaseSubscriber {

        public UpdateUserInfoSubscriber(ResultCallback callback) {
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

                // Every value is written, including null or empty arguments, unlike the sport info
                // update, which skips an empty nickname.
                userStore.setCity(city);
                userStore.setBirthday(birthday);
                userStore.setProvince(province);
                userStore.setCounty(county);
                userStore.setNickname(nickname);
                userStore.setDescription(description);
                // Height and weight are stored as text, e.g. 65.0 becomes "65.0".
                userStore.setHeight(String.valueOf(height));
                userStore.setWeight(String.valueOf(weight));
                userStore.setLocationCode(locationCode);
                userStore.setCountry(country);

                callback.onSuccess();
            } else {
                callback.onFailure(errorCode);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors go through onCompleted, so they report onFailure with the errorCode from the
            // last reply, if one arrived.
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
