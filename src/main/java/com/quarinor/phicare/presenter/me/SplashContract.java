/*
 * Declares what the splash screen shows, a skip countdown, and the presenter's steps: loading
 * splash data, starting the skip timer and handling permission results.
 */
package com.quarinor.phicare.presenter.me;

import android.app.Activity;

import com.quarinor.phicare.ui.BaseActivity;

public interface SplashContract {

    interface View {
        void showSkipCountdown(String second);

        Activity getActivity();
    }

    interface Presenter {
        void setView(BaseActivity baseView);

        void loadSplashData();

        void startSkipTimer();

        void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
