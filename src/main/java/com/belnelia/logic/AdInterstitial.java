package com.belnelia.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belnelia.inner.floatingad.AdPopup;
import com.belnelia.inner.floatingad.AdPopupWrapper;
import com.belnelia.inner.floatingad.FloatingAdPopup;
import com.belnelia.inner.logic.AdManager;
import com.belnelia.inner.logic.RealTimeTrackProcessor;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.inner.logic.vo.ThirdSdkFloatingAd;
import com.belnelia.logic.external.adapter.BaseInterstitialAdapter;
import com.belnelia.logic.interfaces.AdInterstitialListener;

/**
 * An interstitial ad of one ad space, shown over an activity. Call loadAd(), then showAd() once
 * the listener hears onAdLoaded(); destroy() when the activity ends. Call on the main thread; the
 * listener is called on it. CMain.setAppId must have been called first.
 */
public class AdInterstitial {

    private final Activity activity;
    private final String adSpaceId;
    private final AdInterstitialListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdPopup popup;
    private boolean shown;

    public AdInterstitial(Activity activity, String adSpaceId, AdInterstitialListener listener) {
        this.activity = activity;
        this.adSpaceId = adSpaceId;
        this.listener = listener;
    }

    /** Asks the ad space's platforms for an ad in the background. */
    public void loadAd() {
        if (AdManager.getIt().getContext() == null) {
            if (listener != null) {
                listener.onAdFailedToLoad(1);
            }
            return;
        }
        RealTimeTrackProcessor.get().execute(new Runnable() {
            @Override
            public void run() {
                final FloatingAd ad = AdManager.getIt().requestFloatingAd(activity, adSpaceId, listener);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAdFetched(ad);
                    }
                });
            }
        });
    }

    private void onAdFetched(FloatingAd ad) {
        if (activity.isFinishing()) {
            return;
        }
        if (ad == null) {
            if (listener != null) {
                listener.onAdFailedToLoad(2);
            }
        } else if (ad instanceof ThirdSdkFloatingAd) {
            popup = new AdPopupWrapper((BaseInterstitialAdapter) ((ThirdSdkFloatingAd) ad).adapter);
            if (listener != null) {
                listener.onAdLoaded();
            }
        } else {
            FloatingAdPopup floating = new FloatingAdPopup(listener, activity);
            popup = floating;
            floating.loadAd(ad);
        }
    }

    /** Shows the loaded ad once; does nothing before onAdLoaded. */
    public void showAd() {
        if (popup != null && !shown) {
            shown = true;
            popup.show();
        }
    }

    /** Closes the ad if it is showing and lets it go. */
    public void destroy() {
        if (popup != null) {
            if (shown) {
                popup.dismiss();
            }
            popup.destory();
            popup = null;
        }
    }
}
