/*
 * Shows a month's weight, body-fat and BMI records as three line charts, each with its own no-data
 * layout. onCreate reads the fragment arguments and builds the presenter; onCreateView inflates
 * and styles the charts; onViewCreated starts loading. When updateChart receives the records, it
 * rebuilds the entry lists and date labels and hands them to the three add*ChartData methods,
 * which attach a data set, a label formatter and axis padding. The fat chart keeps only records
 * with a positive body-fat value and numbers them in its own compacted order, while weight and BMI
 * use the record index. Zoom callbacks and visibility changes turn the host activity's pager
 * scrolling on or off.
 */
package com.quarinor.phicare.ui.balance.dataTrends;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineDataSet.Mode;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.quarinor.phicare.R;
import com.quarinor.phicare.balance.wfc.DataTrendsContract;
import com.quarinor.phicare.balance.wfc.DataTrendsPresenter;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.DateUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.data.remote.http.entry.DataTrendsResponse.Data;
import com.quarinor.phicare.ui.BaseFragmentV4;
import com.quarinor.phicare.ui.widgets.balance.DataTrendsChartParent;
import com.quarinor.phicare.ui.widgets.lineChart.DataLineChart;
import com.quarinor.phicare.ui.widgets.lineChart.DataLineMarkerView;
import com.quarinor.phicare.ui.widgets.lineChart.DataLineMarkerView.Type;

import java.util.ArrayList;
import java.util.List;

