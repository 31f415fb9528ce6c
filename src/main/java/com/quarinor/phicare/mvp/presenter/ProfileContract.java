package com.quarinor.phicare.mvp.presenter;

import com.quarinor.phicare.ui.me.AvatarHelper;

import java.io.File;

/**
 * The first-time profile wizard: nickname and avatar, gender, height, weight, birthday.
 */
public interface ProfileContract {

    interface View {
        /** The nickname page asks to go on. */
        void onNicknameNext();

        void showError(int strRes);

        /** The profile is saved: on to the main page. */
        void onSaveSuccess();
    }

    /**
     * Collects the wizard's answers; the pages report to it and read the gender from it.
     */
    interface ProfileListener {
        void onNextStep();

        void uploadAvatar(File file);

        /** 1 for male, 0 for female. */
        int getGender();

        void setNickname(String nickname);

        void setGender(int gender);

        /** In whole centimetres. */
        void setHeight(int height);

        /** In whole kilograms. */
        void setWeight(int weight);

        /** As "yyyy-MM-dd". */
        void setBirthday(String birthday);

        void saveProfile();

        /** The screen's handler of the avatar dialog's choices (take or pick a photo), may be null. */
        void setAvatarCallback(AvatarHelper.AvatarCallback avatarCallback);
    }
}
