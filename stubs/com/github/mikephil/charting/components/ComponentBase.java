/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members the app calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Settings shared by axes, description and legend. They are only stored.
 */
public abstract class ComponentBase {

    protected boolean mEnabled = true;

    protected float mYOffset;

    protected float mTextSize;

    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    /**
     * The size in dp, as in the library; it is stored as given.
     */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
