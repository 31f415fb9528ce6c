package com.belnelia.inner.logic.vo;

import com.belnelia.inner.logic.def.Resource;

/**
 * An interstitial (floating) ad.
 */
public class FloatingAd extends Ad {

    public Resource resource;
    private int imageW;
    private int imageH;
    private String adLogoPath;

    public void setImageW(int imageW) {
        this.imageW = imageW;
    }

    public void setImageH(int imageH) {
        this.imageH = imageH;
    }

    /** The image's width as the platform gave it; 0 when unknown. */
    public int getImageW() {
        return imageW;
    }

    public int getImageH() {
        return imageH;
    }

    /** File of the platform's logo to show on the ad; null for none. */
    public String getAdLogoPath() {
        return adLogoPath;
    }

    @Override
    public String getAlias() {
        return "2";
    }
}
