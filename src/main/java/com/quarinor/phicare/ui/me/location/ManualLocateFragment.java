/*
 * One level of manual region browsing. The region type and code arrive as fragment arguments, and
 * that level's regions load through the presenter shared by the host activity. Tapping a region
 * passes it to the presenter, which may call `showSubRegions` to open another
 * `ManualLocateFragment` for the next level down. That new level replaces this one on the
 * activity's back stack, so back walks up the levels.
 */
package com.quarinor.phicare.ui.me.location;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.transaction.region.RegionInfo;
import com.quarinor.phicare.ui.adapter.RegionListAdapter;

import java.util.List;

public class ManualLocateFragment extends BaseLocateFragment implements
        AdapterView.OnItemClickListener {

    private static final String TAG = "ManualLocateFragment";

    public static final String REGION_TYPE_KEY = "region_type";
    public static final String REGION_CODE_KEY = "region_code";

    private View selectedArea;
    private TextView selectedText;
    private ListView regionList;

    /**
     * This level's own child for the next level, reused for repeated drill-downs from here, so the
     * chain can be as deep as the presenter leads.
     */
    private ManualLocateFragment manualFragment;
    /**
     * Created with the fragment, so it outlives view rebuilds and gains rows through `addAll`.
     */
    private RegionListAdapter adapter = new RegionListAdapter();

    /**
     * @param regionType 区域划分方式
     * @param regionCode 国家或地区代码
     */
    public void setRegionArguments(String regionType, String regionCode) {
        Bundle bundle = new Bundle();
        bundle.putString(REGION_TYPE_KEY, regionType);
        bundle.putString(REGION_CODE_KEY, regionCode);
        setArguments(bundle);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_manual, null);
        initViews(view);
        initData();
        Logger.d(TAG, "onCreateView");
        return view;
    }

    private void initViews(View view) {
        initTitleBar(view, R.string.select_region);

        selectedArea = view.findViewById(R.id.location_selected_area);
        selectedText = (TextView) view.findViewById(R.id.location_selected);

        regionList = (ListView) view.findViewById(R.id.region_list);
        regionList.setAdapter(adapter);
        regionList.setOnItemClickListener(this);
        selectedArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onSelectedAreaClick();
            }
        });
    }

    private void initData() {
        // Attaching first lets the presenter send this level's results to this fragment rather
        // than to the previous screen.
        getPresenter().attachView(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String regionType = bundle.getString(REGION_TYPE_KEY);
            String regionCode = bundle.getString(REGION_CODE_KEY);
            // Regions load only when both values are non-empty; otherwise the list stays empty.
            if (!(TextUtils.isEmpty(regionType) || TextUtils.isEmpty(regionCode))) {
                getPresenter().loadRegions(regionType, regionCode);
            }
            Logger.d(TAG, "initData");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clears the presenter's state, then attaches again and requests this level's regions
        // anew.
        getPresenter().reset();
        initData();
        Logger.d(TAG, "onConfigurationChanged");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's region goes to the presenter, which decides whether to show it as selected or
        // open a deeper level.
        getPresenter().selectRegion(adapter.getRegion(position));
    }

    @Override
    public void showSelected(String selected) {
        selectedArea.setVisibility(View.VISIBLE);
        selectedText.setText(selected);
    }

    @Override
    public void showRegions(List<RegionInfo> regions) {
        adapter.addAll(regions);
    }

    @Override
    public void showSubRegions(String regionType, String regionCode) {
        if (manualFragment == null) {
            manualFragment = new ManualLocateFragment();
        }
        // Replaces any arguments from an earlier drill-down before the fragment is shown.
        manualFragment.setRegionArguments(regionType, regionCode);
        showFragment(manualFragment);
    }
}
