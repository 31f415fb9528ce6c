/*
 * Turns ad load-state notifications into popup actions and listener callbacks;
 * FloatingAdPopup.createAdView registers it through the view options. It shares the popup's
 * container field. Clearing that field on close means a later FIRST_URL_LOADED neither reveals the
 * ad nor reports exposure. URL_CHANGED, START_DOWNLOAD and BROWSER_CLOSED are deliberately
 * ignored.
 */
package com.belnelia.inner.floatingad;

import android.view.View;

import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.logic.interfaces.AdInterstitialListener;

import java.util.Observable;
import java.util.Observer;

class AdStateObserver implements Observer {
    final AdInterstitialListener listener;
    final FloatingAdPopup popup;

    AdStateObserver(FloatingAdPopup popup, AdInterstitialListener listener) {
        this.popup = popup;
        this.listener = listener;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data != null) {
            // Compared by identity, so only the AdLoadState constants themselves match; any other
            // non-null payload falls through with no effect.
            if (data == AdLoadState.FIRST_URL_LOADED) {
                // Reveals the container hidden in loadAd and reports exposure when the first URL
                // loads, unless the ad has been closed or let go by then.
                if (popup.container != null) {
                    popup.container.setVisibility(View.VISIBLE);
                    if (listener != null) listener.onAdExposure();
                }
            } else if (data == AdLoadState.REQUEST_CLOSE) {
                // Nulling the container after dismissing makes a repeated close skip the dismiss,
                // while onAdClosed still fires on every close notification.
                if (popup.container != null) {
                    popup.dismiss();
                    popup.container = null;
                }
                if (listener != null) {
                    listener.onAdClosed();
                }
            } else if (data == AdLoadState.URL_CHANGED) {
            } else if (data == AdLoadState.LEFT_APPLICATION) {
                if (listener != null) listener.onAdLeftApplication();
            } else if (data == AdLoadState.CLICKED) {
                if (listener != null) listener.onAdClicked();
            } else if (data == AdLoadState.START_DOWNLOAD) {
            } else if (data == AdLoadState.BROWSER_CLOSED) {
            }
        }
    }
}
