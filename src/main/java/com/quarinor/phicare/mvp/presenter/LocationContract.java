package com.quarinor.phicare.mvp.presenter;

import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.transaction.region.RegionInfo;

import java.util.List;

/**
 * The region picker: one presenter shared by the picker's pages, each page attaching itself as
 * the view while it is shown.
 */
public interface LocationContract {

    interface View {
        /** Shows the choice made so far (the drill-down path or the given location). */
        void showSelected(String selected);

        void showRegions(List<RegionInfo> regions);

        /** Opens the next level, the regions of the given division type and code. */
        void showSubRegions(String regionType, String regionCode);

        void showError(int errorCode);

        /** The chosen location, to be returned. */
        void onLocationSelected(LocationInfo location);
    }

    interface Presenter {
        void attachView(View view);

        /**
         * Shows the regions of a division: regionType is the way of dividing ("region_state",
         * "region_city"), regionCode the country or region divided.
         */
        void loadRegions(String regionType, String regionCode);

        /** Forgets the drill-down choices; the given location and the attached view stay. */
        void reset();

        /** Drills down into a region with sub-regions, or chooses it when it has none. */
        void selectRegion(RegionInfo region);

        /** Chooses what is selected so far. */
        void onSelectedAreaClick();

        /** The location the picker starts from, may be null. */
        void setLocation(LocationInfo location);
    }
}
