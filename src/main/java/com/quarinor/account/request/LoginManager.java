/*
 * Signs a user in with a phone number and password or with a QQ or WeChat token, then fetches the
 * profile and merges it into a shared UserAccount. login posts the credentials, and its
 * subscribers write the returned user id and access token (and, for phone, the refresh token) back
 * into the account held in the account field. submitLogin reads that id and those tokens to build
 * the body for the matching profile endpoint. PersonInfoSubscriber copies the profile into the
 * same account and syncs it to AccountManager. Each subscriber calls the ResultCallback from
 * onCompleted, and errors are routed there too.
 */
package com.quarinor.account.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.account.BaseSubscriber;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.local.AccountStore;
import com.quarinor.account.data.model.UserAccount;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.data.remote.entry.LoginResponse;
import com.quarinor.account.data.remote.entry.MobileServerRespond;
import com.quarinor.account.data.remote.entry.PersonInfoResponse;
import com.quarinor.account.data.remote.entry.PhoneLogin;
import com.quarinor.account.data.remote.entry.QQBody;
import com.quarinor.account.data.remote.entry.WechatRequest;
import com.quarinor.crypto.PasswordCipher;

import javax.net.ssl.SSLHandshakeException;

import rx.Subscription;

public class LoginManager {
  AccountApiClient remoteService = AccountApiClient.getExistingInstance();

  /**
   * Holds the account of the latest login or submitLogin call. Subscribers read this field when
   * their reply arrives, not when they are created, so they update whichever account was stored
   * last.
   */
  UserAccount account;

  AccountStore accountStore = AccountStore.getInstance();

  /**
   * Set on each login call and read by LoginSubscriber after a phone login ends, to choose between
   * storing and clearing saved credentials.
   */
  private boolean saveCredentials;

  /**
   * Chooses the request by account type: "phone", "qq" or "wechat". Any other type returns null
   * without sending anything or calling the callback.
   */
  public Subscription login(UserAccount account, boolean saveCredentials,
      ResultCallback callback) {
    this.saveCredentials = saveCredentials;
    this.account = account;

    Subscription result = null;
    if (account.getType().equals("phone")) {

      // An empty phone number or password returns null before any request is made, and the
      // callback is not called.
      if (TextUtils.isEmpty(account.getPhoneNumber())
        || TextUtils.isEmpty(account.getPassword())) {
        return null;
      }

      Bundle bundle = new Bundle();
      bundle.putString("authorizationcode",
        AccountUtils.getAuthorizationCode());
      bundle.putString("phonenumber", account.getPhoneNumber());
      // The password goes out only in the form that AccountUtils.encryptPassword produces.
      bundle.putString("password",
        AccountUtils.encryptPassword(account.getPassword()));
      LoginSubscriber loginSubscribe = new LoginSubscriber(callback);
      result = remoteService.requestLoginResponse(bundle,
        AccountConfig.getContext(), loginSubscribe);
    } else if (account.getType().equals("qq")) {
      Bundle bundle = new Bundle();
      bundle.putString("authorizationcode",
        AccountUtils.getAuthorizationCode());
      bundle.putString("access_token", account.getAccessToken());
      bundle.putString("appid", account.getQqAppId());
      bundle.putString("openid", account.getQqOpenId());
      // QQ and WeChat share thirdPartyRegister and the same subscriber. Only the app id, the
      // open id and this provider tag differ.
      bundle.putString("provider", "QQ");
      ThirdPartyLoginSubscriber thirdPartyLoginSubscriber =
          new ThirdPartyLoginSubscriber(callback);
      result =
          remoteService.thirdPartyRegister(AccountConfig.getContext(),
            bundle, thirdPartyLoginSubscriber);
    } else if (account.getType().equals("wechat")) {
      Bundle bundle = new Bundle();
      bundle.putString("authorizationcode",
        AccountUtils.getAuthorizationCode());
      bundle.putString("access_token", account.getAccessToken());
      bundle.putString("appid", account.getWechatAppId());
      bundle.putString("openid", account.getWechatOpenId());
      bundle.putString("provider", "WX");
      ThirdPartyLoginSubscriber thirdPartyLoginSubscriber =
          new ThirdPartyLoginSubscriber(callback);
      result =
          remoteService.thirdPartyRegister(AccountConfig.getContext(),
            bundle, thirdPartyLoginSubscriber);
    }

    return result;
  }

