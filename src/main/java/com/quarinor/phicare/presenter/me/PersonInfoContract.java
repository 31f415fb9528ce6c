package com.quarinor.phicare.presenter.me;

import android.content.Context;

import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.ui.BaseActivity;

import java.io.File;

/**
 * Editing the signed-in user's profile.
 */
public interface PersonInfoContract {

    interface View {
        Context getContext();

        void showMessage(int msgId);

        /** The profile was saved (true) or not. */
        void onCommitResult(boolean succeed);
    }

    interface Presenter {
        /** The screen; no answer reaches it once it is finishing. */
        void setView(BaseActivity baseView);

        /**
         * Saves the profile; birthday as "yyyy-MM-dd HH:mm:ss", height in cm, weight in kg. A null
         * location keeps the saved one.
         */
        void saveInfo(String nickname, String birthday, double height, double weight,
                String description, LocationInfo location);

        /** Uploads a new avatar picture and makes it the account's head picture. */
        void uploadAvatar(File file);
    }
}
