/*
 * Height picker in centimetres on a vertical scale from 30 to 240. The starting height is 170 when
 * genderProvider reports 1 and 160 otherwise, including when no provider is set, so
 * setGenderProvider has to be called before onCreateView to have any effect. Moving the scale
 * updates height and the label, and getHeight returns the last value.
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
import com.quarinor.widgets.scale.PhiVerticalScaleView;

public class InfoHeightFragment extends BaseFragment {

    private static final int MAX_HEIGHT = 240;
    private static final int DEFAULT_MAN_HEIGHT = 170;
    private static final int DEFAULT_WOMAN_HEIGHT = 160;
    private static final int MIN_HEIGHT = 30;

    TextView heightText;
    ImageView heightImage;

    private PhiVerticalScaleView scaleView;
    ProfileContract.ProfileListener genderProvider;

    private int height;

    public void setGenderProvider(ProfileContract.ProfileListener genderProvider) {
        this.genderProvider = genderProvider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_height,
                container, false);

        heightText = (TextView) view.findViewById(R.id.info_height_tv);
        heightImage = (ImageView) view.findViewById(R.id.info_height_img);

        scaleView = (PhiVerticalScaleView) view.findViewById(R.id.verticalScale);
        // Range of the scale, matching the clamp in the scroll listener.
        scaleView.setVerticalRange(MIN_HEIGHT, MAX_HEIGHT);

        scaleView.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override
            public void onScrollChanged(boolean start, int value) {
                // Acts only on calls with start false. Example: 250 becomes 240, 20 becomes 30,
                // and 175 stays 175.
                if (!start) {
                    // clamp the scale value into [MIN_HEIGHT, MAX_HEIGHT]
                    int scale = value < MIN_HEIGHT ? MIN_HEIGHT : value;
                    scale = scale > MAX_HEIGHT ? MAX_HEIGHT : scale;
                    height = scale;
                    heightText.setText(String.valueOf(scale)
                            + getResources().getString(R.string.cm));
                }
            }
        });

        if ((genderProvider != null) && genderProvider.getGender() == 1) {
            heightImage.setImageResource(R.drawable.icon_height_man);
            height = DEFAULT_MAN_HEIGHT;
        } else {
            heightImage.setImageResource(R.drawable.icon_height_girl);
            height = DEFAULT_WOMAN_HEIGHT;
        }

        // The listener fires only on scrolling, so the label for the default height is set here by
        // hand.
        heightText.setText(String.valueOf(height) + getResources().getString(R.string.cm));

        // Moves the scale to the default so it agrees with the label.
        syncScale();
        return view;
    }

    private void syncScale() {
        scaleView.setCurrentValue(height);
    }

    /**
     * Returns 0 before onCreateView has run, since height is set only there.
     */
    public int getHeight() {
        return height;
    }
}
