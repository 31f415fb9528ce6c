/*
 * Chart highlight with a flag for the minimum value, which BalloonMarkerView reads to put its
 * label below the point instead of above.
 */
package com.quarinor.phicare.ui.widgets.lineChart;

import com.github.mikephil.charting.highlight.Highlight;

public class DataLineHighlighter extends Highlight
{
    private boolean mIsMinValue = false;

    public DataLineHighlighter(float x, float y, int dataSetIndex)
    {
        super(x, y, dataSetIndex);
    }

    public void setMinValue(boolean b)
    {
        mIsMinValue = b;
    }

    public boolean isMinValue()
    {
        return mIsMinValue;
    }
}
