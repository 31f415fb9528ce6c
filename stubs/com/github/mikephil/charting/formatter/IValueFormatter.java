/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members the app calls.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Turns a data value into the text drawn next to its point.
 */
public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex,
            ViewPortHandler viewPortHandler);
}
