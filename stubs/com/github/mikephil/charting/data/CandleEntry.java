/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members the app calls.
 */
package com.github.mikephil.charting.data;

/**
 * Candle point. The app only checks for this type and reads the high value; y is the middle of
 * the shadow range.
 */
public class CandleEntry extends Entry {

    private float mShadowHigh;

    private float mShadowLow;

    private float mOpen;

    private float mClose;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        mShadowHigh = shadowH;
        mShadowLow = shadowL;
        mOpen = open;
        mClose = close;
    }

    public float getHigh() {
        return mShadowHigh;
    }
}
