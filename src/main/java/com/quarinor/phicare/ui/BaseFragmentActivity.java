package com.quarinor.phicare.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import rx.subjects.BehaviorSubject;

/**
 * Base of the screens that host support fragments; presenters are handed its lifecycle as
 * {@code lifecycleSubject}.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected final BehaviorSubject<LifecycleEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }
}