public class HealthMonthFragment extends BaseFragmentV4 implements
    DataTrendsContract.View, DataTrendsChartParent.ChartScaleListener {
  private static final String TAG = HealthMonthFragment.class.getSimpleName();
  public static final String LABEL_SET_WEIGHT = "label_set_weight";
  public static final String LABEL_SET_FAT = "label_set_fat";
  public static final String LABEL_SET_BMI = "label_set_bmi";
  private final boolean hasPendingUpdate = false;
  /**
   * Entry lists are created once in onCreateView and reused; updateChart clears them before each
   * refill.
   */
  private ArrayList<Entry> mEntryWeight;
  private ArrayList<Entry> mEntryFat;
  private ArrayList<Entry> entryBmi;
  private DataLineChart weightChart;
  private DataLineChart mFatChart;
  private DataLineChart mBmiChart;
  /**
   * Latest list given to updateChart; isDataEmpty, getEntryCount and calculateFatCount all read
   * it.
   */
  private List<Data> dataList;
  private View fatNoDataLayout;
  private View weightNoDataLayout;
  private View bmiNoDataLayout;
  private DataTrendsActivity activity;
  private View rootView;
  private DataTrendsPresenter presenter;
  /**
   * Label arrays are indexed by entry x value, so weight and BMI labels follow record order and
   * fat labels follow the compacted fat order.
   */
  private String[] weightLabels;
  private String[] fatLabels;
  /**
   * Number of records with a positive body-fat value; it sizes fatLabels and is the point count
   * passed to setAxisMaximum for the fat chart.
   */
  private int fatCount;
  private int month = 1;
  /**
   * Both arrays hold weight, fat and BMI in the same order so setChartsVisible can switch them
   * together.
   */
  private View[] noDataLayouts;
  private DataLineChart[] charts;
  private DataTrendsChartParent chartParent;
  private String[] bmiLabels;
  /**
   * Number of x-axis labels forced on each chart and the target width used by setAxisMaximum;
   * onCreate replaces the default of 5 with the "label" argument.
   */
  private int mLabelCount = 5;
  private String range;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    presenter = new DataTrendsPresenter(DataRepository.peekInstance(), this);
    // The host must be a DataTrendsActivity or this cast throws; the reference is later used to
    // toggle pager scrolling.
    activity = (DataTrendsActivity) getActivity();
    // getArguments must not be null, or the next line throws. A missing "month" or "label" key
    // reads as 0 and overwrites the field defaults.
    Bundle bundle = getArguments();
    range = bundle.getString("range");
    month = bundle.getInt("month");
    mLabelCount = bundle.getInt("label");
    Log.d(TAG, "onCreate  bundle : " + bundle);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    Log.d(TAG, "onCreateView: ");
    rootView = inflater.inflate(R.layout.fragment_health_month, container, false);
    // Each chart field is assigned before configChartCustom runs, because that method picks the
    // marker type by comparing the chart with these fields. mLabelCount must already be set by
    // onCreate for the same call.
    weightChart = rootView.findViewById(R.id.month_weight_line_chart);
    configChartCustom(weightChart);
    mFatChart = rootView.findViewById(R.id.month_fat_line_chart);
    configChartCustom(mFatChart);
    mBmiChart = rootView.findViewById(R.id.month_bmi_line_chart);
    configChartCustom(mBmiChart);
    weightNoDataLayout = rootView.findViewById(R.id.weight_chart_no_data_layout);
    fatNoDataLayout = rootView.findViewById(R.id.fat_chart_no_data_layout);
    bmiNoDataLayout = rootView.findViewById(R.id.bmi_chart_no_data_layout);
    chartParent = rootView.findViewById(R.id.chart_parent);
    chartParent.setScaleListener(this);
    mEntryWeight = new ArrayList<>();
    mEntryFat = new ArrayList<>();
    entryBmi = new ArrayList<>();
    // The arrays are filled only after all six views are found, so they hold no null entries.
    noDataLayouts = new View[]{weightNoDataLayout, fatNoDataLayout, bmiNoDataLayout};
    charts = new DataLineChart[]{weightChart, mFatChart, mBmiChart};


    return rootView;
  }

  /**
   * Loading starts here because updateChart writes into the charts and lists created in
   * onCreateView.
   */
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    presenter.loadData(getActivity(), month);
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUser) {
    super.onVisibilityChangedToUser(isVisibleToUser, isHappenedInSetUser);
    Log.d(TAG, "onVisibilityChangedToUser() called with: "
        + "isVisibleToUser = [" + isVisibleToUser + "], "
        + "isHappenedInSetUser = [" + isHappenedInSetUser + "]");
    // Pager scrolling stays off only when all three charts have an x scale other than 1. For
    // example, scales 1.5, 1 and 1.5 leave it enabled.
    if (isVisibleToUser) {
      if (weightChart.getScaleX() != 1f && mFatChart.getScaleX() != 1f
          && mBmiChart.getScaleX() != 1f) {
        activity.setPagerScrollEnabled(false);
      } else {
        activity.setPagerScrollEnabled(true);
      }
    }
  }

  /**
   * Resets a chart and gives it the shared look: no description or legend, no touch zoom, hidden y
   * axes, a bottom x axis with dashed grid lines, and a marker view. Styling that depends on the
   * chart is chosen by identity against the chart fields.
   */
  private void configChartCustom(DataLineChart chart) {
    chart.clear();
    chart.setNoDataText("");
    chart.getDescription().setEnabled(false);
    chart.getLegend().setEnabled(false);
    chart.setScaleYEnabled(false);
    chart.setScaleXEnabled(false);
    chart.setDoubleTapToZoomEnabled(false);
    chart.setBackgroundColor(Color.WHITE);
    YAxis leftAxis = chart.getAxisLeft();
    leftAxis.removeAllLimitLines();
    leftAxis.setEnabled(false);
    leftAxis.setDrawGridLines(false);
    leftAxis.setAxisLineWidth(1f);
    // The top and bottom spaces are percentages of the value range, which keeps the curve away
    // from the chart edges.
    leftAxis.setSpaceTop(30f);
    leftAxis.setSpaceBottom(50f);
    YAxis rightAxis = chart.getAxisRight();
    rightAxis.setEnabled(false);

    XAxis xAxis = chart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    // The true flag forces exactly mLabelCount evenly spaced labels; setAxisMaximum relies on this
    // to make those labels fall on whole x values.
    xAxis.setLabelCount(mLabelCount, true);
    xAxis.setDrawAxisLine(false);
    xAxis.setDrawGridLines(true);
    xAxis.setGridDashedLine(new DashPathEffect(new float[]{2f, 2f}, 0f));
    xAxis.setTextColor(getResources().getColor(R.color.chart_x_axis_text));
    // Converts 10sp to pixels and then to dp, because the axis takes its text size in dp.
    xAxis.setTextSize(CommonUtils.px2dp(getContext(),CommonUtils.sp2px(getContext(),10f)));
    xAxis.setYOffset(5);
    DataLineMarkerView mv = new DataLineMarkerView(getContext(), R.layout.data_trends_marker_view);
    mv.setChartView(chart); // For bounds control
    chart.setMarker(mv);
    if (weightChart == chart) {
      mv.setChartType(Type.DECIMAL, 2);
      Drawable drawable = getResources().getDrawable(R.drawable.selected_circle_weight);
      chart.setExtremeCircle(drawable);
    } else if (mFatChart == chart) {
      mv.setChartType(Type.PERCENTAGE, 1);
      Drawable drawable = getResources().getDrawable(R.drawable.selected_circle_fat);
      chart.setExtremeCircle(drawable);
    } else if (mBmiChart == chart) {
      mv.setChartType(Type.DECIMAL, 1);
      Drawable drawable = getResources().getDrawable(R.drawable.selected_circle_fat);
      chart.setExtremeCircle(drawable);
    }
  }

  /**
   * Values and circles are switched off, so the text and circle settings have no visible effect.
   * The second setValueTextSize call overrides the first. A transparent highlight colour hides the
   * highlight lines, while the marker still shows for a selected point.
   */
  private void styleCommonDataSet(LineDataSet lineDataSet) {

    lineDataSet.setAxisDependency(AxisDependency.LEFT);
    lineDataSet.setLineWidth(1f);
    lineDataSet.setValueTextSize(9f);
    lineDataSet.setValueFormatter(new DefaultValueFormatter(1));
    lineDataSet.setHighLightColor(Color.TRANSPARENT);
    lineDataSet.setValueTextColor(getResources().getColor(R.color.chart_x_axis_text));
    lineDataSet.setValueTextSize(10f);
    lineDataSet.setCircleRadius(2.5f);
    lineDataSet.setDrawCircleHole(false);
    lineDataSet.setDrawValues(false);
    lineDataSet.setDrawCircles(false);

  }

  private void styleWeightDataSet(LineDataSet weightDataSet) {
    // weight
    styleCommonDataSet(weightDataSet);
    weightDataSet.setColor(getResources().getColor(R.color.weight_line_color));
    weightDataSet.setCircleColor(getResources().getColor(R.color.weight_line_color));
    weightDataSet.setDrawFilled(true);
    weightDataSet.setFillColor(getResources().getColor(R.color.chart_weight_fill_color));
    // Fill alpha is on a 0 to 255 scale, so 19 gives a faint fill under the line.
    weightDataSet.setFillAlpha(19);

  }

  private void styleFatDataSet(LineDataSet fatDataSet) {
    styleCommonDataSet(fatDataSet);

    fatDataSet.setColor(getResources().getColor(R.color.fat_line_color));
    fatDataSet.setCircleColor(getResources().getColor(R.color.fat_line_color));
    fatDataSet.setDrawFilled(true);
    fatDataSet.setFillColor(getResources().getColor(R.color.chart_fat_fill_color));
    fatDataSet.setFillAlpha(19);
  }

  private void styleBmiDataSet(LineDataSet bmiDataSet) {
    styleCommonDataSet(bmiDataSet);

    bmiDataSet.setColor(getResources().getColor(R.color.fat_line_color));
    bmiDataSet.setCircleColor(getResources().getColor(R.color.fat_line_color));
    bmiDataSet.setDrawFilled(true);
    bmiDataSet.setFillColor(getResources().getColor(R.color.chart_fat_fill_color));
    bmiDataSet.setFillAlpha(19);
  }

  @Override
  public void showMessage(int resId) {
    ToastUtils.showToastFromResId(resId);
  }

  /**
   * No loading indicator is shown, so both loading callbacks do nothing.
   */
  @Override
  public void showLoading() {

  }

  @Override
  public void hideLoading() {

  }

  @Override
  public void updateChart(List<Data> data) {
    Log.d(TAG, "updateChart data : " + data);
    dataList = data;

    // With a null or empty list, all charts are hidden and the no-data layouts are shown; the
    // charts keep their old data.
    if (isDataEmpty()) {
      setChartsVisible(false);
    } else {
      setChartsVisible(true);
      // fatCount must be known before fatLabels is sized. setFatChartVisible runs after
      // setChartsVisible so it can override the fat chart's visibility when no fat values exist.
      fatCount = calculateFatCount();
      setFatChartVisible(fatCount);
      weightLabels = new String[data.size()];
      bmiLabels = new String[data.size()];
      fatLabels = new String[fatCount];
      mEntryWeight.clear();
      mEntryFat.clear();
      entryBmi.clear();
      // The next free fat x slot. For body-fat values 20, 0 and 22, fat entries get x values 0 and
      // 1, and fatLabels holds the dates of records 0 and 2, while weight and BMI get x values 0,
      // 1 and 2.
      int fatXIndex = 0;
      for (int i = 0; i < dataList.size(); i++) {
        Data trendsData = dataList.get(i);
        Entry dataPre = new Entry();
        dataPre.setX(i);
        dataPre.setY(trendsData.getWeight());
        mEntryWeight.add(dataPre);
        weightLabels[i] = DateUtils.formatDate(trendsData.getDate());
        // This test must match calculateFatCount exactly, or fatLabels would be too short for the
        // entries written here.
        if (trendsData.getBfr() > 0) {
          Entry entryFat = new Entry();
          entryFat.setX(fatXIndex);
          entryFat.setY(trendsData.getBfr());
          mEntryFat.add(entryFat);
          fatLabels[fatXIndex] = DateUtils.formatDate(trendsData.getDate());
          fatXIndex++;
        }

        Entry entryBmii = new Entry();
        entryBmii.setX(i);
        entryBmii.setY(trendsData.getBmi());
        entryBmi.add(entryBmii);
        bmiLabels[i] = DateUtils.formatDate(trendsData.getDate());
      }
      addWeightChartData();
      addFatChartData();
      addBmiChartData();
      // Redraws the charts, because the new data sets were attached through setData.
      mFatChart.invalidate();
      weightChart.invalidate();
      mBmiChart.invalidate();
    }

  }

  /**
   * A new data set replaces the chart's data on every update. Padding uses the full record count,
   * because weight x values run from 0 to count minus 1.
   */
  private void addWeightChartData() {
    Log.d(TAG, "addDataWeighChart: ");
    LineDataSet weightDataSet = new LineDataSet(mEntryWeight, LABEL_SET_WEIGHT);
    LineData weightData;

    weightData = new LineData(weightDataSet);
    weightDataSet.setMode(Mode.CUBIC_BEZIER);
    weightChart.setData(weightData);
    styleWeightDataSet(weightDataSet);
    setXAxisLabels(weightChart, weightLabels);
    setAxisMaximum(weightChart, weightDataSet, getEntryCount());
  }

  private void addFatChartData() {
    Log.d(TAG, "addDataFatChart: ");
    LineDataSet fatDataSet = new LineDataSet(mEntryFat, LABEL_SET_FAT);
    fatDataSet.setMode(Mode.CUBIC_BEZIER);
    LineData fatData = new LineData(fatDataSet);
    mFatChart.setData(fatData);
    styleFatDataSet(fatDataSet);
    setXAxisLabels(mFatChart, fatLabels);
    // The fat chart is padded by fatCount, because its x values are compacted to run from 0 to
    // fatCount minus 1.
    setAxisMaximum(mFatChart, fatDataSet, fatCount);
  }

  private void addBmiChartData() {
    Log.d(TAG, "addDataBmiChart: ");

    LineDataSet bmiDataSet;
    bmiDataSet = new LineDataSet(entryBmi, LABEL_SET_BMI);
    LineData data = new LineData(bmiDataSet);
    bmiDataSet.setMode(Mode.CUBIC_BEZIER);
    mBmiChart.setData(data);
    styleBmiDataSet(bmiDataSet);
    setXAxisLabels(mBmiChart, bmiLabels);
    setAxisMaximum(mBmiChart, bmiDataSet, getEntryCount());
  }

  /**
   * Turns an axis value into a date by truncating it and wrapping it by the label count; negative
   * values get no label. With 3 labels, 4.0 becomes index 1. Each call captures the current array,
   * so every update installs a new formatter.
   */
  private void setXAxisLabels(DataLineChart chart, String[] labels) {
    chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {

      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        Logger.d(TAG, "getFormattedValue() called with: " + "value = [" + value + "], "
            + "axis = [" + axis + "]");
        if (value < 0) {
          return "";
        }
        int index = (int) value % labels.length;
        if (index >= labels.length) {
          Log.w(TAG, "getFormattedValue: ArrayIndexOutOfBoundsindex    " + index + "  length  "
              + labels.length);
          return "";
        } else {
          return labels[index];
        }
      }
    });
  }

  /**
   * For 2 to mLabelCount minus 1 points, stretches the axis so the forced labels land on whole
   * numbers. With mLabelCount 5 and 3 points, xMax is 2 and the maximum becomes 4. The slots at 3
   * and 4 then wrap to the first two dates through the label formatter.
   */
  private void setAxisMaximum(LineChart chart, LineDataSet dataSet, int size) {
    if (size < mLabelCount && size > 1) {
      float x = dataSet.getXMax();
      chart.getXAxis().setAxisMaximum(x + mLabelCount - size);
    }
  }

  /**
   * Each no-data layout always takes the visibility opposite to the charts.
   */
  private void setChartsVisible(boolean hasData) {
    for (View view : noDataLayouts) {
      view.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    for (DataLineChart chart : charts) {
      chart.setVisibility(hasData ? View.VISIBLE : View.GONE);
    }
  }

  private void setFatChartVisible(int count) {
    mFatChart.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    fatNoDataLayout.setVisibility(count > 0 ? View.GONE : View.VISIBLE);

  }

  private boolean isDataEmpty() {
    boolean isDataEmpty = true;
    if (dataList == null || dataList.size() == 0) {
      Log.d(TAG, "data is empty: ");
      isDataEmpty = true;
    } else {
      isDataEmpty = false;
    }
    return isDataEmpty;
  }

  public int getEntryCount() {
    return dataList == null ? 0 : dataList.size();
  }

  /**
   * Counts records with a positive body-fat value, the same test updateChart uses when it builds
   * the fat entries.
   */
  private int calculateFatCount() {
    int count = 0;
    for (int i = 0; i < dataList.size(); i++) {
      if (dataList.get(i).getBfr() > 0) {
        count++;
      }
    }
    Log.d(TAG, "calculateFatCount   fatCount : " + count);
    return count;
  }

  /**
   * Pager scrolling is enabled exactly when atStart is true; onVisibilityChangedToUser sets the
   * same switch from the charts' scales when the page becomes visible.
   */
  @Override
  public void onChartZoom(boolean atStart) {
    activity.setPagerScrollEnabled(!atStart);
  }
}
