package com.belnelia.inner.logic.def;

/**
 * What an ad view reports to its observers.
 */
public enum AdLoadState {
    /** The content is shown for the first time. */
    FIRST_URL_LOADED,
    /** The user asked to close the ad. */
    REQUEST_CLOSE,
    /** The ad's page moved to another address. */
    URL_CHANGED,
    /** A click took the user from the ad to its landing page. */
    LEFT_APPLICATION,
    CLICKED,
    START_DOWNLOAD,
    /** The landing-page browser was closed. */
    BROWSER_CLOSED,
    /** The user stays on the ad (scrolls in it or steps back). */
    STAY,
    FAILED
}
