package com.quarinor.phicare.presenter.me;

import android.content.Context;
import android.support.annotation.StringRes;

import com.quarinor.phicare.data.remote.http.entry.UserTargetInfo;
import com.quarinor.phicare.ui.LifecycleEvent;

import rx.Observable;

/**
 * The user's targets: body fat rate (%) and weight (kg x 1000).
 */
public interface TargetContract {

    interface TargetView {
        Context getContext();

        void showToast(@StringRes int stringId);

        /** The targets with their standards, or null when they could not be loaded. */
        void showTargetInfo(UserTargetInfo targetInfo);

        void onSaveResult(boolean isSuccess);
    }

    interface TargetPresenter {
        /** Ends the running request when the screen sends DESTROY. */
        void attach(Observable<LifecycleEvent> lifecycle);

        void loadTargetInfo();

        /** Body fat rate in %, weight in kg x 1000. */
        void saveTarget(float targetBfr, int targetWeight);
    }
}
