package com.belnelia.logic.external.adapter;

/**
 * An adapter that loads ads from a third-party ad SDK for the mediation platform.
 */
public abstract class BaseAdapter {

    /**
     * Loads ads with the given parameter (a SplashParameter, BannerParameter or
     * InterstitialParam); answers how many were loaded, more than 0 on success.
     */
    public abstract int loadAd(Object param);
}
