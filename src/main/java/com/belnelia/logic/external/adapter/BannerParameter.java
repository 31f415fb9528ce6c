/*
 * Bundles the inputs a banner adapter's load takes: activity, host listener, platform and ad-space
 * mappings, and a container view.
 */
package com.belnelia.logic.external.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.belnelia.logic.interfaces.AdBannerListener;

import org.json.JSONObject;

/**
 * What a banner adapter is given.
 */
public class BannerParameter {
    public Activity activity;
    public AdBannerListener listener;
    public JSONObject platformMapping;
    public JSONObject spaceMapping;
    public ViewGroup container;
}
