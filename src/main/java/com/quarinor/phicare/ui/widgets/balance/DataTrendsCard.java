/*
 * Draws one body-data trend as a filled line chart over a date axis, and shows an empty-state
 * layout when no point has a value above zero. The constructors inflate the layout and set up the
 * chart, the axes and the marker once. After that, each updateChart call rebuilds the data set
 * from a TrendData list. X values are day counts since the epoch: the axis formatter turns them
 * back into month/day labels, and setAxisMaximum sets the visible range from the first day to
 * mMaxDayCount days later. mChartType chooses the marker's text format and names the data set.
 */
package com.quarinor.phicare.ui.widgets.balance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.adapter.DataTrendsAdapter;
import com.quarinor.phicare.ui.widgets.lineChart.BalloonMarkerView;
import com.quarinor.phicare.ui.widgets.lineChart.DataLine;
import com.quarinor.phicare.ui.widgets.lineChart.DataLineChart;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class DataTrendsCard extends LinearLayout {

    private TextView mNameView;
    private TextView mNameUnitView;
    private DataLineChart mLineChart;
    private ArrayList<Entry> mEntryList;
    /**
     * Milliseconds in one day. It converts between the day-count X values and epoch milliseconds.
     */
    public static long DAY_MILLIS = 24L * 60L * 60L * 1000L;
    private static final String TAG = DataTrendsCard.class.getSimpleName();
    /**
     * Label count and visible span in days. The Range constructor replaces these defaults before
     * init runs, because configChartCustom reads mLabelCount and mRange during init.
     */
    public int mLabelCount = 5;
    public int mMaxDayCount = 30;
    public DataLine.Range mRange;

    /**
     * First and last X of the latest list. They come from every point, including points dropped
     * for having no value.
     */
    private long mAxisMin;
    private long mAxisMax;

    public String mName;
    public String mNameUnit;

    /**
     * Name of a ChartType constant, or empty. Set it before updating, because it chooses the
     * marker format and names the data set.
     */
    public String mChartType;

    private RelativeLayout mEmptyLayout;

    public DataTrendsCard(Context context) {
        super(context);
        init();
    }

    public DataTrendsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Stores the range values before calling init, which applies them to the chart. The other
     * constructors keep the 5-label, 30-day defaults and leave mRange null.
     */
    public DataTrendsCard(Context context, DataLine.Range range) {
        super(context);
        mLabelCount = range.labelCount;
        mMaxDayCount = range.maxDayCount;
        mRange = range;
        init();
    }

    /**
     * The order matters: the views are found after inflating, and the chart is set up before any
     * data arrives.
     */
    private void init() {
        inflate(getContext(), R.layout.data_trends_card, this);
        mNameView = (TextView) findViewById(R.id.chart_data_name);
        mNameUnitView = (TextView) findViewById(R.id.chart_data_name_unit);
        mLineChart = (DataLineChart) findViewById(R.id.data_line_chart);
        mEmptyLayout = (RelativeLayout) findViewById(R.id.chart_empty_layout);
        configChartCustom(mLineChart);
        setMarkerView(mLineChart);
        mEntryList = new ArrayList<Entry>();
    }

    /**
     * Call after setting mName and mNameUnit. An empty unit hides the unit view, any other shows
     * it.
     */
    public void resetHeader() {
        mNameView.setText(mName);
        if (!TextUtils.isEmpty(mNameUnit)) {
            mNameUnitView.setText(getResources().getString(R.string.body_data_name_unit,
                    mNameUnit));
            mNameUnitView.setVisibility(VISIBLE);
        } else {
            mNameUnitView.setVisibility(GONE);
        }
    }

    private void setMarkerView(DataLineChart lineChart) {
        BalloonMarkerView dashMarkerView = new BalloonMarkerView(getContext(),
                R.drawable.weight_marker_bg, R.drawable.selected_circle_weight);
        dashMarkerView.setChartView(lineChart);
        lineChart.setMarker(dashMarkerView);
        // The marker shows the highlighted value: weight through formatWeight, fat with a trailing
        // %, other types through formatValue, and the raw float when mChartType is empty. A
        // non-empty mChartType that names no ChartType constant makes valueOf throw
        // IllegalArgumentException.
        dashMarkerView.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String markerText;
                if (!TextUtils.isEmpty(mChartType)) {
                    DataTrendsAdapter.ChartType type = DataTrendsAdapter.ChartType.valueOf(mChartType);
                    switch (type) {
                        case WEIGHT:
                            markerText = "" + CommonUtils.formatWeight(value);
                            break;
                        case FAT:
                            markerText = CommonUtils.formatValue(value) + "%";
                            break;
                        default:
                            markerText = CommonUtils.formatValue(value);
                            break;
                    }
                } else {
                    markerText = "" + value;
                }
                return markerText;
            }
        });
    }

    /**
     * Replaces the chart content. Only points with Y above zero become entries, and the empty
     * layout is shown unless at least one such point exists. The axis bounds come from the first
     * and last points. Example: X runs from 100 to 129 and the point at 100 is zero; the line
     * starts at 101, but the axis still starts at 100.
     */
    public void updateChart(DataTrendsAdapter.TrendData trendData) {
        mEntryList.clear();
        final boolean adapterHasData = entryListHasData(trendData);
        mLineChart.setVisibility(adapterHasData ? VISIBLE : GONE);
        mEmptyLayout.setVisibility(adapterHasData ? GONE : VISIBLE);
        for (int i = 0; i < trendData.list.size(); i++) {
            Entry entryTemp = trendData.list.get(i);
            if (entryTemp.getY() > 0) {
                mEntryList.add(new Entry(entryTemp.getX(), entryTemp.getY()));
                Logger.d(TAG, "add " + entryTemp.getY());

            }
            if (i == 0) {
                mAxisMin = (long) trendData.list.get(i).getX();
            }
            if (i == trendData.list.size() - 1) {
                mAxisMax = (long) trendData.list.get(i).getX();
            }

        }

        fillChart();
    }

    private void fillChart() {
        Log.d(TAG, "fillChart: ");
        // The data must be set before the max and min are highlighted and the axis is fixed, and
        // invalidate then redraws with the new range.
        LineDataSet dataSet = new LineDataSet(mEntryList, mChartType);
        LineData data = new LineData(dataSet);
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        mLineChart.setData(data);
        setFeatureChart(dataSet);
        mLineChart.highlightMaxMinValues(mEntryList, 0);
        setAxisMaximum();
        mLineChart.invalidate();
    }


    private void setAxisMaximum() {
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

        // the axis maximum is the first day, offset by mMaxDayCount days
        long offAddSet;
        // The day count times DAY_MILLIS gives epoch milliseconds, and mMaxDayCount calendar days
        // are added to that. Example: mAxisMin 100 and mMaxDayCount 30 give a maximum of 130 when
        // no clock change falls in between. The formatted date is only logged.
        offAddSet = getOffsetDateInMillis(mAxisMin * DAY_MILLIS, mMaxDayCount);
        String resultFormat = mFormat.format(new Date(offAddSet));
        Logger.d(TAG, "fillChart format: " + resultFormat);

        // Rounded, since a day of a daylight-saving change is an hour shorter or longer.
        mLineChart.getXAxis().setAxisMaximum(Math.round((double) offAddSet / DAY_MILLIS));
        mLineChart.getXAxis().setAxisMinimum(mAxisMin);
        Logger.d(TAG, "fillChart:getAxisMinimum  " + mLineChart.getXAxis().getAxisMinimum());
        Logger.d(TAG, "fillChart:getAxisMaximum " + mLineChart.getXAxis().getAxisMaximum());
    }

    /**
     * Turns off zoom, drag, the description and the legend. It hides both Y axes while the left
     * one still sets the scale, and draws dashed vertical grid lines from the X axis at the
     * bottom.
     */
    private void configChartCustom(DataLineChart lineChartX) {
        lineChartX.clear();
        lineChartX.setNoDataText("");
        lineChartX.getDescription().setEnabled(false);
        lineChartX.getLegend().setEnabled(false);
        lineChartX.setDragEnabled(false);
        lineChartX.setScaleYEnabled(false);
        lineChartX.setScaleXEnabled(false);
        lineChartX.setDoubleTapToZoomEnabled(false);//设置不能缩放
        lineChartX.setBackgroundColor(Color.WHITE);

        YAxis leftAxis = lineChartX.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.setEnabled(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisLineWidth(1f);
        // Extra space above and below the data, given as percentages of its range, which keeps the
        // line away from the card edges.
        leftAxis.setSpaceTop(63.0f);
        leftAxis.setSpaceBottom(79.0f);

        // disable the right y axis
        YAxis rightAxis = lineChartX.getAxisRight();
        rightAxis.setEnabled(false);


        XAxis xAxis = lineChartX.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //  最后一个参数可以设置控制lable强制等分
        xAxis.setLabelCount(mLabelCount, true);
        xAxis.setDrawAxisLine(false); // no axis line
        xAxis.setDrawGridLines(true); // vertical grid lines
        xAxis.setGridDashedLine(new DashPathEffect(new float[]{2f, 2f}, 0f));
        xAxis.setTextColor(getResources().getColor(R.color.chart_x_axis_text));
        // Converts 10 sp to pixels and then to dp, since the chart library takes axis text size in
        // dp.
        xAxis.setTextSize(CommonUtils.px2dp(getContext(), CommonUtils.sp2px(getContext(),
                10.0F)));
        xAxis.setYOffset(5.0F);

        lineChartX.setDataRange(mRange);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The day count times DAY_MILLIS gives epoch milliseconds. DateTime uses the
                // default time zone, and the label is month/day without zero padding.
                DateTime convertedDate = new DateTime((long) (DAY_MILLIS * value));
                return convertedDate.getMonthOfYear() + "/" + convertedDate.getDayOfMonth();
            }
        });


    }

    /**
     * Thin line with a gradient fill. Values and circles are not drawn, so the circle and
     * value-text settings only take effect if those are turned on.
     */
    private void setFeatureChart(LineDataSet dataSet) {
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setLineWidth(1f);
        dataSet.setValueTextSize(9f);
        dataSet.setValueFormatter(new DefaultValueFormatter(1));
        dataSet.setHighLightColor(0);//点击后 不改变反应点颜色
        dataSet.setValueTextColor(getResources().getColor(R.color.chart_x_axis_text));
        dataSet.setValueTextSize(10);
        dataSet.setCircleRadius(2.5f);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);

        dataSet.setColor(getResources().getColor(R.color.weight_line_color));
        dataSet.setCircleColor(getResources().getColor(R.color.weight_line_color));

        dataSet.setDrawFilled(true);
        dataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.data_line_fade_color));
    }

    /**
     * True when any point has Y above zero. A null or empty list gives false.
     */
    private boolean entryListHasData(DataTrendsAdapter.TrendData adapter) {
        boolean hasData = false;
        if (adapter.list != null && adapter.list.size() != 0) {
            for (int i = 0; i < adapter.list.size(); i++) {
                if (adapter.list.get(i).getY() > 0) {
                    hasData = true;
                    break;
                }
            }
        }

        return hasData;
    }

    /**
     * Adds whole calendar days in the default time zone. Across a daylight-saving change the
     * result differs by an hour from mills plus maxLableCount times DAY_MILLIS.
     */
    private long getOffsetDateInMillis(Long mills, int maxLableCount) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(mills);
        now.add(Calendar.DATE, maxLableCount);
        now.getTimeInMillis();
        return now.getTimeInMillis();
    }
}
