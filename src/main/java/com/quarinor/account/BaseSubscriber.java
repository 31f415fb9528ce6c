package com.quarinor.account;

import android.util.Log;

import rx.Subscriber;

/**
 * Base of the request handlers: keeps the caller's callback and the last error code. Its own
 * methods only log; each handler decides when to call the callback.
 */
public class BaseSubscriber<T> extends Subscriber<T> {

    private static final String TAG = "BaseSubscriber";

    protected ResultCallback callback;

    protected int errorCode = -1;

    public BaseSubscriber(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
        Log.d(TAG, "completed");
    }

    @Override
    public void onError(Throwable e) {
        Log.w(TAG, "request failed", e);
    }

    @Override
    public void onNext(T t) {
        Log.d(TAG, "reply " + t);
    }
}
