package com.belnelia.logic.external.adapter;

/**
 * Finds the adapter of a third-party platform. Adapters ship as optional classes named
 * {@code com.belnelia.adapter.<alias>.<Kind>Adapter}, Kind being Splash, Banner or Interstitial;
 * a platform without one has no ads of that kind.
 */
public final class PlatformAdapterFactory {

    private PlatformAdapterFactory() {
    }

    /**
     * A new adapter for the request type ("_splash", "_banner" or "_inst") and platform alias, or
     * null when there is none.
     */
    public static BaseAdapter generate(String requestAdType, String alias) {
        String kind;
        if ("_splash".equals(requestAdType)) {
            kind = "Splash";
        } else if ("_banner".equals(requestAdType)) {
            kind = "Banner";
        } else if ("_inst".equals(requestAdType)) {
            kind = "Interstitial";
        } else {
            return null;
        }
        if (alias == null || alias.length() == 0) {
            return null;
        }
        try {
            Class<?> type = Class.forName("com.belnelia.adapter." + alias.toLowerCase() + "." + kind
                    + "Adapter");
            return (BaseAdapter) type.newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
