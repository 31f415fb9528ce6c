package com.quarinor.phicare.presenter.advertisement;

import android.content.Context;

/**
 * The advertisement screen and its presenter.
 */
public interface AdvertisementContract {

    interface ViewCallback {
        Context getContext();

        /** Shows the seconds left before the screen leaves by itself. */
        void showCountdown(String str);
    }
}
