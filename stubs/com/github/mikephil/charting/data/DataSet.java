/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members the app calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries. The list given is kept, not copied, so changes to it show in the
 * set. Minimum and maximum are computed over the entries on every call; an empty set gives
 * -Float.MAX_VALUE for maxima and Float.MAX_VALUE for minima.
 */
public abstract class DataSet<T extends Entry> {

    public enum Rounding {
        UP
    }

    protected List<T> mValues;

    private String mLabel;

    private int mColor = Color.BLACK;

    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    private IValueFormatter mValueFormatter;

    private float mValueTextSize;

    private int mValueTextColor = Color.BLACK;

    private boolean mDrawValues = true;

    private boolean mHighlightEnabled = true;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label;
    }

    public List<T> getValues() {
        return mValues;
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    /**
     * Inserts the entry before the first entry with a greater x, so an x-ordered list stays
     * ordered.
     */
    public void addEntryOrdered(T e) {
        int index = 0;
        while (index < mValues.size() && mValues.get(index).getX() <= e.getX()) {
            index++;
        }
        mValues.add(index, e);
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T e : mValues) {
            min = Math.min(min, e.getX());
        }
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mValues) {
            max = Math.max(max, e.getX());
        }
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : mValues) {
            min = Math.min(min, e.getY());
        }
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mValues) {
            max = Math.max(max, e.getY());
        }
        return max;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }
}
