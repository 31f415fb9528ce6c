/*
 * Hosts the location picker. It creates the one presenter its screens share, optionally seeds it
 * with a location passed in the intent, starts on the automatic-location screen, and stacks
 * drill-down screens so back returns one level. The chosen `LocationInfo` goes back to the caller
 * under `LOCATION_KEY` with `RESULT_OK`.
 */
package com.quarinor.phicare.ui.me.location;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.quarinor.phicare.R;
import com.quarinor.phicare.mvp.presenter.LocationContract;
import com.quarinor.phicare.mvp.presenter.LocationPresenter;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.ui.BaseFragmentActivity;

import java.io.Serializable;

public class LocationActivity extends BaseFragmentActivity {

    private static final String TAG = "LocationActivity";
    /**
     * Key for both the optional starting location in the incoming intent and the returned result.
     */
    public static final String LOCATION_KEY = "location";

    /**
     * Read directly by `BaseLocateFragment.getPresenter`; created in `onCreate` before any
     * fragment is added.
     */
    protected LocationContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_select);
        initPresenter();
        // Added after the presenter exists, because the fragment uses it while creating its view.
        getSupportFragmentManager().beginTransaction().add(R.id.location_fragment_container, new AutoLocateFragment()).commit();
        Logger.d(TAG, "onCreate()");
    }

    private void initPresenter() {
        presenter = new LocationPresenter();
        // Reset before applying the passed location, so the preset is not cleared afterwards.
        presenter.reset();
        if (getIntent() != null && getIntent().getExtras() != null) {
            Serializable serializable = getIntent().getExtras().getSerializable(LOCATION_KEY);
            // An extra of any other type is ignored and the picker starts without a preset.
            if (serializable != null && serializable instanceof LocationInfo) {
                LocationInfo location = (LocationInfo) serializable;
                presenter.setLocation(location);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screens reset the presenter again and reload in their own `onConfigurationChanged`.
        presenter.reset();
    }

    public void replaceFragment(BaseLocateFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.location_fragment_container, fragment);
        // Each drill-down gets a back-stack entry, so back returns to the previous list instead of
        // closing the picker.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void returnLocation(LocationInfo location) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(LOCATION_KEY, location);
        intent.putExtras(bundle);
        // The result is set before `finish`, so the caller receives `RESULT_OK` and the bundle.
        setResult(RESULT_OK, intent);
        finish();
    }
}
