package com.belnelia.logic.external.adapter;

import android.app.Activity;

import com.belnelia.logic.interfaces.AdInterstitialListener;

import org.json.JSONObject;

/**
 * What an interstitial adapter is given: the activity to show on, the host's listener, and the
 * platform's and the ad space's mapping (their ids on the third-party platform).
 */
public class InterstitialParam {
    public Activity activity;
    public AdInterstitialListener listener;
    public JSONObject platformMapping;
    public JSONObject spaceMapping;
}
