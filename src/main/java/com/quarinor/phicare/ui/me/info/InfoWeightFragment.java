/*
 * Weight picker in kilograms on a horizontal scale from 3 to 150. The starting weight is 60 when
 * genderProvider reports 1 and 50 otherwise, including when no provider is set, so
 * setGenderProvider must be called before onCreateView to have any effect. Finishing a scroll
 * updates weight and the label, and getWeight returns the last value.
 */
package com.quarinor.phicare.ui.me.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.mvp.presenter.ProfileContract;
import com.quarinor.phicare.ui.BaseFragment;
import com.quarinor.widgets.scale.BaseScaleView;
import com.quarinor.widgets.scale.PhiHorizontalScaleView;

public class InfoWeightFragment extends BaseFragment {

    private static final int DEFAULT_MAN_WEIGHT = 60;
    private static final int DEFAULT_WOMAN_WEIGHT = 50;

    private static final int MIN_WEIGHT = 3;
    private static final int MAX_WEIGHT = 150;

    PhiHorizontalScaleView scaleView;
    ProfileContract.ProfileListener genderProvider;

    ImageView weightImage;
    private TextView weightText;

    /**
     * Starts at 60, so getWeight returns 60 before onCreateView has run.
     */
    private int weight = DEFAULT_MAN_WEIGHT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_weight,
                container, false);

        weightText = (TextView) view.findViewById(R.id.info_weight_tv);
        weightImage = (ImageView) view.findViewById(R.id.info_weight_img);

        scaleView = (PhiHorizontalScaleView) view.findViewById(R.id.horizontalScale);
        scaleView.setHorizontalRange(MIN_WEIGHT, MAX_WEIGHT);

        scaleView.setOnScrollListener(new BaseScaleView.OnScrollListener() {

            @Override
            public void onScrollChanged(boolean start, int value) {
                if (!start) {
                    // Clamps into [3, 150]: 200 becomes 150 and 1 becomes 3. The second test reads
                    // value rather than scale but gives the same result, since a value above 150
                    // is never below 3.
                    int scale = value < MIN_WEIGHT ? MIN_WEIGHT : value;
                    scale = value > MAX_WEIGHT ? MAX_WEIGHT : scale;
                    weight = scale;
                    weightText.setText(String.valueOf(scale)
                            + getResources().getString(R.string.kg));
                }
            }
        });

        // A missing provider falls through to the female default.
        if ((genderProvider != null) && genderProvider.getGender() == 1) {
            weightImage.setImageResource(R.drawable.icon_height_man);
            weight = DEFAULT_MAN_WEIGHT;
        } else {
            weightImage.setImageResource(R.drawable.icon_height_girl);
            weight = DEFAULT_WOMAN_WEIGHT;
        }
        // Set by hand because the listener fires only on scrolling.
        weightText.setText(String.valueOf(weight) + getResources().getString(R.string.kg));

        // Moves the scale to the default so it matches the label.
        syncScale();
        return view;
    }

    public void setGenderProvider(ProfileContract.ProfileListener genderProvider) {
        this.genderProvider = genderProvider;
    }

    private void syncScale() {
        scaleView.setCurrentValue(weight);
    }

    public int getWeight() {
        return weight;
    }
}
