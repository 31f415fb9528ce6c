/*
 * Shows one interstitial from the SDK. onCreate passes the app id and secret to CMain, sets the
 * landing-page title bar style, then builds an interstitial for the space named in the "adSpaceId"
 * extra and starts loading it. The activity is also the interstitial's listener, so a finished
 * load leads straight to showAd, and the other callbacks only log. onDestroy releases the
 * interstitial, which onCreate always assigns.
 */
package com.belnelia.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.belnelia.logic.AdInterstitial;
import com.belnelia.logic.CMain;
import com.belnelia.logic.interfaces.AdInterstitialListener;

/**
 * The host's part, in short: initialise the SDK with the app id and secret, style the landing
 * pages' title bar, and show one interstitial of an ad space (the extra "adSpaceId" picks another
 * space).
 */
public class ExampleActivity extends Activity implements AdInterstitialListener {

    static final String APP_ID = "example-app";
    static final String APP_SECRET = "example-secret";
    static final String AD_SPACE_ID = "interstitial-image";

    private AdInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CMain.setAppId(getApplication(), APP_ID, APP_SECRET);
        CMain.setBrowserTitleBarStyle(0xFF2B7BE4, Color.WHITE, 0, true);
        String space = getIntent().getStringExtra("adSpaceId");
        // An intent without the extra, such as a plain launch, falls back to "interstitial-image".
        interstitial = new AdInterstitial(this, space != null ? space : AD_SPACE_ID, this);
        interstitial.loadAd();
    }

    @Override
    protected void onDestroy() {
        interstitial.destroy();
        super.onDestroy();
    }

    @Override
    public void onAdLoaded() {
        // The ad is shown only after a load succeeds; a failed load ends in onAdFailedToLoad and
        // shows nothing.
        interstitial.showAd();
    }

    @Override
    public void onAdFailedToLoad(int code) {
        Log.w("example", "no interstitial: " + code);
    }

    @Override
    public void onAdExposure() {
        Log.i("example", "interstitial shown");
    }

    @Override
    public void onAdClicked() {
        Log.i("example", "interstitial clicked");
    }

    @Override
    public void onAdLeftApplication() {
        Log.i("example", "interstitial opened its landing page");
    }

    @Override
    public void onAdClosed() {
        Log.i("example", "interstitial closed");
    }
}
