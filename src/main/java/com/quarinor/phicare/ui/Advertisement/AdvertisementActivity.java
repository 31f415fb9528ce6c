/*
 * Shows a full-screen advertisement and hands its clicks to an AdvertisementPresenter, which
 * reports back through this activity as the view callback. onCreate runs in a set order: it sets
 * the layout, runs initViews so the image and skip button exist, creates the presenter, gives it
 * the handler inherited from BaseActivity, and then starts the ad with the root layout and the
 * skip button. The presenter relabels the button as its countdown advances by calling
 * showCountdown.
 */
package com.quarinor.phicare.ui.Advertisement;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.presenter.advertisement.AdvertisementContract;
import com.quarinor.phicare.presenter.advertisement.AdvertisementPresenter;
import com.quarinor.phicare.ui.BaseActivity;

public class AdvertisementActivity extends BaseActivity implements AdvertisementContract.ViewCallback {
    private static final String TAG = AdvertisementActivity.class.getSimpleName();
    private ImageView adImage;
    private Button skipButton;
    private AdvertisementPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        initViews();
        presenter = new AdvertisementPresenter(this);
        presenter.setHandler(mHandler);
        ViewGroup rootView = findViewById(R.id.activity_advertisement);
        // skipButton is passed here, so initViews must already have run; otherwise the presenter
        // would receive null.
        presenter.showAdvertisement(this, rootView, skipButton);

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showCountdown(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(str).append(" ").append(getResources().getString(R.string.skip));
        skipButton.setText(sb.toString());
    }

    private void initViews() {
        adImage = findViewById(R.id.data_image);
        // The click listeners read the presenter field only when a click happens, so creating the
        // presenter after initViews is enough.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAdClicked();
            }
        });
        skipButton = findViewById(R.id.skip_button);
        StringBuilder sb = new StringBuilder();
        // Sets the starting label to 4 so the button shows a count before the presenter sends its
        // first update.
        sb.append(String.valueOf(4)).append(" ").append(getResources().getString(R.string.skip));
        skipButton.setText(sb.toString());
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onSkipClicked();
            }
        });
    }
}
