/*
 * Uploads a user's height, weight, gender, birthday, nickname and head picture, and copies them
 * into AccountManager once the server accepts them. updateSportInfo keeps the arguments in fields
 * and posts a Gson JSON body. UpdateSportInfoSubscriber reads those fields in onCompleted, so the
 * local store changes only after a reply with status "0".
 */
package com.quarinor.account.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quarinor.account.AccountManager;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.ServiceResponse;
import com.quarinor.account.data.remote.entry.SportInfo;

import rx.Subscription;

public class UpdateSportInfoRequest {
  /**
   * These fields hold the latest call's arguments until its subscriber completes; a second call on
   * the same instance replaces them.
   */
  private String userId;

  private double height;

  private double weight;

  private String birthday;

  private int gender;

  private String nickname;

  private String headPictureUrl;

  AccountManager userStore = AccountManager.getInstance();

  public Subscription updateSportInfo(String userId, double height, double weight,
      int gender, String birthday, String nickname, String headPictureUrl,
      ResultCallback callback) {

    this.userId = userId;
    this.height = height;
    this.weight = weight;
    this.gender = gender;
    this.birthday = birthday;
    this.nickname = nickname;
    this.headPictureUrl = headPictureUrl;

    SportInfo requestBody = new SportInfo();
    requestBody.setUserId(userId);
    requestBody.setHeight(height);
    requestBody.setWeight(weight);
    requestBody.setGender(gender);
    requestBody.setBirthday(birthday);
    requestBody.setNickname(nickname);
    // An empty picture URL is replaced by the stored one for the request only. The field keeps the
    // empty value, so onCompleted leaves the stored picture untouched.
    if (TextUtils.isEmpty(headPictureUrl)) {
      headPictureUrl = AccountManager.getInstance().getHeadPictureUrl();
    }
    requestBody.setHeadPictureUrl(headPictureUrl);
    Gson gson = new Gson();
    String gsonString = gson.toJson(requestBody);
    okhttp3.RequestBody body =
        okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json;"
          + " charset=utf-8"), gsonString);
    UpdateSportInfoSubscriber subscriber =
        new UpdateSportInfoSubscriber(callback);
    Subscription result =
        AccountApiClient.getExistingInstance().updateSportInfo(body, subscriber);
    return result;
  }

  class UpdateSportInfoSubscriber extends BaseSubscriber {

    public UpdateSportInfoSubscriber(ResultCallback callback) {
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
        // Numbers are stored as text; for example, height 170.5 becomes "170.5" and gender 1
        // becomes "1".
        userStore.setGender(String.valueOf(gender));
        userStore.setHeight(String.valueOf(height));
        userStore.setWeight(String.valueOf(weight));
        userStore.setBirthday(birthday);
        userStore.setInfoComplete(true);
        // An empty nickname or picture URL is skipped so it does not replace a stored value. A
        // success always marks the info as complete.
        if (!TextUtils.isEmpty(nickname)) {
          userStore.setNickname(nickname);
        }
        if (!TextUtils.isEmpty(headPictureUrl)) {
          userStore.setHeadPictureUrl(headPictureUrl);
        }
        callback.onSuccess();
      } else {
        callback.onFailure(errorCode);
      }
    }

    @Override
    public void onError(Throwable e) {
      // Clearing isSuccess makes an error report failure even after a successful reply was seen.
      isSuccess = false;
      onCompleted();
    }

    public void handleResponse(ServiceResponse response) {
      if (response == null) {
        return;
      }
      // errorCode is the numeric status of every reply, e.g. "0" gives 0 and sets isSuccess.
      errorCode = Integer.parseInt(response.getStatus());
      if ("0".equals(response.getStatus())) {
        isSuccess = true;
      }
    }
  }
}
