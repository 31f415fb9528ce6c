/*
 * Turns a list of dated trend records into three chart series (weight, body fat rate and BMI) and
 * shows each one in a DataTrendsCard. setDataList goes through setSeries, which calls buildSeries
 * once for each ChartType and stores the result in that type's index slot. getView sets each
 * card's header by position through bindCard and then gives it the matching series. The count is
 * always three, even before any data arrives.
 */
package com.quarinor.phicare.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.github.mikephil.charting.data.Entry;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.remote.http.entry.DataTrendsResponse;
import com.quarinor.phicare.ui.widgets.balance.DataTrendsCard;
import com.quarinor.phicare.ui.widgets.lineChart.DataLine;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class DataTrendsAdapter extends BaseAdapter {
    private static final String TAG = "DataTrendsAdapter";
    /**
     * Fixed at three, one chart for each ChartType. getView never asks for positions past 2.
     */
    private static final int CHART_COUNT = 3;
    private List<TrendData> mDataList;
    private Context mContext;
    /**
     * Set by the caller before the list builds views. It only takes effect when a card is created,
     * so a recycled card keeps its earlier range.
     */
    public DataLine.Range mRange;
    /**
     * Equal to 86,400,000 ms. buildSeries uses it to turn timestamps into day numbers.
     */
    private static long DAY_MILLIS = 24 * 3600 * 1000;

    public DataTrendsAdapter(Context context) {
        mContext = context;
        Log.d(TAG, "DataTrendsAdapter create: ");
        mDataList = new ArrayList<>();
    }

    public void setDataList(List<DataTrendsResponse.Data> dataList) {
        if (dataList != null) {
            Log.d(TAG, "setDataList() called with: dataList size = [" + dataList.size() + "]");
        }
        setSeries(dataList);
    }

    @Override
    public int getCount() {
        return CHART_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DataTrendsCard card;
        // mRange is applied when a card is first created; the header (chart type, name, unit) is
        // applied to every card, also a recycled one, for its position.
        if (view == null) {
            card = new DataTrendsCard(mContext, mRange);
            view = card;
        }
        card = (DataTrendsCard) view;
        bindCard(position, card);
        Log.d(TAG, "getView: mRange  = " + mRange + "   position = "
                + position + "    mList.size() = " + mDataList.size());
        // Before setDataList runs, mDataList is empty, so a card gets its header but no chart
        // data.
        if (position < mDataList.size()) {
            card.updateChart(mDataList.get(position));
        }
        return view;
    }

    private void bindCard(int position, DataTrendsCard card) {
        // The position is compared with each ChartType index. Because getCount is 3, one of the
        // three branches always matches.
        if (ChartType.WEIGHT.index == position) {
            card.mChartType = ChartType.WEIGHT.name();
            card.mName = mContext.getResources().getString(R.string.weight);
            card.mNameUnit = mContext.getResources().getString(R.string.kg);
        } else if (ChartType.FAT.index == position) {
            card.mChartType = ChartType.FAT.name();
            card.mName = mContext.getResources().getString(R.string.bfr);
            card.mNameUnit = "";
        } else if (ChartType.BMI.index == position) {
            card.mChartType = ChartType.BMI.name();
            card.mName = mContext.getResources().getString(R.string.bmi);
            card.mNameUnit = "";
        }
        card.resetHeader();
    }

    private void setSeries(List<DataTrendsResponse.Data> dataList) {
        mDataList.clear();
        // A null or empty input still fills three empty series, so getItem and the cards have
        // something to show for every position.
        if (dataList == null || dataList.size() == 0) {
            for (int i = 0; i < CHART_COUNT; i++) {
                mDataList.add(new TrendData());
            }
            return;
        }

        TrendData weightEntries = buildSeries(dataList, ChartType.WEIGHT.label);
        // mDataList is empty at this point, so inserting at indices 0, 1 and 2 in this order
        // appends the series. Inserting FAT at index 1 first would throw
        // IndexOutOfBoundsException.
        mDataList.add(ChartType.WEIGHT.index, weightEntries);

        TrendData fatEntries = buildSeries(dataList, ChartType.FAT.label);
        mDataList.add(ChartType.FAT.index, fatEntries);

        TrendData bmiEntries = buildSeries(dataList, ChartType.BMI.label);
        mDataList.add(ChartType.BMI.index, bmiEntries);
    }

    /**
     * Scans the whole record list once for each label, so the three calls make three passes. Each
     * record adds one entry whose x is a day number and whose y is the value for that label.
     */
    private TrendData buildSeries(List<DataTrendsResponse.Data> dataList, String label) {
        TrendData data = new TrendData();
        for (int i = 0; i < dataList.size(); i++) {
            DataTrendsResponse.Data item = dataList.get(i);
            long days = DateUtils.toMillis(item.getDate());
            // Integer division drops the time of day and then adds one. For example, 172,800,000
            // ms becomes 2 + 1 = 3.
            days = (days / DAY_MILLIS + 1);
            if (label.equals(ChartType.WEIGHT.label)) {
                data.list.add(new Entry(days, Float.valueOf(CommonUtils
                        .formatWeight(item.getWeight()))));
            } else if (label.equals(ChartType.FAT.label)) {
                data.list.add(new Entry(days, Float.valueOf(CommonUtils
                        .formatValue(item.getBfr()))));
            } else if (label.equals(ChartType.BMI.label)) {
                data.list.add(new Entry(days, Float.valueOf(CommonUtils
                        .formatValue(item.getBmi()))));
            }
        }
        return data;
    }

    /**
     * Wraps the chart entries for one series. A new instance starts with an empty list, never
     * null.
     */
    public class TrendData {
        public List<Entry> list;

        public TrendData() {
            list = new ArrayList<>();
        }
    }


    /**
     * The label picks the branch in buildSeries, and the index is both the card position and the
     * slot in mDataList.
     */
    public enum ChartType {
        WEIGHT("weight", 0),
        FAT("bfr", 1),
        BMI("bmi", 2);
        public String label;
        int index;

        ChartType(String label, int index) {
            this.label = label;
            this.index = index;
        }
    }
}
