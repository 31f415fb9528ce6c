package com.belnelia.inner.logic.vo;

/**
 * How an ad's web view is set up.
 */
public class WebSettingsConfig {
    public boolean javaScriptEnabled = true;
    public boolean domStorageEnabled = true;
}
