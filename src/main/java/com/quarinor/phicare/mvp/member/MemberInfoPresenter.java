/*
 * Runs the add and change flows of the member screen. Each first checks the network, then makes
 * sure the head picture is an address, uploading it first when it names a file on the phone, and
 * then calls MemberManager. Success or failure goes back to the view as the add or the change
 * result. setView must supply a context before any request, because the network check and
 * MemberManager both use it.
 */
package com.quarinor.phicare.mvp.member;

import android.content.Context;
import android.text.TextUtils;

import com.quarinor.account.data.remote.AccountApiClient;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.widgets.birthday.BirthdayPicker;

import java.io.File;
import java.util.List;

import rx.functions.Action1;

/**
 * Adds or changes a member through MemberManager. An avatar that is a picture on the phone goes
 * to the hermes file service first, and its address becomes the member's head picture.
 */
public class MemberInfoPresenter implements MemberInfoContract.Presenter {

    private static final String TAG = "MemberInfoPresenter";

    private final MemberInfoContract.View view;
    /**
     * Set by setView rather than the constructor, and null until then.
     */
    private Context context;

    public MemberInfoPresenter(MemberInfoContract.View view) {
        this.view = view;
    }

    @Override
    public void setView(Context context) {
        this.context = context;
    }

    @Override
    public void showDatePicker(String current) {
        // The picker starts from the current birthday string and passes the picked date straight
        // to the view; nothing is kept here.
        new BirthdayPicker(view.getActivity()).setBirthday(current)
                .setOnBirthdayPickedListener(new BirthdayPicker.OnBirthdayPickedListener() {
                    @Override
                    public void onBirthdayPicked(String date) {
                        view.setBirthday(date);
                    }
                }).showPicker();
    }

    @Override
    public void addMember(final MemberInfo member) {
        // Without network nothing is sent: only showNetworkResult(true) is called, and no add
        // result follows.
        if (!networkReady()) {
            return;
        }
        withHeadPicture(member, new Runnable() {
            @Override
            public void run() {
                // result(true) sends the answer to onAddMemberResult; the member list the answer
                // carries is not used.
                MemberManager.getInstance(context).addMember(result(true), member);
            }
        }, true);
    }

    @Override
    public void modifyMember(final MemberInfo member) {
        if (!networkReady()) {
            return;
        }
        withHeadPicture(member, new Runnable() {
            @Override
            public void run() {
                // result(false) sends the answer to onModifyMemberResult.
                MemberManager.getInstance(context).modifyMember(result(false), member);
            }
        }, false);
    }

    private boolean networkReady() {
        boolean available = CommonUtils.isNetworkAvailable(context);
        if (!available) {
            view.showNetworkResult(true);
        }
        return available;
    }

    /**
     * Runs the request once the member's head picture is an address: a local picture is uploaded
     * first and replaced by its address.
     */
    private void withHeadPicture(final MemberInfo member, final Runnable request,
            final boolean adding) {
        String avatar = member.getHeadPicture();
        // An empty avatar, or one that is not an existing file such as an address already stored,
        // is sent as it is.
        if (TextUtils.isEmpty(avatar) || !new File(avatar).isFile()) {
            request.run();
            return;
        }
        AccountApiClient.getExistingInstance().uploadPicture(new File(avatar),
                new Action1<String>() {
                    @Override
                    public void call(String url) {
                        // A null address counts as a failed upload: the member request is not
                        // made, and the view gets a failed add or change result.
                        if (url == null) {
                            report(adding, false);
                        } else {
                            // The member object is changed in place, so the caller's MemberInfo
                            // afterwards holds the uploaded address instead of the local path.
                            member.setHeadPicture(url);
                            request.run();
                        }
                    }
                });
    }

    private MemberManager.DataCallback<List<MemberInfo>> result(final boolean adding) {
        return new MemberManager.DataCallback<List<MemberInfo>>() {
            @Override
            public void onSuccess(List<MemberInfo> members) {
                report(adding, true);
            }

            @Override
            public void onFailure(String errorMsg) {
                Logger.e(TAG, "member request failed: " + errorMsg);
                report(adding, false);
            }
        };
    }

    /**
     * adding picks which of the two view callbacks receives the outcome.
     */
    private void report(boolean adding, boolean success) {
        if (adding) {
            view.onAddMemberResult(success);
        } else {
            view.onModifyMemberResult(success);
        }
    }
}
