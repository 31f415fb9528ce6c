/*
 * Restores the cookies saved under one pin into the web view cookie store and the HTTP client, as
 * a Runnable. run loads the pin's unit through the manager and drops expired cookies. It stops if
 * the manager says the unit was saved on another day. Otherwise it writes each host's pairs to the
 * web store, flushes, and hands the remaining cookies to the client. The listener is called from
 * finally, so it hears the end after a restore, a stale skip or a thrown exception.
 */
package com.belnelia.inner.logic.utils.http;

import android.content.Context;

import com.belnelia.inner.logic.HttpSupport;
import com.belnelia.inner.logic.utils.LogUtils;
import com.tencent.smtt.sdk.CookieManager;

import java.util.Map;

/**
 * Restores the cookies saved under a pin: the web views' into the web cookie store, the HTTP
 * client's into the client. Cookies saved on another day are stale and not restored. The
 * listener hears when it is done either way.
 */
class SyncCookiesTask implements Runnable {

    final EnhCookieManager manager;
    final Context context;
    final HttpSupport client;
    final String pin;
    final EnhCookieManager.CookieSyncListener listener;

    SyncCookiesTask(EnhCookieManager manager, Context context, HttpSupport client, String pin,
            EnhCookieManager.CookieSyncListener listener) {
        this.manager = manager;
        this.context = context;
        this.client = client;
        this.pin = pin;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            CookieUnit unit = manager.loadCookieUnit(pin);
            unit.clearExpired();
            // This return still reaches the finally below, so the listener is told even though
            // nothing was restored.
            if (manager.isDifferentDay(unit.lastSaveTime)) {
                LogUtils.info("cookies of pin " + pin + " are from another day, not restored");
                return;
            }
            try {
                // Web store errors are caught on their own, so the HTTP client below still gets
                // its cookies.
                CookieManager web = CookieManager.getInstance();
                for (Map.Entry<String, String> host : unit.cookies.entrySet()) {
                    String url = manager.makeSimpleUrl(host.getKey());
                    // A host's value is a ";"-joined list: "a=1; b=2; " gives "a=1" and "b=2"
                    // after trimming, and the empty last piece is skipped.
                    for (String pair : host.getValue().split(";")) {
                        if (pair.trim().length() > 0) {
                            web.setCookie(url, pair.trim());
                        }
                    }
                }
                web.flush();
            } catch (RuntimeException e) {
                LogUtils.warn("web view cookies not restored", e);
            }
            // With no client, only the web views get the cookies.
            if (client != null) {
                client.replaceCookies(unit.getHttpCookies());
            }
        } finally {
            if (listener != null) {
                listener.onSyncDone();
            }
        }
    }
}
