/*
 * Runs the splash screen's two independent gates, a countdown on the main looper and a runtime
 * permission request, and leaves for the next screen only once both are done. loadSplashData
 * starts the advertisement query whose answer sets hasAdvertisement, and requests whichever
 * permissions are missing, marking permissionsPending. startSkipTimer runs tick, which shows the
 * seconds and sets countdownOver at zero. Whichever of tick and handlePermissionResult finishes
 * last calls navigateNext. setView must come before loadSplashData and startSkipTimer, because
 * both reach baseView.
 */
package com.quarinor.phicare.presenter.me;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.remote.http.entry.AdvertisementListResponse;
import com.quarinor.phicare.ui.Advertisement.AdvertisementActivity;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.ui.me.LoginActivity;
import com.quarinor.phicare.util.PermissionUtils2;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * Asks the permissions that the app's data needs, counts the skip button down once a second and
 * leaves the splash when the countdown is over and the permissions are answered.
 */
public class SplashPresenter implements SplashContract.Presenter {

    private static final String TAG = "SplashPresenter";

    public static final int PERMISSION_REQUEST_CODE = 100;

    /**
     * With 3, tick shows "3", "2" and "1" one second apart and sets countdownOver on its fourth
     * run, about three seconds after startSkipTimer.
     */
    static final int SKIP_SECONDS = 3;

    private final SplashContract.View view;

    /**
     * The host screen, set by setView. The tick, the advertisement query and navigation all use
     * it.
     */
    private BaseActivity baseView;

    private int secondsLeft;

    /**
     * True from the permission request until its result arrives. While it is set, the end of the
     * countdown does not navigate.
     */
    private boolean permissionsPending;

    /**
     * Lets handlePermissionResult navigate at once when the permission result arrives after the
     * countdown.
     */
    private boolean countdownOver;

    /** The service has an advertisement to show before the next screen. */
    private boolean hasAdvertisement;

    /**
     * The main looper keeps ticks, and the navigation they trigger, on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ends the tick chain on a closing screen, so nothing more is posted and nothing
            // navigates.
            if (baseView.isFinishing()) {
                return;
            }
            if (secondsLeft > 0) {
                view.showSkipCountdown(String.valueOf(secondsLeft--));
                handler.postDelayed(this, 1000);
            } else {
                countdownOver = true;
                if (!permissionsPending) {
                    navigateNext();
                }
            }
        }
    };

    public SplashPresenter(SplashContract.View view) {
        this.view = view;
    }

    @Override
    public void setView(BaseActivity baseView) {
        this.baseView = baseView;
    }

    @Override
    public void loadSplashData() {
        DataRepository.getInstance(baseView).fetchAdvertisementList(
                new Observer<AdvertisementListResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure hasAdvertisement stays false, so the splash goes straight to
                        // nextScreen.
                        Log.w(TAG, "advertisement list failed", e);
                    }

                    @Override
                    public void onNext(AdvertisementListResponse response) {
                        // Set only when the response arrives, so navigateNext uses whatever value
                        // exists at that moment. A status other than "0", or a null or empty list,
                        // gives false.
                        hasAdvertisement = "0".equals(response.getStatus())
                                && response.getData() != null && !response.getData().isEmpty();
                    }
                });
        PermissionUtils2 permissionUtils = PermissionUtils2.getInstance(view.getActivity());
        List<String> missing = new ArrayList<>();
        if (!permissionUtils.hasReadPhoneStatePermission()) {
            missing.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!permissionUtils.hasReadStoragePermission()) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // When nothing is missing, no request is made and permissionsPending stays false, so the
        // countdown alone decides when to leave.
        if (!missing.isEmpty()) {
            permissionsPending = true;
            ActivityCompat.requestPermissions(view.getActivity(),
                    missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void startSkipTimer() {
        secondsLeft = SKIP_SECONDS;
        tick.run();
    }

    @Override
    public void handlePermissionResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // Bounding by both array lengths keeps differing lengths in range. Denials are only
        // logged, and navigation proceeds either way.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "permission denied: " + permissions[i]);
            }
        }
        permissionsPending = false;
        if (countdownOver) {
            navigateNext();
        }
    }

    /** The service's advertisement when it has one, else the next screen. */
    private void navigateNext() {
        // The splash is finished right after starting the next screen, so back navigation does not
        // return to it.
        baseView.startActivity(hasAdvertisement
                ? new Intent(baseView, AdvertisementActivity.class) : nextScreen(baseView));
        baseView.finish();
    }

    /**
     * The screen after the splash and its advertisement. Nobody signed in: the sign-in page; else
     * the main page or the profile wizard.
     */
    public static Intent nextScreen(Context context) {
        // TextUtils.isEmpty treats both a null id and an empty id as signed out.
        return TextUtils.isEmpty(AccountManager.getInstance().getId())
                ? new Intent(context, LoginActivity.class)
                : LoginActivity.signedInScreen(context);
    }
}