  /**
   * Needs the account's id and tokens already set, as a successful login leaves them. Unknown
   * types return null.
   */
  public Subscription submitLogin(UserAccount account, ResultCallback callback) {

    this.account = account;

    Subscription result = null;
    if (account.getType().equals("phone")) {
      PhoneLogin requestBody = new PhoneLogin();
      requestBody.setRefreshToken(account.getRefreshToken());
      requestBody.setUserId(account.getId());
      requestBody.setDeviceId(account.getDeviceId());
      requestBody.setAppId(account.getAppId());
      // The phone and WeChat bodies are passed as JSON strings from AccountUtils.toJson. The QQ
      // body below is serialised with Gson and wrapped in an OkHttp RequestBody, because loginQQ
      // takes a body rather than a string.
      String jsonBody = AccountUtils.toJson(requestBody);
      PersonInfoSubscriber subscriber = new PersonInfoSubscriber(callback);
      result = remoteService.loginPhone(jsonBody, subscriber);

    } else if (account.getType().equals("qq")) {

      QQBody requestBody = new QQBody();

      requestBody.setUserId(account.getId());
      requestBody.setNickname(account.getNickname());
      // Gender is sent as text, so an account gender of 1 goes out as "1".
      requestBody.setGender(String.valueOf(account.getGender()));
      requestBody.setAccessToken(account.getAccessToken());
      requestBody.setFigureUrl(account.getHeadPicture());
      requestBody.setOpenId(account.getQqOpenId());
      requestBody.setCity(account.getCity());
      requestBody.setProvince(account.getProvince());
      requestBody.setDeviceId(account.getDeviceId());
      requestBody.setRefreshToken(account.getRefreshToken());
      requestBody.setAppId(account.getAppId());
      Gson gson = new Gson();
      String gsonString = gson.toJson(requestBody);
      okhttp3.RequestBody body =
          okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json;"
            + " charset=utf-8"), gsonString);
      PersonInfoSubscriber subscriber = new PersonInfoSubscriber(callback);
      result = remoteService.loginQQ(body, subscriber);

    } else if (account.getType().equals("wechat")) {
      WechatRequest requestBody = new WechatRequest();
      requestBody.setUserId(this.account.getId());
      requestBody.setDeviceId(this.account.getDeviceId());
      requestBody.setOpenId(this.account.getWechatOpenId());
      requestBody.setAccessToken(this.account.getAccessToken());
      requestBody.setCity(this.account.getCity());
      requestBody.setHeadImage(this.account.getHeadPicture());
      requestBody.setNickname(this.account.getNickname());
      requestBody.setProvince(this.account.getProvince());
      requestBody.setRefreshToken(this.account.getRefreshToken());
      requestBody.setSex(String.valueOf(this.account.getGender()));
      requestBody.setUnionId(this.account.getUnionId());
      requestBody.setCountry(this.account.getCountry());
      requestBody.setAppId(this.account.getAppId());
      String jsonBody = AccountUtils.toJson(requestBody);
      PersonInfoSubscriber subscriber = new PersonInfoSubscriber(callback);
      result = remoteService.loginWechat(jsonBody, subscriber);

    }
    return result;
  }

  /**
   * Handles the phone login reply. On error "0" it stores the uid and both tokens in the account.
   * On completion it reports the outcome and then updates the saved credentials.
   */
  class LoginSubscriber extends BaseSubscriber {

    boolean isSuccess = false;

    public LoginSubscriber(ResultCallback callback) {
      super(callback);
    }

    @Override
    public void onNext(Object loginResponse) {
      handleResponse((LoginResponse) loginResponse);
    }

    @Override
    public void onCompleted() {
      if (isSuccess) {
        callback.onSuccess();
      } else {
        callback.onFailure(errorCode);
      }
      // Runs after the callback for both success and failure. The phone number and password are
      // each encrypted with PasswordCipher before AccountStore receives them, and false clears the
      // store.
      if (saveCredentials) {
        accountStore.save(
          PasswordCipher.encrypt(account.getPhoneNumber()),
          PasswordCipher.encrypt(account.getPassword()));
      } else {
        accountStore.clear();
      }
    }

    @Override
    public void onError(Throwable e) {
      onCompleted();
    }

    public void handleResponse(LoginResponse loginResponse) {
      if (loginResponse == null) {
        return;
      }
      // errorCode takes the numeric form of the reply before the check, so a rejected login
      // reports the server's code; for example "20" gives onFailure(20).
      errorCode = Integer.parseInt(loginResponse.getError());
      if ("0".equals(loginResponse.getError())) {
        isSuccess = true;

        account.setId(loginResponse.getUid());
        account.setRefreshToken(loginResponse.getRefresh_token());
        account.setAccessToken(loginResponse.getAccess_token());
      }
    }
  }

  /**
   * Handles the QQ and WeChat login reply. Unlike LoginSubscriber, it stores no refresh token and
   * leaves the saved credentials alone.
   */
  class ThirdPartyLoginSubscriber extends BaseSubscriber {

    boolean isSuccess = false;

    public ThirdPartyLoginSubscriber(ResultCallback callback) {
      super(callback);
    }

    @Override
    public void onNext(Object loginResponse) {
      handleResponse((LoginResponse) loginResponse);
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

    public void handleResponse(LoginResponse loginResponse) {
      if (loginResponse == null) {
        return;
      }
      errorCode = Integer.parseInt(loginResponse.getError());
      if ("0".equals(loginResponse.getError())) {
        String uid = loginResponse.getUid();
        account.setId(uid);
        account.setAccessToken(loginResponse.getAccess_token());
        // Keeps the account's existing phone number unless the reply carries a real one; an empty
        // value and the literal text "null" are both skipped.
        if (!TextUtils.isEmpty(loginResponse.getPhonenumber())
          && !"null".equals(loginResponse.getPhonenumber())) {
          account.setPhoneNumber(loginResponse.getPhonenumber());
        }
        isSuccess = true;
      }
    }
  }

  /**
   * Handles the profile reply of submitLogin. personInfoFetched marks a status 0 reply, and
   * hasPersonInfo marks whether that reply held gender, birthday, height and weight.
   */
  class PersonInfoSubscriber extends BaseSubscriber {

    boolean personInfoFetched = false;

    boolean hasPersonInfo = false;

    public PersonInfoSubscriber(ResultCallback callback) {
      super(callback);
    }

    @Override
    public void onNext(Object response) {
      MobileServerRespond<PersonInfoResponse> personInfoResponse =
          (MobileServerRespond<PersonInfoResponse>) response;
      handleResponse(personInfoResponse);
    }

    @Override
    public void onCompleted() {
      // The account is synced into AccountManager before onSuccess, so code in the callback
      // already sees the merged profile.
      if (personInfoFetched) {
        AccountManager.getInstance().syncAccount(account);
        callback.onSuccess();
      } else {
        callback.onFailure(errorCode);
      }
    }

    @Override
    public void onError(Throwable e) {
      if (e instanceof SSLHandshakeException) {
        // error code reported for a failed SSL handshake
        errorCode = -10001;
      }
      onCompleted();
    }

    public void handleResponse(
        MobileServerRespond<PersonInfoResponse> responses) {
      // The result code here is the numeric status of the wrapper, not a parsed string as in the
      // login replies.
      errorCode = responses.getStatus();
      if (errorCode == 0) {
        PersonInfoResponse response = responses.getData();
        // An "empty" flag of "true" skips gender, birthday, height and weight, which leaves those
        // account values as they were. The fields below are copied in both cases.
        if ("true".equals(response.getEmpty())) {
          hasPersonInfo = false;
        } else {
          hasPersonInfo = true;
          account.setGender(response.getGender());
          account.setBirthday(AccountUtils.formatBirthday(response
            .getBirthday()));
          account.setHeight(response.getHeight());
          account.setWeight(response.getWeight());
        }

        account.setHeadPicture(response.getHeadPictureUrl());
        account.setNickname(response.getNickname());
        account.setDescription(response.getIntroduction());
        account.setProvince(response.getProvince());
        account.setCity(response.getCity());
        account.setCounty(response.getCounty());
        account.setCountry(response.getCountry());
        account.setLocationCode(response.getLocationCode());
        account.setQqOpenId(response.getQqOpenId());
        account.setWechatOpenId(response.getWeChatOpenId());
        account.setToken(response.getToken());
        account.setServerTime(AccountUtils.parseServerTime(response
          .getServerTime()));
        account.setExpirationTime(response.getExpirationTime());

        // infoComplete follows hasPersonInfo, so a profile flagged empty marks the account
        // incomplete.
        if (hasPersonInfo) {
          account.setInfoComplete(true);
        } else {
          account.setInfoComplete(false);
        }
        // Only reached on status 0. Any other status, or an error, leaves this false and
        // onCompleted reports failure.
        personInfoFetched = true;
      }
    }
  }
}
