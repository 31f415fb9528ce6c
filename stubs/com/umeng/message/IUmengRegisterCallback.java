package com.umeng.message;

/** Stand-in for Umeng push: the answer to a registration. */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorMessage);
}
