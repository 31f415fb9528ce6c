/*
 * Fetches the logged-in user's profile from the account service and merges it into the
 * AccountManager singleton. Both load methods send a request through AccountApiClient with a
 * PersonInfoObserver. The observer's handleResponse compares each returned field with the stored
 * value and writes only those that differ. onSuccess fires only when at least one stored field
 * changed, so an unchanged profile reports onFailure with the reply's status, which can be 0. Each
 * override calls the BaseSubscriber version first and then applies its own logic.
 */
package com.quarinor.account.request;

import android.text.TextUtils;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.MobileServerRespond;
import com.quarinor.account.data.remote.entry.PersonInfo;
import com.quarinor.account.data.remote.entry.PersonInfoResponse;

import rx.Subscriber;
import rx.Subscription;

public class PersonInfoLoader {
    /**
     * The singleton is captured once, at construction. The observer reads and writes the profile
     * through this reference.
     */
    AccountManager accountInfo = AccountManager.getInstance();

    /**
     * Sends the given accountId rather than the logged-in user's id. The body is built by string
     * concatenation and carries no appId.
     */
    @Deprecated
    public Subscription loadPersonInfoByUserId(String accountId, ResultCallback resultCallback) {
        Subscriber<MobileServerRespond> subscriber = new PersonInfoObserver(resultCallback);
        String data = "{ \"userId\":\"" + accountId + "\"}";
        AccountApiClient apiClient = AccountApiClient.getExistingInstance();
        return apiClient.getUserInfoByUserId(data, subscriber);
    }

    /**
     * Sends the configured appId and the logged-in user's id, serialised by AccountUtils.toJson.
     */
    public Subscription loadPersonInfo(ResultCallback resultCallback) {
        Subscriber<MobileServerRespond> subscriber = new PersonInfoObserver(resultCallback);
        PersonInfo personInfo = new PersonInfo();
        personInfo.setAppId(AccountConfig.getAppId());
        personInfo.setUserId(AccountManager.getInstance().getId());
        String json = AccountUtils.toJson(personInfo);
        AccountApiClient apiClient = AccountApiClient.getExistingInstance();
        return apiClient.getUserInfo(json, subscriber);
    }

    class PersonInfoObserver extends BaseSubscriber<MobileServerRespond> {
        /**
         * This means "some stored field changed", not "the request succeeded". It is never reset,
         * so once set it stays true for this observer.
         */
        boolean isSuccess = false;

        public PersonInfoObserver(ResultCallback callback) {
            super(callback);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            if (isSuccess) {
                callback.onSuccess();
            } else {
                callback.onFailure(errorCode);
            }
        }

        @Override
        public void onError(Throwable e) {
            // The throwable goes to BaseSubscriber first. onCompleted then runs, and it calls
            // super.onCompleted in turn, so both base hooks run on an error.
            super.onError(e);
            onCompleted();
        }

        @Override
        public void onNext(MobileServerRespond mobileServerRespond) {
            super.onNext(mobileServerRespond);
            handleResponse(mobileServerRespond);
        }

        public void handleResponse(MobileServerRespond<PersonInfoResponse> response) {
            if (response != null) {
                // The status is stored before the data check, so a reply with no data still
                // reports its status through onFailure.
                errorCode = response.getStatus();
                PersonInfoResponse personInfoResponse = response.getData();
                if (personInfoResponse != null) {
                    String nickname = personInfoResponse.getNickname();
                    // Empty strings from the server never overwrite stored text, and the later
                    // text fields follow the same rule.
                    if (!TextUtils.isEmpty(nickname)
                            && !nickname.equals(accountInfo.getNickName())) {
                        accountInfo.setNickname(nickname);
                        isSuccess = true;
                    }
                    int gender = personInfoResponse.getGender();
                    // Gender has no empty check: any number, including 0, is compared with the
                    // stored string parsed as an int and written back as text. For example, stored
                    // "1" and reply 2 store "2". parseInt throws if the stored gender is not
                    // numeric.
                    if (gender != Integer.parseInt(accountInfo.getGender())) {
                        accountInfo.setGender(String.valueOf(gender));
                        isSuccess = true;
                    }
                    double height = personInfoResponse.getHeight();
                    // A height of 0 counts as absent. Otherwise the value is compared as a double,
                    // so stored "170.0" matches 170 and nothing is written, while 172.5 stores
                    // "172.5".
                    if (height != 0 &&
                            (Double.parseDouble(accountInfo.getHeight()) != height)) {
                        accountInfo.setHeight(String.valueOf(height));
                        isSuccess = true;
                    }
                    double weight = personInfoResponse.getWeight();
                    // Weight follows the same rule as height: 0 means absent, and other values are
                    // compared as doubles.
                    if (weight != 0 &&
                            (Double.parseDouble(accountInfo.getWeight()) != weight)) {
                        accountInfo.setWeight(String.valueOf(weight));
                        isSuccess = true;
                    }
                    String birthday = personInfoResponse.getBirthday();
                    // The raw birthday is formatted before comparing, since the stored value is
                    // kept in formatted form. formatBirthday runs twice: once for the check and
                    // once for the write.
                    if (!TextUtils.isEmpty(birthday)
                            && !AccountUtils.formatBirthday(birthday)
                            .equals(accountInfo.getBirthday())
                            ) {
                        accountInfo.setBirthday(AccountUtils.formatBirthday(birthday));
                        isSuccess = true;
                    }
                    String headPictureUrl = personInfoResponse.getHeadPictureUrl();
                    if (!TextUtils.isEmpty(headPictureUrl)
                            && !headPictureUrl.equals(accountInfo.getHeadPictureUrl())
                            ) {
                        accountInfo.setHeadPictureUrl(headPictureUrl);
                        isSuccess = true;
                    }
                    // The reply's introduction field is stored as the account description.
                    String description = personInfoResponse.getIntroduction();
                    if (!TextUtils.isEmpty(description)
                            && !description.equals(accountInfo.getDescription())) {
                        accountInfo.setDescription(description);
                        isSuccess = true;
                    }
                    String province = personInfoResponse.getProvince();
                    if (!TextUtils.isEmpty(province)
                            && !province.equals(accountInfo.getProvince())
                            ) {
                        accountInfo.setProvince(province);
                        isSuccess = true;
                    }
                    String city = personInfoResponse.getCity();
                    if (!TextUtils.isEmpty(city)
                            && !city.equals(accountInfo.getCity())
                            ) {
                        accountInfo.setCity(city);
                        isSuccess = true;
                    }
                    String county = personInfoResponse.getCounty();
                    if (!TextUtils.isEmpty(county)
                            && !county.equals(accountInfo.getCounty())
                            ) {
                        accountInfo.setCounty(county);
                        isSuccess = true;
                    }
                    String country = personInfoResponse.getCountry();
                    if (!TextUtils.isEmpty(country)
                            && !country.equals(accountInfo.getCountry())
                            ) {
                        accountInfo.setCountry(country);
                        isSuccess = true;
                    }
                    String code = personInfoResponse.getLocationCode();
                    if (!TextUtils.isEmpty(code)
                            && !code.equals(accountInfo.getLocationCode())
                            ) {
                        accountInfo.setLocationCode(code);
                        isSuccess = true;
                    }
                }
            }
        }
    }
}
