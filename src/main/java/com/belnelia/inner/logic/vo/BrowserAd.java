package com.belnelia.inner.logic.vo;

/**
 * A page to open in the browser, with its impression tracking address.
 */
public class BrowserAd extends Ad {
    public String url;
}
