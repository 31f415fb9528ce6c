/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members the app calls.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Prints values with a fixed number of decimals and grouping, e.g. 1234.5 with 2 digits gives
 * "1,234.50".
 */
public class DefaultValueFormatter implements IValueFormatter {

    private DecimalFormat mFormat;

    public DefaultValueFormatter(int digits) {
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        mFormat = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
            ViewPortHandler viewPortHandler) {
        return mFormat.format(value);
    }
}
