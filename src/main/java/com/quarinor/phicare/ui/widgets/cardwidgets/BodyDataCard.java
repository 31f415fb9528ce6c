/*
 * Shows one body measurement as a card with two states: an empty page with name, description and
 * an add button, or a data page with name, unit and a line chart over a window of x-values.
 * updateView stores the data, range and window start, then picks the page; refreshDataPage then
 * fills the chart through fillChartData and updateChartView. Both add buttons open a dialog that
 * is built once and reused, which validates the typed number and passes it to BodyData.addValue.
 * updateCard merges a single entry into the chart's first data set and redraws it, reusing the
 * stored range and start.
 */
package com.quarinor.phicare.ui.widgets.cardwidgets;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.quarinor.phicare.R;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.data.model.BodyData;
import com.quarinor.phicare.data.model.ValueTextWatcher;
import com.quarinor.phicare.ui.widgets.lineChart.BalloonMarkerView;
import com.quarinor.phicare.ui.widgets.lineChart.DataLine;
import com.quarinor.phicare.ui.widgets.lineChart.DataLineChart;
import com.quarinor.phicare.ui.widgets.lineChart.LineChartUtils;
import com.quarinor.widgets.alertdialog.ConfirmDialog;

import java.util.List;

/**
 * Card for one BodyData series; it listens for its own add-button clicks and for chart value
 * selection.
 */
public class BodyDataCard extends BaseCard implements View.OnClickListener, OnChartValueSelectedListener {

  private static final String TAG = "BodyDataCard";

  // top view
  private TextView mEmptyName;
  private TextView mEmptyDescription;
  private ImageView mEmptyAdd;
  private View mEmptyView;

  // content view
  private TextView mDataName;
  private TextView mDataUnit;
  private ImageView mDataAdd;
  private View mDataEmpty;
  private View mDataView;
  private DataLineChart mLineChart;

  // body data
  private BodyData mBodyData;

  // chart
  private BalloonMarkerView mMarkerView;
  /**
   * Range and start x stored by updateView, so that updateCard can rebuild the chart window later
   * without being passed them again.
   */
  private DataLine.Range mRange;
  private float mStartXValue;

  // input dialog
  private InputDialogHolder mInputDialogHolder;

  /**
   * Builds every child view at construction, so all view fields are set before updateView or a
   * click can run.
   */
  public BodyDataCard(Context context) {
    super(context);

    initView(context);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Both the empty page's and the data page's add buttons open the same input dialog.
    switch (id) {
      case R.id.body_data_content_add:
      case R.id.body_data_empty_add:
        showInputDialog();
        break;
    }
  }

  private void initView(Context context) {
    Logger.d(TAG, "initView()");

    // add top view
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated without attaching to the card so it can be added through addContent with explicit
    // MATCH_PARENT params.
    View dataView = inflater.inflate(R.layout.item_body_data, this, false);
    // empty views
    mEmptyView = dataView.findViewById(R.id.body_data_empty);
    mEmptyName = (TextView) mEmptyView.findViewById(R.id.body_data_empty_name);
    mEmptyDescription = (TextView) mEmptyView.findViewById(R.id.body_data_empty_description);
    mEmptyAdd = (ImageView) mEmptyView.findViewById(R.id.body_data_empty_add);
    mEmptyAdd.setOnClickListener(this);
    // content views
    mDataView = dataView.findViewById(R.id.body_data_content);
    mDataName = (TextView) mDataView.findViewById(R.id.body_data_name);
    mDataUnit = (TextView) mDataView.findViewById(R.id.body_data_name_unit);
    mDataAdd = (ImageView) mDataView.findViewById(R.id.body_data_content_add);
    mDataAdd.setOnClickListener(this);

    // Line chart
    mDataEmpty = mDataView.findViewById(R.id.chart_no_data);
    mLineChart = (DataLineChart) mDataView.findViewById(R.id.body_data_chart);
    initChartView(mLineChart);

    // add top view
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    addContent(dataView, param);

    // Zero shadow padding and zero elevation draw the card flat.
    setShadowPadding(0, 0, 0, 0);
    setCardElevation(0f);
  }

