/*
 * A banner ad holding its resource; getAlias reports "1" for this kind.
 */
package com.belnelia.inner.logic.vo;

import com.belnelia.inner.logic.def.Resource;

/**
 * A banner ad.
 */
public class BannerAd extends Ad {

    public Resource resource;

    @Override
    public String getAlias() {
        return "1";
    }
}
