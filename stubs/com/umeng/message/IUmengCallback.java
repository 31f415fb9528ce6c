package com.umeng.message;

/** Stand-in for Umeng push: the answer to enabling or disabling push. */
public interface IUmengCallback {
    void onSuccess();

    void onFailure(String errorCode, String errorMessage);
}
