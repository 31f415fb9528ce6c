/*
 * Shows the latest weight records in a chart, or a no-data layout when there are none, and reports
 * the selected record to a WeightContentCardCallBack. setDataJson parses the JSON, sorts the
 * records by create time, keeps the newest seven, converts each weight for display, hands the list
 * to the chart and selects the last point. Tapping a chart point later updates the month label and
 * mCurrentMeasureId through onChartSelected. init must run after the child views exist and before
 * setDataJson, because it looks up the chart and the labels.
 */
package com.quarinor.phicare.ui.widgets.balance;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.model.BodyData2;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.balance.WeightHistoryActivity;
import com.quarinor.phicare.ui.widgets.lineChart.WeightMpChart;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.UnitUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WeightChartCard extends LinearLayout implements View.OnClickListener,
        WeightMpChart.ChartSelectedListener {

    private static final String TAG = WeightChartCard.class.getSimpleName();
    private WeightMpChart mWeightChart;
    private int mMemberId;
    private TextView mDataTrends;
    private WeightContentCardCallBack mCallBack;
    private RelativeLayout mNoDataLayout;
    private TextView mMonthView;
    /**
     * Kept for goToHistoryPage, which casts it to MainPageActivity.
     */
    private Context mContext;
    /**
     * The same list, in the same order, that the chart holds, so an x index from the chart indexes
     * this list directly.
     */
    private List<BodyData2.WeightRecord> mDatas;
    /**
     * -1 means no record is selected, as after an empty data set.
     */
    private long mCurrentMeasureId = -1;

    public WeightChartCard(Context context) {
        super(context);
        this.mContext = context;
    }

    public WeightChartCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public WeightChartCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public void init() {
        initChartLayout();
    }

    private void initChartLayout() {
        mWeightChart = (WeightMpChart) findViewById(R.id.weight_chart);
        mWeightChart.init();
        mWeightChart.setChartSelectedListener(this);
        mNoDataLayout = (RelativeLayout) findViewById(R.id.weight_chart_no_data_layout);
        mMonthView = (TextView) findViewById(R.id.month_view);
        mDataTrends = (TextView) this.findViewById(R.id.history_data);
        mDataTrends.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_data:
                goToHistoryPage();
                break;

            default:
                break;
        }
    }

    /**
     * The cast requires a MainPageActivity context; the result comes back to that activity under
     * AppConfig.weightHistoryRequestCode.
     */
    private void goToHistoryPage() {
        ((MainPageActivity) mContext)
                .startActivityForResult(new Intent(getContext(), WeightHistoryActivity.class),
                        AppConfig.weightHistoryRequestCode);
    }

    @Override
    public void onChartSelected(int xIndex) {
        // Needs setDataJson to have run first, so that mDatas is set and xIndex is within range.
        mCurrentMeasureId = mDatas.get(xIndex).getMeasureId();
        int month = mWeightChart.getMonth(xIndex);
        mMonthView.setText(CommonUtils.formatMonth(month));
        if (mCallBack != null) {
            mCallBack.onEntryItemSelected(mDatas, xIndex);
        }
    }

    public void setDataJson(String weightDataJson) {
        Log.d(TAG, "setDataJson() called with: json = [" + weightDataJson + "]");
        mDatas = parseData(weightDataJson);
        // The conversion changes the parsed records in place and returns the same list.
        mDatas = transformUnitIfNeed(mDatas);
        mWeightChart.setDataList(mDatas);
        mWeightChart.fillData();
        mWeightChart.invalidate();
        // The entry count from the chart, not mDatas.size(), decides the branch, and it then
        // indexes mDatas, so the chart is expected to hold one entry per record.
        int size = mWeightChart.getEntryCount();
        if (size == 0) {
            //no data
            mCurrentMeasureId = -1;
            mWeightChart.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.VISIBLE);
            mMonthView.setVisibility(View.GONE);
            if (mCallBack != null) {
                mCallBack.onChartNoData();
            }
        } else {
            // Selects the newest record by default, which is last after the ascending sort.
            mCurrentMeasureId = mDatas.get(size - 1).getMeasureId();
            mWeightChart.setVisibility(View.VISIBLE);
            mNoDataLayout.setVisibility(View.GONE);
            mMonthView.setVisibility(View.VISIBLE);
            //默认显示最后一个
            int month = mWeightChart.getMonth(size - 1);
            mMonthView.setText(CommonUtils.formatMonth(month));
            if (mCallBack != null) {
                mCallBack.onChartNotEmpty();
                // onChartNotEmpty always comes before this first onEntryItemSelected.
                mCallBack.onEntryItemSelected(mDatas, size - 1);
            }

            mWeightChart.showMarkerAtPosition(size - 1);
        }
    }

    /**
     * Never returns null: an unparseable payload or a missing data list gives an empty ArrayList,
     * so callers can call size() without a check.
     */
    private List<BodyData2.WeightRecord> parseData(String weightDataJson) {
        List<BodyData2.WeightRecord> dataList = new ArrayList<>();
        BodyData2 bodyData2 = JsonUtils.fromJson(weightDataJson, BodyData2.class);
        if (bodyData2 != null) {
            dataList = bodyData2.getData();
            if (dataList != null) {
                // Sorts by ascending create time, oldest first. Equal times compare as 0, and
                // Collections.sort is stable, so such records keep their input order.
                Collections.sort(dataList, new Comparator<BodyData2.WeightRecord>() {
                    @Override
                    public int compare(BodyData2.WeightRecord lhs, BodyData2.WeightRecord rhs) {
                        if (lhs.getCreateTime() > rhs.getCreateTime()) {
                            return 1;
                        } else if (lhs.getCreateTime() < rhs.getCreateTime()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                // Keeps the newest seven; for example, 10 records give subList(3, 10), a view
                // backed by the sorted list.
                if (dataList.size() > 7) {
                    dataList = dataList.subList(dataList.size() - 7, dataList.size());
                }
            } else {
                Log.w(TAG, "parseData error : list dataList is null");
                dataList = new ArrayList<>();
            }
        } else {
            Log.w(TAG, "parseData error : healthInfo is null");
        }

        return dataList;
    }

    private List<BodyData2.WeightRecord> transformUnitIfNeed(List<BodyData2.WeightRecord> list) {
        for (int i = 0; i < list.size(); i++) {
            BodyData2.WeightRecord r = list.get(i);
            // Runs once per parse on freshly parsed records, so each weight is converted exactly
            // once.
            r.setWeight(UnitUtils.convertForDisplay(r.getWeight()));
        }

        return list;
    }

    public void setInternetConnection(boolean isConnected) {
    }

    public void setBindBalance(boolean isBindBalance) {
    }

    public void invalidateChart() {
        mWeightChart.invalidate();
    }

    public void setMemberId(int mMemberId) {
        this.mMemberId = mMemberId;
    }

    public WeightMpChart getWeightChart() {
        return mWeightChart;
    }

    /**
     * -1 when no record is selected.
     */
    public long getCurrentMeasureId() {
        return mCurrentMeasureId;
    }

    /**
     * Each setDataJson fires onChartNoData or onChartNotEmpty. onEntryItemSelected fires then with
     * the last index, and again on every chart selection.
     */
    public interface WeightContentCardCallBack {

        void onChartNotEmpty();

        void onChartNoData();

        void onEntryItemSelected(List<BodyData2.WeightRecord> dataList, int xIndex);
    }

    public void setCallBack(WeightContentCardCallBack callBack) {
        mCallBack = callBack;
    }
}
