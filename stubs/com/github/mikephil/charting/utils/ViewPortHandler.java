/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members the app calls.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

/**
 * The chart's size and its touch matrix, which stays the identity since the stand-in has no
 * zoom or drag.
 */
public class ViewPortHandler {

    private final Matrix mMatrixTouch = new Matrix();

    private float mChartWidth;

    private float mChartHeight;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }
}
