package com.quarinor.phicare.ui;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * The steps of a screen's life that the base classes publish to their presenters.
 */
public enum LifecycleEvent {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY;

    /**
     * Ends the subscription when the lifecycle reaches DESTROY.
     */
    public static Subscription endOnDestroy(Observable<LifecycleEvent> lifecycle,
            final Subscription subscription) {
        return lifecycle.filter(new Func1<LifecycleEvent, Boolean>() {
            @Override
            public Boolean call(LifecycleEvent event) {
                return event == DESTROY;
            }
        }).first().subscribe(new Action1<LifecycleEvent>() {
            @Override
            public void call(LifecycleEvent event) {
                subscription.unsubscribe();
            }
        });
    }
}
