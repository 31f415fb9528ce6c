package com.belnelia.inner.logic.service.platform;

import com.belnelia.inner.logic.vo.BrowserAd;

import java.util.Map;

/**
 * A platform that also has pages to open in the browser.
 */
public interface BrowserAdPlatform {

    BrowserAd requestBrowserAd(Map<String, ?> param);
}
