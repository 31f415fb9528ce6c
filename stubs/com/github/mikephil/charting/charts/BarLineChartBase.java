/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

/**
 * Chart with an x-axis and two y-axes. onDraw scales the data into the view (inside its padding)
 * by the x-axis range and the left axis range, draws each data set as a polyline in its colour,
 * then the markers. Axes, grid, labels and values are not drawn, and there is no zoom or drag.
 */
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends
        IBarLineScatterCandleBubbleDataSet<? extends Entry>>> extends Chart<T> {

    protected YAxis mAxisLeft;

    /**
     * The right axis is never calculated or used for drawing here, while MPAndroidChart scales
     * data sets bound to the right axis by it.
     */
    protected YAxis mAxisRight;

    protected Transformer mLeftAxisTransformer;

    protected XAxisRenderer mXAxisRenderer;

    protected boolean mDragEnabled;

    protected boolean mScaleXEnabled;

    protected boolean mScaleYEnabled;

    protected boolean mPinchZoomEnabled;

    protected boolean mDoubleTapToZoomEnabled;

    private Paint mLinePaint;

    private Paint mTextPaint;

    private Path mLinePath;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Fields are set here rather than by initializers, which would run after init() and undo what
    // a subclass's init() changed.
    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mDragEnabled = true;
        mScaleXEnabled = true;
        mScaleYEnabled = true;
        mDoubleTapToZoomEnabled = true;
        float density = getResources().getDisplayMetrics().density;
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(1.5f * density);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12f * density);
        mLinePath = new Path();
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The no-data text shows here also when data is set but holds no entry; MPAndroidChart
        // shows it only when the data is null.
        if (!calculateAxes()) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        for (IBarLineScatterCandleBubbleDataSet<? extends Entry> set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        drawMarkers(canvas);
    }

    /**
     * Calls refreshContent and draw of the marker for each highlight that matches an entry.
     */
    protected void drawMarkers(Canvas canvas) {
        if (mMarker == null || mIndicesToHighlight == null || mData == null) {
            return;
        }
        // Unlike MPAndroidChart, which honours the draw-markers setting and skips highlights whose
        // point falls outside the content area, this draws a marker for each highlight with a
        // matching entry, even one that fixed axis ends push outside the view.
        for (Highlight high : mIndicesToHighlight) {
            Entry e = high == null ? null : mData.getEntryForHighlight(high);
            if (e == null) {
                continue;
            }
            mMarker.refreshContent(e, high);
            mMarker.draw(canvas, toPixelX(e.getX()), toPixelY(e.getY()));
        }
    }

    /**
     * Sets the x-axis and left axis ranges from all entries. False when there is no entry.
     */
    private boolean calculateAxes() {
        if (mData == null) {
            return false;
        }
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        boolean hasEntries = false;
        for (IBarLineScatterCandleBubbleDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            hasEntries = true;
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
        if (!hasEntries) {
            return false;
        }
        mXAxis.calculate(xMin, xMax);
        mAxisLeft.calculate(yMin, yMax);
        return true;
    }

    private void drawDataSet(Canvas canvas, IBarLineScatterCandleBubbleDataSet<? extends Entry> set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        mLinePaint.setColor(set.getColor());
        Entry first = set.getEntryForIndex(0);
        if (count == 1) {
            canvas.drawPoint(toPixelX(first.getX()), toPixelY(first.getY()), mLinePaint);
            return;
        }
        mLinePath.reset();
        mLinePath.moveTo(toPixelX(first.getX()), toPixelY(first.getY()));
        for (int i = 1; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            mLinePath.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
        }
        canvas.drawPath(mLinePath, mLinePaint);
    }

    // An axis with an empty range puts every value in the middle.
    private float toPixelX(float x) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        if (range == 0f) {
            return left + width / 2f;
        }
        return left + (x - mXAxis.getAxisMinimum()) / range * width;
    }

    private float toPixelY(float y) {
        float top = getPaddingTop();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float range = mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum();
        if (range == 0f) {
            return top + height / 2f;
        }
        return top + (mAxisLeft.getAxisMaximum() - y) / range * height;
    }
}
