package com.quarinor.phicare.presenter.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.remote.http.entry.AdvertisementListResponse;
import com.quarinor.phicare.presenter.me.SplashPresenter;
import com.quarinor.phicare.ui.balance.WebViewActivity;
import com.quarinor.phicare.util.BalanceHttp;

import java.util.List;

import rx.Observer;
import rx.Subscription;

/**
 * Shows the service's advertisement for COUNTDOWN_SECONDS seconds with a skip countdown. A tap on
 * the advertisement opens its page; skip, the end of the countdown, a tap or no advertisement to
 * show leave for the next screen.
 */
public class AdvertisementPresenter {

    private static final String TAG = "AdvertisementPresenter";

    /** The screen's label starts with this number. */
    static final int COUNTDOWN_SECONDS = 4;

    private final AdvertisementContract.ViewCallback view;

    /** The screen's main-thread handler: the screen's end removes the countdown from it. */
    private Handler handler;

    private Activity activity;

    private ImageView adImage;

    private AdvertisementListResponse.Advertisement advertisement;

    private Subscription request;

    private int secondsLeft;

    private boolean left;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (left || activity.isFinishing()) {
                return;
            }
            secondsLeft--;
            if (secondsLeft > 0) {
                view.showCountdown(String.valueOf(secondsLeft));
                handler.postDelayed(this, 1000);
            } else {
                leave();
            }
        }
    };

    public AdvertisementPresenter(AdvertisementContract.ViewCallback view) {
        this.view = view;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts the countdown and asks the service for its advertisements; the first one's image
     * goes into the screen's {@code data_image}.
     */
    public void showAdvertisement(Activity activity, ViewGroup root, View skipButton) {
        this.activity = activity;
        adImage = (ImageView) root.findViewById(R.id.data_image);
        secondsLeft = COUNTDOWN_SECONDS;
        view.showCountdown(String.valueOf(secondsLeft));
        skipButton.setVisibility(View.VISIBLE);
        handler.postDelayed(tick, 1000);
        request = DataRepository.getInstance(view.getContext()).fetchAdvertisementList(
                new Observer<AdvertisementListResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, "advertisement list failed", e);
                        leave();
                    }

                    @Override
                    public void onNext(AdvertisementListResponse response) {
                        showFirst(response);
                    }
                });
    }

    /** Opens the advertisement's page and leaves this screen. */
    public void onAdClicked() {
        if (advertisement == null || left) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL,
                BalanceHttp.getAdvertisementUrl(advertisement.getAdvertisementId()));
        intent.putExtra(WebViewActivity.TITLE, advertisement.getTitle());
        leave();
        activity.startActivity(intent);
    }

    public void onSkipClicked() {
        leave();
    }

    private void showFirst(AdvertisementListResponse response) {
        if (left || activity.isFinishing()) {
            return;
        }
        List<AdvertisementListResponse.Advertisement> list = response.getData();
        if (!"0".equals(response.getStatus()) || list == null || list.isEmpty()) {
            leave();
            return;
        }
        advertisement = list.get(0);
        Glide.with(activity).load(advertisement.getImageUrl()).into(adImage);
    }

    /** Stops the countdown and the request, then hands over once. */
    private void leave() {
        if (left) {
            return;
        }
        left = true;
        handler.removeCallbacks(tick);
        if (request != null) {
            request.unsubscribe();
        }
        navigateNext();
    }

    /** Hands over to the next screen, the one the splash would have opened. */
    private void navigateNext() {
        activity.startActivity(SplashPresenter.nextScreen(activity));
        activity.finish();
    }
}
