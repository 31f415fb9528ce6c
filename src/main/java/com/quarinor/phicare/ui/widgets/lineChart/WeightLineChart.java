package com.quarinor.phicare.ui.widgets.lineChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Line chart of the home weight card. Each highlighted point gets the highlight circle drawable,
 * centred on it, under whatever marker is set.
 */
public class WeightLineChart extends LineChart {

    private Drawable mHighlightCircle;
    private IMarker mContentMarker;

    public WeightLineChart(Context context) {
        super(context);
        installCircleMarker();
    }

    public WeightLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        installCircleMarker();
    }

    public WeightLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        installCircleMarker();
    }

    /**
     * The chart draws markers only through its one marker, so that marker draws the circle and
     * then the marker set with setMarker.
     */
    private void installCircleMarker() {
        super.setMarker(new CircleMarker());
    }

    /**
     * Drawn at its own size, centred on each highlighted point; null draws none.
     */
    public void setHighlightCircleDrawable(Drawable drawable) {
        mHighlightCircle = drawable;
        invalidate();
    }

    /**
     * The marker drawn above the highlight circle.
     */
    @Override
    public void setMarker(IMarker marker) {
        mContentMarker = marker;
        invalidate();
    }

    private class CircleMarker implements IMarker {

        private final MPPointF mNoOffset = new MPPointF();

        @Override
        public MPPointF getOffset() {
            return mContentMarker != null ? mContentMarker.getOffset() : mNoOffset;
        }

        @Override
        public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
            return mContentMarker != null
                    ? mContentMarker.getOffsetForDrawingAtPoint(posX, posY) : mNoOffset;
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            if (mContentMarker != null) {
                mContentMarker.refreshContent(e, highlight);
            }
        }

        @Override
        public void draw(Canvas canvas, float posX, float posY) {
            if (mHighlightCircle != null) {
                int width = mHighlightCircle.getIntrinsicWidth();
                int height = mHighlightCircle.getIntrinsicHeight();
                if (width <= 0 || height <= 0) {
                    // A drawable without a size of its own, such as a plain colour, gets 10dp.
                    width = height = Math.round(10 * getResources().getDisplayMetrics().density);
                }
                int left = Math.round(posX - width / 2f);
                int top = Math.round(posY - height / 2f);
                mHighlightCircle.setBounds(left, top, left + width, top + height);
                mHighlightCircle.draw(canvas);
            }
            if (mContentMarker != null) {
                mContentMarker.draw(canvas, posX, posY);
            }
        }
    }
}
