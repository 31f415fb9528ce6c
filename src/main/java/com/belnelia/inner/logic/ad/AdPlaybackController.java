package com.belnelia.inner.logic.ad;

import com.belnelia.inner.widget.AdDialog;

/**
 * Keeps which landing dialog is open, so that only one is open at a time.
 */
public final class AdPlaybackController {

    /** The landing dialog open now, or null. */
    public static AdDialog currentDialog;

    private AdPlaybackController() {
    }
}
