package com.belnelia.logic.external.adapter;

/**
 * An adapter whose loaded ad is an interstitial that it shows, dismisses and releases itself.
 */
public abstract class BaseInterstitialAdapter extends BaseAdapter {

    public abstract void show();

    public abstract void dismiss();

    public abstract void destory();
}
