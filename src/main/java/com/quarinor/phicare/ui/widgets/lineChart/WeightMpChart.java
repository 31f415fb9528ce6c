/*
 * Shows up to seven weight records as two line charts, one for weight and one for body-fat
 * percentage, with one shared x position per record. A caller must run init after the child charts
 * with ids weight_lineChart and fat_lineChart exist, hand over the records with setDataList, then
 * call fillData. fillData labels the x axis with days of the month, builds both data sets, scales
 * the fat y axis and pads the x range to seven slots. Tapping a point on either chart highlights
 * the same index on the other and passes the index to the registered ChartSelectedListener.
 */
package com.quarinor.phicare.ui.widgets.lineChart;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.model.BodyData2;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeightMpChart extends RelativeLayout {
    private static final String TAG = WeightMpChart.class.getSimpleName();

    /**
     * Labels given to the weight and fat data sets; they are mutable statics, so a change applies
     * to every data set built afterwards by any instance.
     */
    public static String LABEL_SET_WEIGHT = "data_set_weight";
    public static String LABEL_SET_FAT = "data_set_fat";

    /**
     * Decimal places for plotted values, used both when building entries and by each set's value
     * formatter.
     */
    public static final int WEIGHT_DIGITS = 2;
    public static final int FAT_DIGITS = 1;

    /**
     * Decimal places used by the getIndexOfChanged methods for both operands and the result.
     */
    public static final int WEIGHT_CHANGE_DIGITS = 2;
    public static final int FAT_CHANGE_DIGITS = 1;

    /**
     * Decimal places used by the getIndexOfValues methods, which read the raw records.
     */
    public static final int WEIGHT_DETAILS_DIGITS = 2;
    public static final int FAT_DETAILS_DIGITS = 1;

    private int mTextColor;
    private float mLineWidth = 1;
    private float mCircleRadius = 2.5f;
    private float mValueTextSize = 7f;
    private int mXAxisTextSize = 10;
    private boolean mDrawValues = false;

    /**
     * Rebuilt on every non-empty fillData; the getIndexOfChanged methods read these, so they
     * reflect the last fill.
     */
    private ArrayList<Entry> mEntryWeight;
    private ArrayList<Entry> mEntryFat;
    private LineDataSet mWeightSet;
    private LineDataSet mFatSet;

    /**
     * Day-of-month labels indexed by entry position; only the first getEntryCount slots are
     * written per fill, so later slots may hold labels from an earlier fill and the formatter
     * blanks them.
     */
    private String[] mXAxisDates;

    private WeightLineChart mWeightChart;
    private WeightLineChart mFatChart;

    /**
     * Records in plotting order, kept by reference; only the first MAX_ENTRY_COUNT are charted.
     */
    private List<BodyData2.WeightRecord> mDataList;
    /**
     * Caps getEntryCount, sets the x padding in setAxisMaximum and is the modulus in the label
     * formatter.
     */
    public static final int MAX_ENTRY_COUNT = 7;
    private ChartSelectedListener mChartSelectedListener;

    public WeightMpChart(Context context) {
        super(context);
    }

    /**
     * Must run once after inflation, because findViewById searches this layout's children and
     * every later method dereferences the two charts. The weight axis spacing set here is
     * overwritten on each fillData by setWeightDependencyAxisScale.
     */
    public void init() {
        Log.d(TAG, "init: ");
        mTextColor = getResources().getColor(R.color.chart_bottom_text_color);
        mEntryWeight = new ArrayList<Entry>();
        mEntryFat = new ArrayList<Entry>();
        mXAxisDates = new String[14];

        mWeightChart = (WeightLineChart) findViewById(R.id.weight_lineChart);
        mFatChart = (WeightLineChart) findViewById(R.id.fat_lineChart);

        // Both chart fields are assigned before either configChart call, since configChart
        // compares its argument with them to choose the marker type.
        configChart(mWeightChart);
        mWeightChart.setHighlightCircleDrawable(getResources().getDrawable(R.drawable.selected_circle_weight));
        mWeightChart.setOnChartValueSelectedListener(new WeightChartSelectedListenerImp());
        YAxis weightLeftAxis;
        weightLeftAxis = mWeightChart.getAxisLeft();
        weightLeftAxis.setSpaceTop(25f);
        weightLeftAxis.setSpaceBottom(133f);
        weightLeftAxis.setEnabled(false);

        configChart(mFatChart);
        mFatChart.setHighlightCircleDrawable(getResources().getDrawable(R.drawable.selected_circle_fat));
        mFatChart.setOnChartValueSelectedListener(new FatChartSelectedListenerImp());
        // Only the weight chart shows date labels; the fat chart's x axis is hidden, though
        // fillData still sets its range the same way.
        mFatChart.getXAxis().setEnabled(false);
    }

    /**
     * Applies the shared look: no description, legend, drag or zoom, hidden y axes, a dashed
     * vertical grid from the bottom x axis, and a marker view bound to this chart.
     */
    private void configChart(WeightLineChart lineChart) {
        lineChart.setBackgroundColor(getColor(R.color.transparent));
        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);

        lineChart.setTouchEnabled(true);

        // disable scaling and dragging
        lineChart.setDragEnabled(false);
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(false);
        lineChart.setDoubleTapToZoomEnabled(false);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setEnabled(false);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(getColor(R.color.chart_x_axis_grid_color));
        xAxis.setGridDashedLine(new DashPathEffect(new float[] {2f, 2f}, 0f));
        xAxis.setGridLineWidth(0.5f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(0f);
        xAxis.setAxisLineColor(getColor(R.color.transparent));
        xAxis.setTextColor(mTextColor);
        // MPAndroidChart takes text sizes in dp, so sp2dp converts the sp size into that unit.
        xAxis.setTextSize(sp2dp(mXAxisTextSize));
        xAxis.setYOffset(4f);
        xAxis.setEnabled(true);
        // Forces exactly seven evenly spaced labels, matching the seven x slots that
        // setAxisMaximum pads the range to.
        xAxis.setLabelCount(7, true);
        xAxis.setGranularity(1f);


        WeightMarkerView mv = new WeightMarkerView(getContext(), R.layout.weight_marker_view);
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);

        // Compared by reference against the fields; a chart that is neither leaves the marker type
        // unset here.
        if (mWeightChart == lineChart) {
            mv.setChartType(8193);
        } else if (mFatChart == lineChart) {
            mv.setChartType(8194);
        }

        lineChart.setNoDataText(getResources().getString(R.string.no_chart_data));
    }

    /**
     * fill data
     */
    public void fillData() {
        // Order matters: labels are written first, earlier fixed x bounds are cleared, the weight
        // set is built before the fat set, and only then are x bounds padded from the new sets.
        // With no records both charts are cleared, and the previous entries and data sets stay as
        // they were.
        Log.d(TAG, "fillData: ");
        int mEntryCount = getEntryCount();
        if (mEntryCount == 0) {
            mWeightChart.clear();
            mFatChart.clear();
            Log.d(TAG, "dataList is empty");
            return;
        }
        setXAxisValue();
        // Without this, a single-entry fill's minimum of -3 would remain for a later fill of seven
        // entries, which sets no bounds of its own.
        resetAxisMaxMinimum();
        addWeightData(mEntryCount);
        addFatData(mEntryCount);

        // Reads the freshly built sets, so it must follow addWeightData and addFatData.
        setAxisMaximum(mWeightChart, mWeightSet, getEntryCount());
        setAxisMaximum(mFatChart, mFatSet, getEntryCount());

        mWeightChart.invalidate();
        mFatChart.invalidate();

    }

    /**
     * Builds one entry per record with x equal to the record index, so highlight x values map
     * straight back to list positions. The y spacing is chosen first from mDataList alone.
     */
    private void addWeightData(int entryCount) {
        setWeightDependencyAxisScale();
        mEntryWeight.clear();
        for (int i = 0; i < entryCount; i++) {
            float weight = Format.formatNumber(mDataList.get(i).getWeight(), WEIGHT_DIGITS);
            mEntryWeight.add(new Entry(i, weight));

        }
        mWeightSet = new LineDataSet(mEntryWeight, LABEL_SET_WEIGHT);
        LineData weightData = new LineData(mWeightSet);
        mWeightSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        mWeightSet.setColor(getColor(R.color.weight_line_color));
        mWeightSet.setLineWidth(mLineWidth);
        mWeightSet.setCircleColor(getColor(R.color.weight_line_color));
        mWeightSet.setCircleRadius(mCircleRadius);
        mWeightSet.setDrawCircleHole(false);
        mWeightSet.setDrawFilled(true);
        mWeightSet.setFillColor(getColor(R.color.chart_weight_fill_color));
        mWeightSet.setFillAlpha(0x13);
        mWeightSet.setHighLightColor(0);
        mWeightSet.setValueTextSize(sp2dp(mValueTextSize));
        // Data labels stay hidden while mDrawValues is false; the formatter only matters if they
        // are enabled.
        mWeightSet.setValueFormatter(new DefaultValueFormatter(WEIGHT_DIGITS));
        mWeightSet.setHighLightColor(getColor(R.color.transparent));
        mWeightSet.setDrawValues(mDrawValues);

        mWeightChart.setData(weightData);

    }

    /**
     * Mirrors addWeightData for body fat, but scales the y axis after the set exists, because
     * setFatDependencyAxisScale reads the set's YMax.
     */
    private void addFatData(int entryCount) {
        mEntryFat.clear();
        for (int i = 0; i < entryCount; i++) {
            float fat = Format.formatNumber(mDataList.get(i).getBfr(), FAT_DIGITS);
            mEntryFat.add(new Entry(i, fat));
        }
        mFatSet = new LineDataSet(mEntryFat, LABEL_SET_FAT);
        LineData fatData = new LineData(mFatSet);
        mFatSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        mFatSet.setColor(getColor(R.color.fat_line_color));
        mFatSet.setLineWidth(mLineWidth);
        mFatSet.setCircleColor(getColor(R.color.fat_line_color));
        mFatSet.setValueTextSize(sp2dp(mValueTextSize));
        mFatSet.setCircleRadius(mCircleRadius);
        mFatSet.setDrawCircleHole(false);
        mFatSet.setDrawFilled(true);
        mFatSet.setFillColor(getColor(R.color.chart_fat_fill_color));
        mFatSet.setFillAlpha(0x13);
        mFatSet.setHighLightColor(getColor(R.color.transparent));
        // Fat values are labelled with a trailing percent sign by WeightPercentFormatter.
        mFatSet.setValueFormatter(new WeightPercentFormatter(FAT_DIGITS));
        mFatSet.setDrawValues(mDrawValues);
        setFatDependencyAxisScale();

        mFatChart.setData(fatData);

    }

    /**
     * Stores each charted record's day of month as its label and installs a formatter on the
     * weight chart's x axis only.
     */
    private void setXAxisValue() {
        int mEntryCount = getEntryCount();
        Log.d(TAG, "setXAxisValue entryCount : " + mEntryCount);
        if (mEntryCount == 0) {
            return;
        }

        for (int i = 0; i < mEntryCount; i++) {
            mXAxisDates[i] = getDayOfMonthInMillions(mDataList.get(i).getCreateTime()) + "";
        }

        Log.d(TAG, "setXAxisValue length: " + mXAxisDates.length);

        mWeightChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // After padding, axis values can run past the last entry or below zero; the
                // modulus folds values into 0..6 and the checks below blank anything negative or
                // at or past the entry count. Example: with 3 entries, a label at 5 gives index 5,
                // which is at least 3, so the label is empty.
                int index = (int) value % MAX_ENTRY_COUNT;
                Logger.d(TAG, "getFormattedValue.value  = " + value + "    index = " + index);
                String result;
                if (value < 0 || index >= mXAxisDates.length) {
                    result = "";
                } else {
                    Log.d(TAG, "getFormattedValue."
                        + "getFormattedValue : " + mXAxisDates[index]);
                    result = mXAxisDates[index];

                    if (index >= getEntryCount()) {
                        result = "";
                    } else {
                        if (TextUtils.isEmpty(result)) {
                            result = "";
                        }
                    }
                }
                return result;
            }
        });
    }

    /**
     * Sets bottom space on the hidden weight y axis as a percent of its range: 133 when any
     * charted record has positive body fat, otherwise 40, so the weight line sits higher when fat
     * data exists.
     */
    private void setWeightDependencyAxisScale() {
        YAxis weightLeftAxis;
        weightLeftAxis = mWeightChart.getAxisLeft();

        if (isFatDataEmpty()) {
            weightLeftAxis.setSpaceTop(25f);
            weightLeftAxis.setSpaceBottom(40f);
        } else {
            weightLeftAxis.setSpaceTop(25f);
            weightLeftAxis.setSpaceBottom(133f);
        }
    }

    /**
     * The top is the set's largest value and the bottom the smallest positive reading, so zero or
     * negative readings do not pull the bottom down.
     */
    private void setFatDependencyAxisScale() {
        YAxis fatDependencyAxisScale = mFatChart.getAxisLeft();
        float max = mFatSet.getYMax();
        float min = Integer.MAX_VALUE;
        for (int i = 0; i < getEntryCount(); i++) {
            float fat = Format.formatNumber(mDataList.get(i).getBfr(), FAT_DIGITS);
            if (fat < min && fat > 0) {
                min = fat;
            }
        }
        // Without any positive reading the range starts at the maximum, not far above it.
        if (isFatDataEmpty()) {
            min = max;
        }

        // With a spread the range widens by a third of it above and by spread/3.5 below, e.g.
        // readings 20 and 27 give 29.33 to 18. With no spread the margin comes from the value
        // itself, e.g. a single 25 gives 30 to 8.33. The bottom is then clamped at zero.
        float difference = max - min;
        if (difference > 0) {
            max = max + difference / 3f;
            min = (float) (min - difference / 3.5);
        } else {
            max = max + min / 5f;
            min = (float) (min - min / 1.5);
        }
        if (min < 0) {
            min = 0;
        }
        fatDependencyAxisScale.setAxisMaximum(max);
        fatDependencyAxisScale.setAxisMinimum(min);
        Log.d(TAG, "setFatDependencyAxisScale max : " + max);
        Log.d(TAG, "setFatDependencyAxisScale min : " + min);
    }

    /**
     * Records beyond getEntryCount are ignored, so a positive value there does not count.
     */
    private boolean isFatDataEmpty() {
        for (int i = 0; i < getEntryCount(); i++) {
            if (mDataList.get(i).getBfr() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pads the x range so fewer than seven points still span seven slots: for 2 to 6 entries the
     * maximum becomes last index plus the missing count, always 6, e.g. 4 entries give 3 + 3. A
     * single entry is centred in -3..3, and seven entries keep the automatic range left by
     * resetAxisMaxMinimum.
     */
    private void setAxisMaximum(LineChart chart, LineDataSet dataSet, int entryCount) {
        float xMax;
        if (entryCount < MAX_ENTRY_COUNT && entryCount != 1) {
            xMax = dataSet.getXMax();
            XAxis xAxis = chart.getXAxis();
            xAxis.setAxisMaximum(xMax + MAX_ENTRY_COUNT - entryCount);
            Logger.d(TAG, "setAxisMaximum: xMax " + xAxis.getAxisMaximum());
        } else if (entryCount == 1) {
            xMax = dataSet.getXMax();
            XAxis xAxis = chart.getXAxis();
            xAxis.setAxisMaximum(xMax + 3);
            xAxis.setAxisMinimum(xMax - 3);
        }
    }

    private void resetAxisMaxMinimum() {
        mWeightChart.getXAxis().resetAxisMaximum();
        mWeightChart.getXAxis().resetAxisMinimum();
        mFatChart.getXAxis().resetAxisMaximum();
        mFatChart.getXAxis().resetAxisMinimum();
    }


    /**
     * get value
     */
    public LineChart getChart() {
        return mWeightChart;
    }

    /**
     * Nothing is redrawn until fillData runs.
     */
    public void setDataList(List<BodyData2.WeightRecord> dataList) {
        this.mDataList = dataList;
        if (dataList != null) {
            Log.v(TAG, "setDataList size: " + dataList.size());
        }
    }


    /**
     * Signed change from the previous plotted weight, so index must be at least 1 and below the
     * entry count of the last fillData. Both values pass through Format.formatNumber with the
     * result's digit count before subtracting.
     */
    public String getIndexOfChangedWeight(int index) {
        float weight = Float.valueOf(Format.formatNumber(mEntryWeight.get(index).getY(), WEIGHT_CHANGE_DIGITS));
        float previousWeight = Float
            .valueOf(Format.formatNumber(mEntryWeight.get(index - 1).getY(), WEIGHT_CHANGE_DIGITS));
        float previousWeightDifference = weight - previousWeight;
        Log.d(TAG, "getPreviousWeightDifference : " + previousWeightDifference);
        return Format.formatDigit(previousWeightDifference, WEIGHT_CHANGE_DIGITS);
    }

    /**
     * Body-fat counterpart of getIndexOfChangedWeight, using FAT_CHANGE_DIGITS.
     */
    public String getIndexOfChangedFat(int index) {
        float fat = Format.formatNumber(mEntryFat.get(index).getY(), FAT_CHANGE_DIGITS);
        float previousFat = Format.formatNumber(mEntryFat.get(index - 1).getY(), FAT_CHANGE_DIGITS);
        float previousFatDifference = fat - previousFat;
        Log.d(TAG, "getPreviousFatDifference : " + previousFatDifference);
        return Format.formatDigit(previousFatDifference, FAT_CHANGE_DIGITS);
    }

    /**
     * @return always return Absolute value
     */
    public String getIndexOfChangedWeightAbs(int index) {
        float weight = Float.valueOf(Format.formatNumber(mEntryWeight.get(index).getY(), WEIGHT_CHANGE_DIGITS));
        float previousWeight = Float
            .valueOf(Format.formatNumber(mEntryWeight.get(index - 1).getY(), WEIGHT_CHANGE_DIGITS));
        float previousWeightDifference = weight - previousWeight;
        Log.d(TAG, "getPreviousWeightDifference : " + previousWeightDifference);
        // Only the sign is dropped; the difference is computed as in getIndexOfChangedWeight.
        return Format.formatDigit(Math.abs(previousWeightDifference), WEIGHT_CHANGE_DIGITS);
    }

    /**
     * @return always return Absolute value
     */
    public String getIndexOfChangedFatAbs(int index) {
        float fat = Format.formatNumber(mEntryFat.get(index).getY(), FAT_CHANGE_DIGITS);
        float previousFat = Format.formatNumber(mEntryFat.get(index - 1).getY(), FAT_CHANGE_DIGITS);
        // A negative previous reading is skipped; at index 1 nothing earlier exists, so the fixed
        // string "00" is returned.
        if (previousFat < 0 && index == 1) {
            return "00";
        }
        // Example: entries 22.0, -1, 23.5 at index 2 skip the -1, find 22.0 at index 0 and give
        // 1.5. A previous value of exactly 0 is not negative and is used as is.
        if (previousFat < 0 && index > 1) {
            // use the nearest earlier positive value; keep the previous one if there is none
            float earlierFat = previousFat;
            for (int i = index - 2; i > -1; i--) {
                float y = mEntryFat.get(i).getY();
                if (y > 0) {
                    earlierFat = y;
                    break;
                }
            }
            previousFat = earlierFat;
            if(previousFat < 0){
                return "00";
            }
        }

        float previousFatDifference = fat - previousFat;


        Log.d(TAG, "getPreviousFatDifference : " + previousFatDifference);
        return Format.formatDigit(Math.abs(previousFatDifference), FAT_CHANGE_DIGITS);
    }

    /**
     * Reads the raw record rather than the chart entries, so positions past the seven charted
     * records also work when below the list size; a missing list or larger index gives an empty
     * string.
     */
    public String getIndexOfValuesWeight(int index) {
        String valuesWeightIndex;
        if (mDataList == null || mDataList.size() <= index) {
            valuesWeightIndex = "";
            Log.e(TAG, "getValuesWeightIndex: data is null or out of index");
        } else {
            valuesWeightIndex = Format.formatDigit(mDataList.get(index).getWeight(), WEIGHT_DETAILS_DIGITS);
            Log.d(TAG, "getValuesWeightIndex =  " + valuesWeightIndex);
        }
        return valuesWeightIndex;
    }

    /**
     * Body-fat counterpart of getIndexOfValuesWeight, using FAT_DETAILS_DIGITS.
     */
    public String getIndexOfValuesFat(int index) {
        String valuesFatIndex;
        if (mDataList == null || mDataList.size() <= index) {
            valuesFatIndex = "";
            Log.e(TAG, "getValuesWeightIndex: data is null or out of index");
        } else {
            valuesFatIndex = Format.formatDigit(mDataList.get(index).getBfr(), FAT_DETAILS_DIGITS);
            Log.d(TAG, "getIndexOfValuesFat = " + valuesFatIndex);
        }
        return valuesFatIndex;
    }

    public int getEntryCount() {

        // Only the first seven records are charted: a list of 10 gives 7, and no list gives 0.
        return mDataList == null ? 0 : Math.min(mDataList.size(), MAX_ENTRY_COUNT);
    }

    /**
     * Returns the zero-based Calendar month (January is 0) of the record's timestamp, or -1 for a
     * negative index; other indexes must be below the list size.
     */
    public int getMonth(int index) {
        return index < 0 ? -1 : getMonthInMillions(mDataList.get(index).getCreateTime());
    }

    /**
     * marker
     */
    public void dismissMarker() {
        // Clears highlights on the weight chart only; the fat chart keeps its highlight.
        mWeightChart.highlightValues(null);
    }

    public void showMarkerAtPosition(int position) {
        // Highlights x = position on data set 0 of both charts; false keeps the selection
        // listeners from firing, so ChartSelectedListener is not called.
        mWeightChart.highlightValue(position, 0, false);
        mFatChart.highlightValue(position, 0, false);
    }

    /**
     * Used by the selection listeners to mirror a tap onto the other chart; false stops that
     * chart's listener from firing too, so one tap reports to ChartSelectedListener once.
     */
    public void showMarkerAtPosition(WeightLineChart lineChart, int position) {
        lineChart.highlightValue(position, 0, false);
    }

    /**
     * listener
     */
    class WeightChartSelectedListenerImp implements OnChartValueSelectedListener {

        @Override
        public void onValueSelected(Entry e, Highlight h) {
            Log.d(TAG, "onValueSelected() called with: e = [" + e + "], h = [" + h + "]");
            // Entry x values are record indices, so truncating the highlight x gives the list
            // position passed on.
            int position = (int) h.getX();
            showMarkerAtPosition(mFatChart, position);
            if (mChartSelectedListener != null) {
                mChartSelectedListener.onChartSelected(position);
            }
        }

        @Override
        public void onNothingSelected() {
        }
    }

    class FatChartSelectedListenerImp implements OnChartValueSelectedListener {

        @Override
        public void onValueSelected(Entry e, Highlight h) {
            Log.d(TAG, "onValueSelected() called with: e = [" + e + "], h = [" + h + "]");
            // Mirror of the weight listener: a tap on the fat chart highlights the weight chart at
            // the same index.
            int position = (int) h.getX();
            showMarkerAtPosition(mWeightChart, position);
            if (mChartSelectedListener != null) {
                mChartSelectedListener.onChartSelected(position);
            }
        }

        @Override
        public void onNothingSelected() {
        }
    }

    public void setChartSelectedListener(ChartSelectedListener selectedListener) {
        mChartSelectedListener = selectedListener;
    }

    /**
     * Receives the index of the point tapped on either chart, which lies within the first seven
     * records.
     */
    public interface ChartSelectedListener {
        void onChartSelected(int position);
    }

    public WeightMpChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeightMpChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getColor(int id) {
        return getResources().getColor(id);
    }

    private int sp2dp(float sp) {
        // Converts sp to pixels and back to dp through CommonUtils, because the chart text setters
        // take dp.
        return CommonUtils.px2dp(getContext(), CommonUtils.sp2px(getContext(), sp));
    }

    public int getDayOfMonthInMillions(long timestamp) {
        // Uses the device's default time zone, so one timestamp can give a different day on
        // devices set to different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getMonthInMillions(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.MONTH);
    }

}
