package com.belnelia.inner.logic.def;

/**
 * Where a click on an ad leads: its landing address.
 */
public class Target {

    public final String url;

    Target(String url) {
        this.url = url;
    }

    /** The target of a landing address; null when there is none. */
    public static Target getTargetBy(String landingUrl) {
        if (landingUrl == null || landingUrl.trim().length() == 0) {
            return null;
        }
        return new Target(landingUrl.trim());
    }

    @Override
    public String toString() {
        return "Target{" + url + "}";
    }
}
