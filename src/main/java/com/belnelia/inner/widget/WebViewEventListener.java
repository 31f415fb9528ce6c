package com.belnelia.inner.widget;

/**
 * What an ad's web view reports of its loading.
 */
public interface WebViewEventListener {

    void onPageStarted(String url);

    void onPageFinished(String url);

    /** True when the listener took the navigation, so the web view does not load it. */
    boolean shouldOverrideUrl(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);
}
