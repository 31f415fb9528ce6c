/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members the app calls.
 */
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Base of the chart touch listeners.
 */
public abstract class ChartTouchListener<T extends Chart<?>> implements View.OnTouchListener {

    /**
     * Kinds of gesture. The stand-in recognises none, so no constants are declared.
     */
    public enum ChartGesture {
    }

    protected T mChart;

    public ChartTouchListener(T chart) {
        mChart = chart;
    }

    /**
     * Highlights the value and tells the chart's selection listener.
     */
    protected void performHighlight(Highlight h, MotionEvent e) {
        mChart.highlightValue(h, true);
    }
}