  /**
   * update view according to body data.
   *
   * @param data body data.
   * @param range chart range.
   * @param startX start x-value.
   */
  public void updateView(BodyData data, DataLine.Range range, float startX) {
    Logger.d(TAG, "updateView()");
    // A null data argument changes nothing, not even the stored range or start.
    if (data != null) {
      mBodyData = data;
      mRange = range;
      mStartXValue = startX;

      List<Entry> entrys = data.getData();
      if (entrys != null && entrys.size() != 0) {
        // Only the last entry of the list is checked: if its x lies before the window start, no
        // point falls in the window and a placeholder replaces the chart. For example, with startX
        // 100 a last entry at x 95 shows the placeholder, and one at x 100 shows the chart.
        Entry entry = entrys.get(entrys.size() - 1);
        if (entry.getX() < mStartXValue) {
          refreshDataPage(true);
        } else {
          refreshDataPage(false);
        }

      } else {  // empty
        refreshEmptyPage();
      }
    }
  }

  /**
   * Switches to the empty page; the add button there is shown only when the data is editable.
   */
  private void refreshEmptyPage() {
    mEmptyView.setVisibility(View.VISIBLE);
    mDataView.setVisibility(View.GONE);
    if (mBodyData != null) {
      mEmptyName.setText(mBodyData.getName());
      mEmptyDescription.setText(mBodyData.getDescription());
      int visibility = mBodyData.isEditable() ? VISIBLE : GONE;
      mEmptyAdd.setVisibility(visibility);
    }
  }

  /**
   * Switches to the data page; showHolder true hides the chart behind the no-data view and skips
   * filling it.
   */
  private void refreshDataPage(boolean showHolder) {
    mEmptyView.setVisibility(View.GONE);
    mDataView.setVisibility(View.VISIBLE);
    if (mBodyData != null) {
      mDataName.setText(mBodyData.getName());
      // A null or empty unit hides the unit label; otherwise the unit is formatted through the
      // body_data_name_unit string resource.
      if (TextUtils.isEmpty(mBodyData.getUnit())) {
        mDataUnit.setVisibility(View.GONE);
      } else {
        Resources resources = getResources();
        String unit = resources.getString(R.string.body_data_name_unit, mBodyData.getUnit());
        mDataUnit.setText(unit);
        mDataUnit.setVisibility(View.VISIBLE);
      }
      int visibility = mBodyData.isEditable() ? View.VISIBLE : View.GONE;
      mDataAdd.setVisibility(visibility);

      if (showHolder) {
        mLineChart.setVisibility(View.GONE);
        mDataEmpty.setVisibility(View.VISIBLE);
      } else {
        mLineChart.setVisibility(View.VISIBLE);
        mDataEmpty.setVisibility(View.GONE);
        fillChartData();
      }
    }
  }

