package com.quarinor.phicare.ui;

import android.support.v4.app.Fragment;

import rx.subjects.BehaviorSubject;

/**
 * Base of the support fragments: presenters are handed its lifecycle as
 * {@code lifecycleSubject}, and a page hears through onVisibilityChangedToUser when it comes into
 * or goes out of the user's view (as a pager page or with its host).
 */
public class BaseFragmentV4 extends Fragment {

    protected final BehaviorSubject<LifecycleEvent> lifecycleSubject = BehaviorSubject.create();

    private boolean visibleToUser;

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(LifecycleEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            changeVisibility(true, false);
        }
    }

    @Override
    public void onPause() {
        changeVisibility(false, false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            changeVisibility(isVisibleToUser, true);
        }
    }

    private void changeVisibility(boolean visible, boolean fromUserHint) {
        if (visible != visibleToUser) {
            visibleToUser = visible;
            onVisibilityChangedToUser(visible, fromUserHint);
        }
    }

    /**
     * @param isVisibleToUser whether the page is now in the user's view
     * @param isHappenedInSetUser whether the change came from the pager (setUserVisibleHint)
     */
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUser) {
    }
}
