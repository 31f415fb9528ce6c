/*
 * Lays out three trend line charts found by id once inflation finishes, and turns their scale
 * gestures into one zoomed or not-zoomed signal for a ChartScaleListener. This layout is the
 * gesture listener of all three charts, and every gesture callback except onChartScale is empty.
 * When mShareMotionEvent is true, each chart's touch listener replays its MotionEvent on the other
 * two charts, so a drag or pinch on one reaches all three.
 */
package com.quarinor.phicare.ui.widgets.balance;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.widgets.lineChart.DataLineChart;

public class DataTrendsChartParent extends LinearLayout implements OnChartGestureListener {

    private static final String TAG = "DataTrendsChartParent";

    /**
     * Read only in onFinishInflate, so a change made after inflation has no effect on the touch
     * listeners.
     */
    private boolean mShareMotionEvent = false;//是否在各图表间同步触摸事件

    private DataLineChart mWeighChart;
    private DataLineChart mFatChart;
    private DataLineChart mBmiChart;
    /**
     * Optional: onChartScale checks for null before each call, so no listener needs to be set.
     */
    private ChartScaleListener mScaleListener;

    public DataTrendsChartParent(Context context) {
        super(context);
    }

    public DataTrendsChartParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataTrendsChartParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the XML children exist, which findViewById needs; the casts expect all three
        // ids to be DataLineChart views inside this layout.
        super.onFinishInflate();

        mWeighChart = (DataLineChart) findViewById(R.id.month_weight_line_chart);
        mFatChart = (DataLineChart) findViewById(R.id.month_fat_line_chart);
        mBmiChart = (DataLineChart) findViewById(R.id.month_bmi_line_chart);

        // Registering this one object on all three charts sends a gesture on any of them to the
        // same callbacks below.
        mWeighChart.setOnChartGestureListener(this);
        mFatChart.setOnChartGestureListener(this);
        mBmiChart.setOnChartGestureListener(this);

        if (mShareMotionEvent) {
            // Each listener returns false, leaving the event unconsumed, so the touched chart
            // still handles it through its own onTouchEvent while the other two receive the same
            // event directly.
            mWeighChart.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    Log.d(TAG, "weighChart onTouch: ");
                    mFatChart.onTouchEvent(ev);
                    mBmiChart.onTouchEvent(ev);
                    return false;
                }
            });

            mFatChart.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    Log.d(TAG, "fatChart onTouch: ");
                    mWeighChart.onTouchEvent(ev);
                    mBmiChart.onTouchEvent(ev);
                    return false;
                }
            });

            mBmiChart.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    Log.d(TAG, "bmiChart onTouch: ");
                    mWeighChart.onTouchEvent(ev);
                    mFatChart.onTouchEvent(ev);
                    return false;
                }
            });
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me,
            ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX,
            float velocityY) {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        // Reports not zoomed as soon as any one chart reads a scale of exactly 1. For example,
        // scales 2.0, 1.0 and 1.5 give false, and 2.0, 1.2 and 1.5 give true. The scaleX and
        // scaleY arguments are not used.
        if (mWeighChart.getScaleX() == 1f || mFatChart.getScaleX() == 1f || mBmiChart
                .getScaleX() == 1f) {
            if (mScaleListener != null) {
                mScaleListener.onChartZoom(false);
            }
        } else {
            if (mScaleListener != null) {
                mScaleListener.onChartZoom(true);
            }
        }
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }

    /**
     * Called after each scale gesture with true only when all three charts read a scale other than
     * 1.
     */
    public interface ChartScaleListener {

        void onChartZoom(boolean zoomable);
    }

    public void setScaleListener(ChartScaleListener listener) {
        mScaleListener = listener;
    }
}
