package com.belnelia.logic.interfaces;

/**
 * What a host hears about an interstitial. Called on the main thread.
 */
public interface AdInterstitialListener {

    /** The ad is ready; show it now. */
    void onAdLoaded();

    /** No ad: 1 the SDK is not initialised, 2 no platform had an ad, 3 the ad cannot be shown. */
    void onAdFailedToLoad(int code);

    /** The ad's content is on screen. */
    void onAdExposure();

    void onAdClicked();

    /** A click took the user from the ad to its landing page or another app. */
    void onAdLeftApplication();

    void onAdClosed();
}
