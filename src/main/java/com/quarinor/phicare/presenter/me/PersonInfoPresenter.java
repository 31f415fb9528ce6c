/*
 * Two independent flows answer the view. saveInfo sends the profile, taking the location either
 * from the given LocationInfo or from the values AccountManager holds. uploadAvatar chains a file
 * upload into a sport-info update that carries the new picture address. Every answer to the view
 * is dropped once the screen given to setView is finishing.
 */
package com.quarinor.phicare.presenter.me;

import android.content.Context;

import com.quarinor.account.AccountManager;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.request.UpdateSportInfoRequest;
import com.quarinor.account.request.UpdateUserInfoRequest;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.util.Logger;

import java.io.File;

import rx.functions.Action1;

/**
 * Saves the profile at the user-account server (UpdateUserInfoRequest, which also updates
 * AccountManager) and changes the avatar: the picture goes to the hermes file service, and its
 * address becomes the head picture through UpdateSportInfoRequest with the stored body values.
 */
public class PersonInfoPresenter implements PersonInfoContract.Presenter {

    private static final String TAG = "PersonInfoPresenter";

    private final Context context;
    private final PersonInfoContract.View view;
    private BaseActivity screen;

    public PersonInfoPresenter(Context context, PersonInfoContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void setView(BaseActivity baseView) {
        this.screen = baseView;
    }

    /**
     * This returns false while no screen has been set, so answers still reach the view before
     * setView is called.
     */
    private boolean isGone() {
        return screen != null && screen.isFinishing();
    }

    @Override
    public void saveInfo(String nickname, String birthday, double height, double weight,
            String description, LocationInfo location) {
        AccountManager account = AccountManager.getInstance();
        String county = account.getCounty();
        String city = account.getCity();
        String province = account.getProvince();
        String country = account.getCountry();
        String locationCode = account.getLocationCode();
        // All five location fields are replaced together, so a new location never mixes with parts
        // of the saved one; the location's district is sent as the county.
        if (location != null) {
            county = location.getDistrict();
            city = location.getCity();
            province = location.getProvince();
            country = location.getCountry();
            locationCode = location.getLocationCode();
        }
        new UpdateUserInfoRequest().updateUserInfo(account.getId(), county, city, province,
                country, locationCode, nickname, birthday, height, weight, description,
                new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isGone()) {
                            view.onCommitResult(true);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        Logger.e(TAG, "save failed: " + errorCode);
                        if (!isGone()) {
                            view.onCommitResult(false);
                        }
                    }
                });
    }

    @Override
    public void uploadAvatar(File file) {
        AccountApiClient.getExistingInstance().uploadPicture(file, new Action1<String>() {
            @Override
            public void call(String url) {
                // A null address means the upload failed, and the second request is made only for
                // a real address.
                if (url == null) {
                    onAvatarFailed();
                } else {
                    setHeadPicture(url);
                }
            }
        });
    }

    /** Sends the new picture address with the body values the account already has. */
    private void setHeadPicture(String url) {
        AccountManager account = AccountManager.getInstance();
        // The sport-info request needs every body field, so the stored values are resent beside
        // the new picture. Gender is parsed as a double and cut to an int, so "1" and "1.0" both
        // give 1. Any value that does not parse is sent as 0.
        new UpdateSportInfoRequest().updateSportInfo(account.getId(),
                parse(account.getHeight()), parse(account.getWeight()),
                (int) parse(account.getGender()), account.getBirthday(), account.getNickName(),
                url, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isGone()) {
                            view.showMessage(R.string.upload_avatar_success);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // A failure of either step, the upload or the head-picture update, shows
                        // the same message.
                        onAvatarFailed();
                    }
                });
    }

    private void onAvatarFailed() {
        if (!isGone()) {
            view.showMessage(R.string.upload_avatar_failed);
        }
    }

    /**
     * Catching RuntimeException covers both NumberFormatException for text that is not a number
     * and NullPointerException for a null string, and both give 0.
     */
    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
