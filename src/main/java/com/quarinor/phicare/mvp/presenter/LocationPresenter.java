package com.quarinor.phicare.mvp.presenter;

import android.text.TextUtils;

import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.transaction.region.RegionInfo;
import com.quarinor.phicare.transaction.region.RegionTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Region picker over the bundled region table: provinces of China, then the cities of a
 * province. It keeps the path chosen so far; choosing a region without sub-regions, or the
 * selected row, gives the LocationInfo (country, province, city, code).
 */
public class LocationPresenter implements LocationContract.Presenter {

    private LocationContract.View view;

    /** The regions chosen so far, one per level: province, then city. */
    private final List<RegionInfo> path = new ArrayList<>();

    private LocationInfo location;

    @Override
    public void attachView(LocationContract.View view) {
        this.view = view;
    }

    @Override
    public void loadRegions(String regionType, String regionCode) {
        // The path is what leads to this level: nothing at the top, the province at its cities.
        path.clear();
        if (!RegionTable.TYPE_STATE.equals(regionType)) {
            RegionInfo parent = RegionTable.getState(regionCode);
            if (parent != null) {
                path.add(parent);
            }
        }
        if (view == null) {
            return;
        }
        view.showRegions(RegionTable.getRegions(regionType, regionCode));
        String selected = getSelectedText();
        if (!TextUtils.isEmpty(selected)) {
            view.showSelected(selected);
        }
    }

    @Override
    public void reset() {
        path.clear();
    }

    @Override
    public void selectRegion(RegionInfo region) {
        if (region == null || view == null) {
            return;
        }
        path.clear();
        RegionInfo state = RegionTable.getState(region.code);
        if (state != null && !state.code.equals(region.code)) {
            path.add(state);
        }
        path.add(region);
        if (region.hasSubRegions()) {
            view.showSubRegions(region.getSubRegionType(), region.code);
        } else {
            view.onLocationSelected(buildLocation());
        }
    }

    @Override
    public void onSelectedAreaClick() {
        LocationInfo selected = path.isEmpty() ? location : buildLocation();
        if (selected != null && view != null) {
            view.onLocationSelected(selected);
        }
    }

    @Override
    public void setLocation(LocationInfo location) {
        this.location = location;
    }

    private String getSelectedText() {
        if (path.isEmpty()) {
            return location == null ? null : location.getAddress();
        }
        StringBuilder text = new StringBuilder();
        for (RegionInfo region : path) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(region.name);
        }
        return text.toString();
    }

    /**
     * The chosen path as a location: a province that is a place of its own (a municipality) is
     * its own city; a province chosen without a city leaves the city empty.
     */
    private LocationInfo buildLocation() {
        RegionInfo state = path.get(0);
        RegionInfo last = path.get(path.size() - 1);
        LocationInfo info = new LocationInfo();
        info.setLocationCode(last.code);
        info.setCountry(RegionTable.getCountryName());
        info.setProvince(state.name);
        info.setCity(path.size() > 1 ? last.name : (state.hasSubRegions() ? "" : state.name));
        info.setDistrict("");
        return info;
    }
}
