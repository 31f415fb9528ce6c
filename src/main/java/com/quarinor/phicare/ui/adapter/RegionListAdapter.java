/*
 * Shows RegionInfo entries as single-text rows with each region's name. addAll replaces the
 * backing list and notifies the list view, and getRegion gives callers typed access to the region
 * at a position. The inflater comes from the application context, so the adapter needs no context
 * argument.
 */
package com.quarinor.phicare.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.transaction.region.RegionInfo;

import java.util.ArrayList;
import java.util.List;

public class RegionListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<RegionInfo> mData;

    public RegionListAdapter() {
        mData = new ArrayList<>();
        mInflater = LayoutInflater.from(PhiCareApp.getContext());
    }

    /**
     * Clears before copying, so a null list leaves the adapter empty.
     */
    public void addAll(List<RegionInfo> regions) {
        mData.clear();
        if (regions != null) {
            for (RegionInfo region : regions) {
                mData.add(region);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return getRegion(position);
    }

    /**
     * Throws for a position outside 0 to getCount()-1, as List.get does.
     */
    public RegionInfo getRegion(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_region_list, parent, false);
            textView = (TextView) convertView.findViewById(R.id.region);
            // The TextView itself is stored as the tag in place of a holder, since each row binds
            // only one view.
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(mData.get(position).name);
        return convertView;
    }

}
