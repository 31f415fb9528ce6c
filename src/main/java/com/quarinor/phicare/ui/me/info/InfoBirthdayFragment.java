/*
 * Shows a birthday spinner and reads back the value it currently shows, as a string.
 */
package com.quarinor.phicare.ui.me.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.BaseFragment;
import com.quarinor.widgets.birthday.BirthdayInfoSpinnerView;

public class InfoBirthdayFragment extends BaseFragment {

    BirthdayInfoSpinnerView birthdayView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the returned view to
        // container.
        View view = inflater.inflate(R.layout.info_brithday,
                container, false);
        birthdayView = (BirthdayInfoSpinnerView) view.findViewById(R.id.spinnerView);
        return view;
    }

    public String getBirthday() {
        // birthdayView is set in onCreateView, so calling this before the view exists throws a
        // NullPointerException.
        return birthdayView.getCurrentValue();
    }
}
