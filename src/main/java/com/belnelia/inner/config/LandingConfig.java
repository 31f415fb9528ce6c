package com.belnelia.inner.config;

import com.belnelia.logic.external.CustomLandingTitle;

/**
 * Settings of the landing-page browser that hold for every ad.
 */
public final class LandingConfig {

    /** The title bar style of every landing page that has no style of its own; null for the default. */
    public static volatile CustomLandingTitle customLandingTitle;

    private LandingConfig() {
    }
}
