/*
 * One page of body data for a single range, shown as a list. The adapter is made in the
 * constructor, so setRange and addData work before the fragment is attached or has a view.
 * onAttach then hands the adapter its context, and onCreateView puts it into the list.
 */
package com.quarinor.phicare.ui.me.body;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.data.model.BodyData;
import com.quarinor.phicare.ui.adapter.BodyDataAdapter;
import com.quarinor.phicare.ui.widgets.lineChart.DataLine;

import java.util.List;

public class BodyDataFragment extends Fragment implements BodyDataActivity.DataReceiver {
    private static final String TAG = "BaseBodyFragment";
    private BodyDataAdapter adapter;

    public BodyDataFragment() {
        // Made here rather than in onCreateView so the activity can set the range right after
        // construction.
        adapter = new BodyDataAdapter();
    }

    public void setRange(DataLine.Range range) {
        adapter.setRange(range);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        adapter.setContext(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bodyDataView = inflater.inflate(R.layout.view_body_data_list, container, false);

        ListView listView = (ListView) bodyDataView.findViewById(R.id.body_data_list);
        listView.setAdapter(adapter);
        // Empty ViewStubs serve as a header row and a footer row around the data.
        listView.addHeaderView(new ViewStub(getContext()));
        listView.addFooterView(new ViewStub(getContext()));

        return bodyDataView;
    }

    @Override
    public void addData(List<BodyData> data) {
        adapter.addAll(data);
    }

    @Override
    public void refreshData() {
        adapter.notifyDataSetChanged();
    }
}
