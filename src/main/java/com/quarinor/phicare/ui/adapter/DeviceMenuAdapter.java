/*
 * Shows a device menu as rows of icon and title from a list of maps. Each map must hold an Integer
 * resource id under "ICON" and a String under "TITLE". A row is inflated from device_menu_item
 * only when no view can be reused.
 */
package com.quarinor.phicare.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicare.R;

import java.util.List;
import java.util.Map;

public class DeviceMenuAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Map<String, Object>> menuItems;

    public DeviceMenuAdapter(Context context, List<Map<String, Object>> settingItems) {
        menuItems = settingItems;
        mInflater = LayoutInflater.from(context);

    }


    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.device_menu_item, parent, false);
        }

        ImageView iv_pic = convertView.findViewById(R.id.item_icon);
        TextView tv_title = convertView.findViewById(R.id.device_item_title);
        Map<String, Object> summaryItem = menuItems.get(position);
        // A map without "ICON" makes this unboxing throw NullPointerException.
        int icon = (Integer) summaryItem.get("ICON");
        String title = (String) summaryItem.get("TITLE");

        // The icon is set as the background of the ImageView, not as its image source.
        iv_pic.setBackgroundResource(icon);
        tv_title.setText(title);

        return convertView;
    }

}
