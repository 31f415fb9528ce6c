/*
 * First screen of the location picker: it shows the device's current location and a list of
 * top-level regions loaded through the presenter shared by the host activity. Tapping the current
 * location sends it back to the activity as the result. Tapping a region passes it to the
 * presenter, which answers through `showSelected` or `showSubRegions`; the latter opens a
 * `ManualLocateFragment` for the next level.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.util.LocationHelper;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.transaction.location.TransactionService;
import com.quarinor.phicare.transaction.region.RegionInfo;
import com.quarinor.phicare.ui.adapter.RegionListAdapter;

import java.util.List;

public class AutoLocateFragment extends BaseLocateFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "AutoLocateFragment";

    private View selectedArea;
    private View autoLocateArea;
    private ImageView locationImage;
    private ImageView notAccessImage;
    private TextView currentSiteText;
    private TextView selectedText;
    private ListView regionList;
    /**
     * Created with the fragment, so it outlives view rebuilds and gains rows through `addAll`.
     */
    private RegionListAdapter adapter = new RegionListAdapter();

    /**
     * Kept and reused for every drill-down from this screen; only its arguments change.
     */
    private ManualLocateFragment manualFragment;
    /**
     * Set only when a location with a non-empty address arrives. While null, tapping the
     * current-location area does nothing.
     */
    private LocationInfo location;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied.
        View view = inflater.inflate(R.layout.fragment_location_auto, null);
        initViews(view);
        initData();
        return view;
    }

    private void initViews(View view) {
        initTitleBar(view, R.string.select_region);

        autoLocateArea = view.findViewById(R.id.auto_location_area);
        currentSiteText = (TextView) view.findViewById(R.id.location_current_site);
        locationImage = (ImageView) view.findViewById(R.id.location_image);
        notAccessImage = (ImageView) view.findViewById(R.id.location_not_access);
        selectedArea = view.findViewById(R.id.location_selected_area);
        selectedText = (TextView) view.findViewById(R.id.location_selected);

        regionList = (ListView) view.findViewById(R.id.region_list);
        regionList.setAdapter(adapter);
        regionList.setOnItemClickListener(this);

        autoLocateArea.setOnClickListener(this);
        selectedArea.setOnClickListener(this);
    }

    private void initData() {
        // The view is attached before loading so the presenter can call `showRegions` with the
        // result.
        getPresenter().attachView(this);
        getPresenter().loadRegions("region_state", "CN");
        // Reset to the "locating" icon each time, because `onConfigurationChanged` runs this again
        // after a failed lookup may have switched icons.
        locationImage.setVisibility(View.VISIBLE);
        notAccessImage.setVisibility(View.GONE);
        LocationHelper.requestLocation(getActivity(), new TransactionService.LocationCallback() {
            @Override
            public void onLocationResult(final LocationInfo location) {
                // The result is applied 500 ms later through the view's message queue, which runs
                // `setLocation` on the main thread.
                currentSiteText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLocation(location);
                    }
                }, 500);
            }
        }, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clears the presenter's state, then attaches again and requests regions and location
        // anew.
        getPresenter().reset();
        initData();
        Logger.d(TAG, "onConfigurationChanged");
    }

    public void setLocation(LocationInfo location) {
        // A null result or empty address shows the "no access" icon and text. It leaves `location`
        // unchanged, so a location stored earlier stays selectable.
        if (location == null || TextUtils.isEmpty(location.getAddress())) {
            locationImage.setVisibility(View.GONE);
            notAccessImage.setVisibility(View.VISIBLE);
            currentSiteText.setText(R.string.not_access_location);
            return;
        }
        this.location = location;
        String addr = location.getAddress();
        currentSiteText.setText(addr);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().selectRegion(adapter.getRegion(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_location_area:
                // Only a location with an address is returned; otherwise the tap is ignored.
                if (location != null) {
                    onLocationSelected(location);
                }
                break;
            case R.id.location_selected_area:
                getPresenter().onSelectedAreaClick();
                break;
            default:
                break;
        }
    }
}
