/*
 * Base class for the location picker's screens. It reaches the presenter and the navigation
 * through the hosting `LocationActivity`, so every screen shares that activity's single presenter,
 * and moving between screens or returning a result is delegated to the activity.
 */
package com.quarinor.phicare.ui.me.location;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;

import com.quarinor.phicare.R;
import com.quarinor.phicare.mvp.presenter.LocationContract;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.ui.BaseFragmentV4;
import com.quarinor.widgets.PhiTitleBar;

public abstract class BaseLocateFragment extends BaseFragmentV4 implements LocationContract.View {

    private LocationActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the fragment to be attached to a `LocationActivity`; any other host
        // throws `ClassCastException`.
        activity = (LocationActivity) context;
    }

    public LocationContract.Presenter getPresenter() {
        // Valid only after `onAttach`; every screen gets the same presenter instance.
        return activity.presenter;
    }

    public void initTitleBar(View view, @StringRes int titleId) {
        PhiTitleBar titleBar = (PhiTitleBar) view.findViewById(R.id.phiTitleBar);
        TitleBarUtils.setupTitleBarWithResId(activity, titleBar, titleId);
        titleBar.setLeftImageResource(R.drawable.button_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back arrow behaves like the system back key, popping to the
                // previous level or closing the picker.
                getActivity().onBackPressed();
            }
        });
    }

    public void showFragment(BaseLocateFragment fragment) {
        activity.replaceFragment(fragment);
    }

    @Override
    public void showError(int errorCode) {
    }

    @Override
    public void onLocationSelected(LocationInfo location) {
        // Ends the picker with the chosen location as its result.
        activity.returnLocation(location);
    }
}
