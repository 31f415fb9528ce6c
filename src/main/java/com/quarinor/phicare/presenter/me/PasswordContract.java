package com.quarinor.phicare.presenter.me;

import com.quarinor.phicare.ui.LifecycleEvent;

import rx.Observable;

/**
 * Changing the password of the signed-in account.
 */
public interface PasswordContract {

    interface PasswordView {
        /** Shows the outcome; R.string.modify_password_success means it was changed. */
        void showResult(int stringId);

        /** The session has ended: back to the sign-in page. */
        void navigateToLogin();
    }

    interface PasswordPresenter {
        /** Ends the running request when the screen sends DESTROY. */
        void attach(Observable<LifecycleEvent> lifecycle);

        void modifyPassword(String oldPassword, String newPassword);
    }
}