  /**
   * Uses the mLineChart field rather than the chart argument; both refer to the same view when
   * called from initView.
   */
  private void initChartView(LineChart chart) {
    mLineChart.customChartFeature();
    // UI
    mLineChart.setMarkerValueFormatter(new IAxisValueFormatter() {
      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        String showValue;
        if (mBodyData != null && mBodyData.getType() != null) {
          // Enum.valueOf requires the type string to match a TYPE constant name exactly.
          BodyData.TYPE type = BodyData.TYPE.valueOf(mBodyData.getType());
          switch (type) {
            case weight:
              showValue = "" + CommonUtils.formatWeight(value);
              break;
            case bmi:
              showValue = CommonUtils.formatBmi(value);
              break;
            default:
              showValue = "" + (int) value;
              break;
          }

        } else {
          showValue = "" + value;
        }
        return showValue;
      }
    });
  }

  /**
   * Wraps the current entries in one data set labelled with the data name, applies the chart's
   * line styling and range, then sets up the axis.
   */
  private void fillChartData() {
    List<Entry> entries = mBodyData.getData();
    LineDataSet dataset = new LineDataSet(entries, mBodyData.getName());
    // chart data
    mLineChart.setData(new LineData(dataset));
    mLineChart.customLineFeature(dataset);
    mLineChart.setDataRange(mRange);
    // chart view
    updateChartView(dataset);
  }

  private void updateChartView(LineDataSet dataset) {
    // xAxis
    XAxis xAxis = mLineChart.getXAxis();
    xAxis.setAxisMinimum(mStartXValue);

    // The x axis spans from the start value across maxDayCount of the range; for example start 100
    // with maxDayCount 30 gives an axis of 100 to 130.
    float endXValue = mStartXValue + mRange.maxDayCount;
    xAxis.setAxisMaximum(endXValue);

    Logger.d(TAG, "startX=" + mStartXValue + " endX=" + endXValue);

    // Passing true forces exactly labelCount labels, spaced evenly over the axis.
    xAxis.setLabelCount(mRange.labelCount, true);
    // highlight
    int index = LineChartUtils.getEntryIndexForValue(dataset.getValues(), mStartXValue, DataSet.Rounding.UP);

    mLineChart.highlightMaxMinValues(dataset.getValues(), index);
  }

  /**
   * Does nothing; this card gets its data through updateView rather than JSON.
   */
  @Override
  public void fillContent(String jsonData) {
  }

  private void showInputDialog() {
    // The dialog holder is created on the first click and reused afterwards.
    if (mInputDialogHolder == null) {
      mInputDialogHolder = new InputDialogHolder(getContext());
    }

    mInputDialogHolder.show(mBodyData);
  }


  /**
   * Merges one entry into the chart already shown, first switching to the data page through
   * updateView if it is not visible.
   */
  private void updateCard(Entry entry) {
    Logger.d(TAG, "updateCard()");
    if (mDataView.getVisibility() != View.VISIBLE) {
      updateView(mBodyData, mRange, mStartXValue);
    }

    if (mLineChart != null) {
      LineDataSet dataset = (LineDataSet) mLineChart.getLineData().getDataSetByIndex(0);

      Entry lastEntry = dataset.getEntryForIndex(dataset.getEntryCount() - 1);
      // An entry with the same x as the last point overwrites that point's y, so repeated values
      // for one x keep one point; any other x is inserted by addEntryOrdered in x order.
      if (lastEntry.getX() == entry.getX()) {  // same x, update it.
        lastEntry.setY(entry.getY());

      } else { // add an entry
        dataset.addEntryOrdered(entry);
      }

      // Recomputes the axis window and highlights after the change, before the data and chart are
      // told to recalculate and redraw.
      updateChartView((LineDataSet) mLineChart.getLineData().getDataSets().get(0));

      // The data must recompute its bounds before the chart recomputes its layout and invalidate
      // redraws it.
      mLineChart.getLineData().notifyDataChanged();
      mLineChart.notifyDataSetChanged();
      mLineChart.invalidate();
    }
  }


  /**
   * Only logs the selected entry and highlight x-values.
   */
  @Override
  public void onValueSelected(Entry entry, Highlight highlight) {
    Logger.d(TAG, "onValueSelected entry  X: " + entry.getX());
    Logger.d(TAG, "onValueSelected highlight X: " + highlight.getX());
  }

  @Override
  public void onNothingSelected() {
    // donothing
  }

  /**
   * Builds the input dialog once and rebinds it to a BodyData on each show, so one dialog serves
   * every value type.
   */
  static class InputDialogHolder {

    private BodyData mData;
    private Context mContext;
    private TextView mTitleView;
    private EditText mValueView;
    private TextView mUnitView;
    private ConfirmDialog mInputDialog;

    /**
     * Non-weight types accept up to three characters, for example 999; weight accepts up to six,
     * for example 123.45.
     */
    private InputFilter[] mLengthFilterThree = new InputFilter[]{new InputFilter.LengthFilter(3)};
    private InputFilter[] mLengthFilterSix = new InputFilter[]{new InputFilter.LengthFilter(6)};

    public InputDialogHolder(Context context) {
      this.mContext = context;

      LayoutInflater inflater = LayoutInflater.from(context);
      View customlayout = inflater.inflate(R.layout.dialog_add_body_data, null);
      // title
      mTitleView = (TextView) customlayout.findViewById(R.id.body_data_input_tip);
      // value
      mValueView = (EditText) customlayout.findViewById(R.id.body_data_value);
      // ValueTextWatcher is attached to the value field once, here in the constructor.
      mValueView.addTextChangedListener(new ValueTextWatcher(mValueView));
      // unit
      mUnitView = (TextView) customlayout.findViewById(R.id.body_data_unit);
      // Input dialog
      mInputDialog = new ConfirmDialog(context);
      mInputDialog.setCustomView(customlayout);

      // Cancel only dismisses; nothing is saved.
      mInputDialog
          .setLeftGuide(mContext.getResources().getString(R.string.cancel), R.color.syn_text_color,
              new ConfirmDialog.LeftClickListener() {
                @Override
                public void onLeftGuideClick() {
                  mInputDialog.dismiss();
                }
              });
      mInputDialog
          .setRightGuide(mContext.getResources().getString(R.string.ok), R.color.weight_line_color,
              new ConfirmDialog.OnRightGuideClickListener() {
                @Override
                public void onRightGuideClick() {
                  try {
                    String text = mValueView.getText().toString();
                    // The dialog stays open on empty text or on a value that BodyData.isValueValid
                    // rejects; a parse failure or any other exception is caught and logged, and
                    // the dialog also stays open.
                    if (!TextUtils.isEmpty(text)) {
                      float value = Float.parseFloat(text);
                      if (BodyData.isValueValid(mData.getType(), value)) {
                        // Null is passed as the second argument of addValue.
                        mData.addValue(value, null);

                        mInputDialog.dismiss();
                      }
                    }
                  } catch (Exception e) {
                    Logger.e(TAG, "onClick() error : " + e.toString());
                  }
                }
              });
    }

    /**
     * Fixes the dialog at 312 dp wide with a 183 dp outer and 141 dp content height, converted to
     * pixels; it looks up views inside the dialog, so show calls it after mInputDialog.show().
     */
    private void setDialogSize() {
      RelativeLayout dialogLayout = (RelativeLayout) mInputDialog.findViewById(R.id.rl_delete_dialog);
      ViewGroup.LayoutParams paramsDialog = dialogLayout.getLayoutParams();
      paramsDialog.width = CommonUtils.dip2px(mContext, 312);
      paramsDialog.height = CommonUtils.dip2px(mContext, 183);
      dialogLayout.setLayoutParams(paramsDialog);

      RelativeLayout contentLayout = (RelativeLayout) mInputDialog.findViewById(R.id.rl_content_panel);
      ViewGroup.LayoutParams paramsContent = contentLayout.getLayoutParams();
      paramsContent.width = CommonUtils.dip2px(mContext, 312);
      paramsContent.height = CommonUtils.dip2px(mContext, 141);
      contentLayout.setLayoutParams(paramsContent);
    }

    private void show(BodyData data) {

      // Null data or a dialog already on screen leaves everything unchanged, so a second tap does
      // not reset the field being typed into.
      if (data != null && !mInputDialog.isShowing()) {
        Logger.d(TAG, "showInputDialog()");
        mData = data;
        // set title
        String value = mContext.getResources().getString(R.string.body_data_input_tip, mData.getName());
        mTitleView.setText(value);
        // set input length
        if (BodyData.TYPE.weight.name().equals(mData.getType())) {
          mValueView.setFilters(mLengthFilterSix);
          mValueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
          mValueView.setFilters(mLengthFilterThree);
          mValueView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // reset input value
        mValueView.setText("");
        // set unit
        mUnitView.setText(mData.getUnit());

        mInputDialog.show();
        setDialogSize();
      }
    }
  }
}
