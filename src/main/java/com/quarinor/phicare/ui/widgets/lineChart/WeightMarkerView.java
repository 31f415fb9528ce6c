package com.quarinor.phicare.ui.widgets.lineChart;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Balloon above a point of the home weight or body-fat chart, showing its value: a weight with 2
 * decimals, a body fat with 1 decimal and "%". The value goes into the first TextView of the
 * layout given to the constructor.
 */
public class WeightMarkerView extends MarkerView {

    /** Chart type of the weight chart. */
    public static final int TYPE_WEIGHT = 0x2001;
    /** Chart type of the body-fat chart. */
    public static final int TYPE_FAT = 0x2002;

    private static final int WEIGHT_DIGITS = 2;
    private static final int FAT_DIGITS = 1;

    private final TextView mContentView;
    private final MPPointF mOffset = new MPPointF();
    private final float mGap;
    private int mChartType = TYPE_WEIGHT;

    public WeightMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        TextView content = findTextView(this);
        if (content == null) {
            // A layout without a TextView still shows the value.
            content = new TextView(context);
            addView(content);
        }
        mContentView = content;
        mGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
    }

    /**
     * TYPE_WEIGHT (8193) or TYPE_FAT (8194); any other value is shown as a weight.
     */
    public void setChartType(int chartType) {
        mChartType = chartType;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (mChartType == TYPE_FAT) {
            mContentView.setText(Format.formatDigit(e.getY(), FAT_DIGITS) + "%");
        } else {
            mContentView.setText(Format.formatDigit(e.getY(), WEIGHT_DIGITS));
        }
        super.refreshContent(e, highlight);
    }

    /**
     * Centred above the point, with a small gap for the highlight circle.
     */
    @Override
    public MPPointF getOffset() {
        mOffset.x = -getWidth() / 2f;
        mOffset.y = -getHeight() - mGap;
        return mOffset;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
