/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members the app calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * An axis: its range and its looks. The looks are only stored. The range is either set with
 * setAxisMinimum/setAxisMaximum or, until those are called or after a reset, taken from the data
 * each time the chart draws.
 */
public abstract class AxisBase extends ComponentBase {

    protected IAxisValueFormatter mValueFormatter;

    protected float mAxisMinimum;

    protected float mAxisMaximum;

    protected boolean mCustomAxisMin;

    protected boolean mCustomAxisMax;

    private boolean mDrawGridLines = true;

    private boolean mDrawAxisLine = true;

    private DashPathEffect mGridDashPathEffect;

    private int mGridColor;

    private float mGridLineWidth = 1f;

    private int mAxisLineColor;

    private float mAxisLineWidth = 1f;

    private float mGranularity = 1f;

    private int mLabelCount = 6;

    private boolean mForceLabels;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    /**
     * The minimum is taken from the data again at the next draw.
     */
    public void resetAxisMinimum() {
        mCustomAxisMin = false;
    }

    public void resetAxisMaximum() {
        mCustomAxisMax = false;
    }

    /**
     * The value set, or the one computed at the last draw.
     */
    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Called by the chart before drawing with the range of its data. Ends that were set stay.
     */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomAxisMin) {
            mAxisMinimum = dataMin;
        }
        if (!mCustomAxisMax) {
            mAxisMaximum = dataMax;
        }
    }

    /**
     * No limit lines are ever added, so there is nothing to remove.
     */
    public void removeAllLimitLines() {
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setGridDashedLine(DashPathEffect effect) {
        mGridDashPathEffect = effect;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }
}
