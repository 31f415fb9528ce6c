/*
 * Holds one page address as a value object whose equality and hash depend on the address alone, so
 * entries can serve as set members or map keys.
 */
package com.belnelia.inner.widget;

/**
 * A page an ad led to, by its address (or host).
 */
public class AdEntry {

    private String url;

    public AdEntry(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AdEntry)) {
            return false;
        }
        String otherUrl = ((AdEntry) other).url;
        return url == null ? otherUrl == null : url.equals(otherUrl);
    }

    @Override
    public int hashCode() {
        // 0 for a null address, matching equals, where null equals only null.
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public String toString() {
        return "AdEntry{" + url + "}";
    }
}
