/*
 * Labels body-fat values by passing them through Format.formatNumber with mDigitsCount places and
 * appending " %"; the data-value and axis-value overrides do the same. The digit count is 1 unless
 * the int constructor sets it.
 */
package com.quarinor.phicare.ui.widgets.lineChart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class WeightPercentFormatter extends PercentFormatter {
    private static final String TAG = "MyPercentFormatter";
    protected DecimalFormat mFormat;
    protected int mDigitsCount = 1;

    public WeightPercentFormatter() {
        mFormat = new DecimalFormat("###,###,##0.0");
    }

    public WeightPercentFormatter(int digitsCount) {
        mDigitsCount = digitsCount;
    }

    public WeightPercentFormatter(DecimalFormat format) {
        this.mFormat = format;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
        ViewPortHandler viewPortHandler) {
        return Format.formatNumber(value, mDigitsCount) + " %";
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return Format.formatNumber(value, mDigitsCount) + " %";
    }

    @Override
    public int getDecimalDigits() {
        // Reports the digit count the overrides format with.
        return mDigitsCount;
    }
}
