/*
 * Lists BodyData items as BodyDataCard views and gives every card the same range and a common
 * starting x value, so all charts begin at the same point. notifyDataSetChanged is overridden to
 * recompute that starting x before the list redraws, and addAll and addItem both go through it.
 * setRange must be called before data is added, because computeStartX reads mRange whenever the
 * list is non-empty. setContext must be called before the first getView, which builds cards from
 * mContext.
 */
package com.quarinor.phicare.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.quarinor.phicare.data.model.BodyData;
import com.quarinor.phicare.ui.widgets.cardwidgets.BodyDataCard;
import com.quarinor.phicare.ui.widgets.lineChart.DataLine;
import com.quarinor.phicare.ui.widgets.lineChart.LineChartUtils;

import java.util.ArrayList;
import java.util.List;

public class BodyDataAdapter extends BaseAdapter {
    private static final String TAG = "BodyDataAdapter";
    private Context mContext;
    private List<BodyData> mData;
    /**
     * The window shared by all cards. Its maxDayCount sets how far back from the newest entry the
     * common start is placed.
     */
    private DataLine.Range mRange;

    /**
     * The common start passed to every card. It stays unchanged when the list is empty and is
     * Float.MAX_VALUE when no item has an entry inside the window.
     */
    private float mStartXValue;

    public BodyDataAdapter() {
        mData = new ArrayList<>();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setRange(DataLine.Range range) {
        mRange = range;
    }


    public DataLine.Range getRange() {
        return mRange;
    }

    @Override
    public void notifyDataSetChanged() {
        computeStartX();
        super.notifyDataSetChanged();
    }

    public List<BodyData> getData() {
        return mData;
    }

    /**
     * Replaces the contents by copying the elements into the adapter's own list. A null argument
     * just clears the list.
     */
    public void addAll(List<BodyData> data) {
        mData.clear();
        if (data != null) {
            for (BodyData bodyData : data) {
                mData.add(bodyData);
            }
        }
        notifyDataSetChanged();
    }

    public void addItem(BodyData bodyData) {
        mData.add(bodyData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BodyDataCard card;
        // A recycled convertView is cast straight to BodyDataCard, so this adapter only works with
        // views it created itself.
        if (convertView == null) {
            card = new BodyDataCard(mContext);
            convertView = card;
        }
        card = (BodyDataCard) convertView;
        card.updateView(mData.get(position), mRange, mStartXValue);
        return convertView;
    }

    /**
     * Trace: if the last entries of two items have x values 30 and 25 and maxDayCount is 7, the
     * window start is 30 - 7 = 23. For each item, LineChartUtils gives the index for 23 with
     * rounding up, and the smallest x found at those indices becomes mStartXValue.
     */
    private void computeStartX() {
        float xValue, startX = Float.MAX_VALUE;
        List<Entry> x;
        if (mData == null || mData.size() == 0) {
            return;
        }
        // Starts from 0, so the newest x is taken as the largest last-entry x that is above 0.
        xValue = 0;
        for (BodyData bodyData : mData) {
            x = bodyData.getData();
            if (x != null && x.size() > 0) {
                float curX = x.get(x.size() - 1).getX();
                if (curX > xValue) {
                    xValue = curX;
                }
            }
        }
        xValue = xValue - mRange.maxDayCount;
        for (BodyData bodyData : mData) {
            x = bodyData.getData();
            int index = LineChartUtils.getEntryIndexForValue(x, xValue, DataSet.Rounding.UP);
            // A negative index means the item has no usable entry, so that item does not affect
            // the start.
            if (index >= 0) {
                float curX = x.get(index).getX();
                if (curX < startX) {
                    startX = curX;
                }
            }
        }
        this.mStartXValue = startX;
    }
}
