package com.quarinor.phicare.presenter.me;

import com.quarinor.account.ResultCallback;
import com.quarinor.account.request.ChangePasswordRequest;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.LifecycleEvent;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * Changes the password at the accounts server (ChangePasswordRequest); once it is changed, the
 * user signs in again with it. The server's error "7" is a wrong old password; "5" (access token
 * expired even after a refresh) and "6" (no such account) mean the session is over.
 */
public class ModifyPasswordPresenter implements PasswordContract.PasswordPresenter {

    static final int ERROR_TOKEN_EXPIRED = 5;
    static final int ERROR_NO_ACCOUNT = 6;
    static final int ERROR_WRONG_PASSWORD = 7;

    private final PasswordContract.PasswordView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public ModifyPasswordPresenter(PasswordContract.PasswordView view) {
        this.view = view;
    }

    @Override
    public void attach(Observable<LifecycleEvent> lifecycle) {
        subscriptions.add(LifecycleEvent.endOnDestroy(lifecycle, subscriptions));
    }

    @Override
    public void modifyPassword(String oldPassword, String newPassword) {
        subscriptions.add(new ChangePasswordRequest().changePassword(newPassword, oldPassword,
                new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        view.showResult(R.string.modify_password_success);
                        view.navigateToLogin();
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        if (errorCode == ERROR_TOKEN_EXPIRED || errorCode == ERROR_NO_ACCOUNT) {
                            view.navigateToLogin();
                        } else if (errorCode == ERROR_WRONG_PASSWORD) {
                            view.showResult(R.string.old_password_wrong);
                        } else {
                            view.showResult(R.string.please_check_net);
                        }
                    }
                }));
    }
}
