package com.belnelia.inner.logic.vo;

import com.belnelia.inner.logic.HttpSupport;
import com.belnelia.inner.logic.RealTimeTrackProcessor;
import com.belnelia.inner.logic.def.Target;
import com.belnelia.inner.logic.service.platform.harmight.HarmightRespObj;
import com.belnelia.inner.logic.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad as a platform answered it: its tracking addresses, its target and extras. It downloads
 * its own files and sends its own tracking (each event once) through the track processor.
 */
public class Ad extends HttpSupport {

    /** The platform meta's id the ad came through. */
    public String pid;
    /** Tracking addresses: click, impression, effective click (open), download, install, activation. */
    public String clickUrl;
    public String showUrl;
    public String eSysClickUrl;
    public String downloadUrl;
    public String installUrl;
    public String activateUrl;
    public String reactivateUrl;
    /** The platform's follow-up data, when it sent some. */
    public HarmightRespObj.Fu fu;
    /** Extras for loading the ad's pages ("bundle", "User-Agent"); never null. */
    public final Map<String, String> ext = new HashMap<String, String>();
    public WebSettingsConfig webSettingsConfig;
    /** Alias of the platform the ad came from. */
    public String platform;
    /** Where a click leads; null when nowhere. */
    public Target target;

    protected float throwRate;
    protected boolean clearCookies;

    private boolean shown;
    private boolean clicked;
    private boolean eClicked;
    private boolean frozen;

    /** "1" banner, "2" floating, "0" other kinds. */
    public String getAlias() {
        return "0";
    }

    /** Share (0 to 1) of loads in which the ad is kept hidden. */
    public void setThrowRate(float throwRate) {
        this.throwRate = throwRate;
    }

    public void setClearCookies(boolean clearCookies) {
        this.clearCookies = clearCookies;
    }

    /** True, at the throw rate, when this load of the ad is to stay hidden. */
    public boolean shouldThrow() {
        return throwRate > 0 && Math.random() < throwRate;
    }

    /** The ad is on screen: sends the impression tracking. */
    public void show() {
        if (mark(0)) {
            send(showUrl, "impression");
        }
    }

    /**
     * The user clicked the ad: sends the click tracking. {@code url} is the address the click
     * went to, null for a tap on the ad itself.
     */
    public void click(String url) {
        if (mark(1)) {
            LogUtils.debug("ad clicked, to " + url);
            send(clickUrl, "click");
        }
    }

    /** The click reached its landing page ({@code url}): sends the effective-click tracking. */
    public void eClick(String url) {
        if (mark(2)) {
            LogUtils.debug("landing reached: " + url);
            send(eSysClickUrl, "open");
        }
    }

    /** The ad was handed to another app; it sends no more tracking. */
    public synchronized void frozen() {
        frozen = true;
    }

    /** A downloaded file of the ad's (its app) is complete: sends the download tracking. */
    public void downloaded(String path) {
        LogUtils.info("ad download complete: " + path);
        send(downloadUrl, "download");
    }

    private synchronized boolean mark(int event) {
        if (frozen) {
            return false;
        }
        boolean first;
        if (event == 0) {
            first = !shown;
            shown = true;
        } else if (event == 1) {
            first = !clicked;
            clicked = true;
        } else {
            first = !eClicked;
            eClicked = true;
        }
        return first;
    }

    private void send(String url, String event) {
        LogUtils.debug("track " + event + ": " + url);
        RealTimeTrackProcessor.get().send(url, null, null);
    }
}
