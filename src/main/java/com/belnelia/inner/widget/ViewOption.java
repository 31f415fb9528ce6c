package com.belnelia.inner.widget;

import com.belnelia.logic.external.CustomLandingTitle;

import java.util.Observer;

/**
 * How an ad view is built and whom it reports to: size, close button, forced display time,
 * media autoplay, landing title style, and the observer of its states.
 */
public class ViewOption {

    public Observer observer;
    public boolean hasCloseBtn;
    /** Milliseconds before the close button shows; 0 shows it at once. */
    public long forceShowTime;
    public boolean mediaAutoPlay;
    int adWidth;
    int adHeight;
    CustomLandingTitle customLandingTitle;
    boolean opt;

    /** True when the ad is to be loaded without being shown. */
    public boolean isOpt() {
        return opt;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public Observer getObserver() {
        return observer;
    }

    public void setMediaAutoPlay(boolean mediaAutoPlay) {
        this.mediaAutoPlay = mediaAutoPlay;
    }

    public void setHasCloseBtn(boolean hasCloseBtn) {
        this.hasCloseBtn = hasCloseBtn;
    }

    public void setCustomLandingTitle(CustomLandingTitle customLandingTitle) {
        this.customLandingTitle = customLandingTitle;
    }

    public CustomLandingTitle getCustomLandingTitle() {
        return customLandingTitle;
    }
}
