/*
 * Each wizard page writes its answer into a field here through the setters, and saveProfile sends
 * all of them in one request. The avatar is instead uploaded as soon as it is chosen, and only the
 * address the upload returns is kept for the save. The view hears back through onNicknameNext,
 * showError and onSaveSuccess.
 */
package com.quarinor.phicare.mvp.presenter;


import com.quarinor.account.AccountManager;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.account.request.UpdateSportInfoRequest;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.me.AvatarHelper;
import com.quarinor.phicare.util.DateUtils;
import com.quarinor.phicare.util.Logger;

import java.io.File;

import rx.functions.Action1;

/**
 * Holds the wizard's answers and saves them in one UpdateSportInfoRequest (which also marks the
 * profile complete in AccountManager). A new avatar is uploaded to the hermes file service at
 * once and its address is sent with the profile.
 */
public class ProfilePresenter implements ProfileContract.ProfileListener {

    private static final String TAG = "ProfilePresenter";

    private static final int MALE = 1;

    private final ProfileContract.View view;
    private AvatarHelper.AvatarCallback avatarCallback;

    private String nickname;
    /**
     * Gender starts as male (1), so a save without setGender sends male; height and weight start
     * at 0 and are sent as 0 if never set.
     */
    private int gender = MALE;
    private int height;
    private int weight;
    private String birthday;
    /**
     * This stays null until an upload returns an address. A failed upload keeps any earlier
     * address, and a save made before the upload's callback runs goes out without the new picture.
     */
    private String headPictureUrl;

    public ProfilePresenter(ProfileContract.View view) {
        this.view = view;
    }

    @Override
    public void setAvatarCallback(AvatarHelper.AvatarCallback avatarCallback) {
        this.avatarCallback = avatarCallback;
    }

    @Override
    public void onNextStep() {
        view.onNicknameNext();
    }

    @Override
    public void uploadAvatar(File file) {
        AccountApiClient.getExistingInstance().uploadPicture(file, new Action1<String>() {
            @Override
            public void call(String url) {
                // A null address means the upload failed: the user is told, and nothing is stored.
                if (url == null) {
                    view.showError(R.string.upload_avatar_failed);
                } else {
                    headPictureUrl = url;
                }
            }
        });
    }

    @Override
    public int getGender() {
        return gender;
    }

    @Override
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public void saveProfile() {
        // The wizard keeps only a date, so DateUtils reformats it to the date-time pattern given
        // here before it is sent.
        String fullBirthday = DateUtils.formatDateTime(birthday, "yyyy-MM-dd HH:mm:ss");
        new UpdateSportInfoRequest().updateSportInfo(AccountManager.getInstance().getId(),
                height, weight, gender, fullBirthday, nickname, headPictureUrl,
                new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        view.onSaveSuccess();
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // The error code is only logged; every failure shows the same network
                        // message.
                        Logger.e(TAG, "save failed: " + errorCode);
                        view.showError(R.string.please_check_net);
                    }
                });
    }
}
