package com.belnelia.inner.logic.service.platform;

import org.json.JSONObject;

/**
 * What the settings say about a platform: its id, whether cookies are cleared before its
 * requests, and the share of its ads kept hidden.
 */
public class PlatformMeta {

    /** Shares (0 to 1) of banner and floating ads kept hidden. */
    public static class ThrowRate {
        float banner;
        float floating;

        public float getBannerRate() {
            return banner;
        }

        public float getFloatingRate() {
            return floating;
        }
    }

    public String pid;
    public boolean clearCookies;
    public ThrowRate throwRate = new ThrowRate();

    /** Reads the meta from the platform's object in the settings. */
    public void from(JSONObject data) {
        pid = data.optString("pid", null);
        clearCookies = data.optBoolean("clearCookies", false);
        JSONObject rate = data.optJSONObject("throwRate");
        throwRate = new ThrowRate();
        if (rate != null) {
            throwRate.banner = (float) rate.optDouble("banner", 0);
            throwRate.floating = (float) rate.optDouble("floating", 0);
        }
    }
}
