/*
 * Shows a fixed array of strings as list rows, each with a title and an unread badge that is
 * hidden by default. The badge appears only on the row whose text equals the check_update string,
 * and only while the repository reports a new version. Rows are recycled, and a holder kept in
 * each view's tag saves repeated view lookups.
 */
package com.quarinor.phicare.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;

public class MeListAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private String[] items;

    /**
     * Taken once when the adapter is built, but isNewVersionAvailable is read on every getView, so
     * a refresh of the list shows the current flag.
     */
    private DataRepository settings = DataRepository.peekInstance();

    public MeListAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
        this.mContext = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeViewHolder viewHolder;
        // A null convertView means a fresh row, so the layout is inflated and its child views are
        // looked up once; a recycled row gets them back from its tag.
        if (convertView == null) {
            viewHolder = new MeViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_me_list,
                    parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_me_title);
            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            viewHolder.unreadView = (ImageView) convertView.findViewById(R.id.unread);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MeViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(items[position]);
        // The update row is found by its localized label, not by position, so reordering the array
        // does not break the badge. Each branch sets the visibility, because a recycled row may
        // still carry VISIBLE from another position.
        if (items[position].equals(mContext.getString(R.string.check_update))) {
            if (settings.isNewVersionAvailable()) {
                viewHolder.unreadView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.unreadView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.unreadView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class MeViewHolder {
        TextView title;

        ImageView arrowView;

        ImageView unreadView;
    }
}
