package com.belnelia.inner.logic.vo;

import com.belnelia.logic.external.adapter.BaseAdapter;

/**
 * An interstitial loaded by a third-party adapter, which shows it.
 */
public class ThirdSdkFloatingAd extends FloatingAd {
    public BaseAdapter adapter;
}
