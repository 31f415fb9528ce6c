package com.belnelia.inner.logic.vo;

import com.belnelia.logic.external.adapter.BaseAdapter;

/**
 * A banner loaded by a third-party adapter, which shows it.
 */
public class ThirdSdkBannerAd extends BannerAd {
    public BaseAdapter adapter;
}
