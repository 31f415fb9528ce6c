package com.quarinor.phicare.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quarinor.phicare.ui.me.AvatarHelper;

import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens. What presenters are handed: the screen itself as {@code baseView},
 * {@code context} and {@code activityHelper}, its lifecycle as {@code activityLifecycle} (a
 * presenter ends its requests when DESTROY comes), its main-thread {@code mHandler}, and
 * {@code mSubscriptions}, which are ended with the screen.
 */
public class BaseActivity extends Activity {

    protected final BaseActivity baseView = this;

    protected final Context context = this;

    protected final Activity activityHelper = this;

    protected final BehaviorSubject<LifecycleEvent> activityLifecycle = BehaviorSubject.create();

    /** The screen as the handler of the avatar dialog's choices, where it is one. */
    protected final AvatarHelper.AvatarCallback avatarCallback =
            this instanceof AvatarHelper.AvatarCallback ? (AvatarHelper.AvatarCallback) this : null;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    protected final CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityLifecycle.onNext(LifecycleEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityLifecycle.onNext(LifecycleEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityLifecycle.onNext(LifecycleEvent.RESUME);
    }

    @Override
    protected void onPause() {
        activityLifecycle.onNext(LifecycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        activityLifecycle.onNext(LifecycleEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        activityLifecycle.onNext(LifecycleEvent.DESTROY);
        mSubscriptions.unsubscribe();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
