package com.belnelia.logic.external.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belnelia.logic.interfaces.AdSplashListener;

import org.json.JSONObject;

/**
 * What a splash adapter is given: where to show the ad, for how long, and the platform's and the
 * ad space's mapping.
 */
public class SplashParameter {
    public Activity activity;
    public ViewGroup container;
    /** Milliseconds; null when the host set none. */
    public Integer timeout;
    public AdSplashListener listener;
    public JSONObject platformMapping;
    public Animator animator;
    public View skipBtn;
    public JSONObject spaceMapping;
}
