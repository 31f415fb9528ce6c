package com.belnelia.inner.logic;

import android.content.Context;

import com.belnelia.inner.logic.utils.LogUtils;
import com.tencent.smtt.sdk.CookieManager;

/**
 * Clears the cookies a platform's requests and pages would carry.
 */
public final class CookieHelper {

    private CookieHelper() {
    }

    /**
     * Removes the web views' cookies and, when {@code includeHttpClient} is true, those of the
     * SDK's HTTP client.
     */
    public static void clearCookies(Context context, boolean includeHttpClient) {
        try {
            CookieManager cookies = CookieManager.getInstance();
            cookies.removeAllCookie();
            cookies.flush();
        } catch (RuntimeException e) {
            LogUtils.warn("web view cookies not cleared", e);
        }
        if (includeHttpClient) {
            HttpSupport.clearCookie();
        }
    }
}
