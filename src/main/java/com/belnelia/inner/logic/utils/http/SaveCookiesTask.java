package com.belnelia.inner.logic.utils.http;

import android.content.Context;

import com.belnelia.inner.logic.utils.LangUtil;
import com.belnelia.inner.logic.utils.LogUtils;
import com.belnelia.inner.widget.AdEntry;
import com.tencent.smtt.sdk.CookieManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Saves, under a pin, the web views' cookies of the entries' hosts and the given HTTP client
 * cookies (host to cookie string).
 */
class SaveCookiesTask implements Runnable {

    final EnhCookieManager manager;
    final Context context;
    final String pin;
    final HashSet<AdEntry> packages;
    final Map<String, String> initCookies;

    SaveCookiesTask(EnhCookieManager manager, Context context, String pin, HashSet<AdEntry> packages,
            Map<String, String> initCookies) {
        this.manager = manager;
        this.context = context;
        this.pin = pin;
        this.packages = packages;
        this.initCookies = initCookies;
    }

    @Override
    public void run() {
        HashMap<String, String> webCookies = new HashMap<String, String>();
        if (packages != null) {
            try {
                CookieManager web = CookieManager.getInstance();
                for (AdEntry entry : manager.domain(packages)) {
                    String cookie = web.getCookie(manager.makeSimpleUrl(entry.getUrl()));
                    if (!LangUtil.isBlank(cookie)) {
                        webCookies.put(entry.getUrl(), cookie);
                    }
                }
            } catch (RuntimeException e) {
                LogUtils.warn("web view cookies not read", e);
            }
        }
        CookieUnit unit = new CookieUnit(webCookies);
        unit.addHttpCookies(initCookies);
        if (!manager.saveCookiesToFile(pin, unit)) {
            LogUtils.warn("cookies of pin " + pin + " not saved");
        }
    }
}
