package com.quarinor.phicare.ui.widgets.lineChart;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * X-axis renderer of a DataLineChart. It knows its chart and the time range shown (month,
 * season or year), which decide where the date labels go.
 */
public class DataLineXAxisRenderer extends XAxisRenderer {

    private DataLineChart mLineChart;
    private DataLine.Range mRange;

    public DataLineXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis,
            Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    public void setLineChart(DataLineChart lineChart) {
        mLineChart = lineChart;
    }

    /**
     * null when the chart was made without a range.
     */
    public void setDataRange(DataLine.Range range) {
        mRange = range;
    }
}
