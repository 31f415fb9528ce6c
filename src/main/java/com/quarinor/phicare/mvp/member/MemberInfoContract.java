package com.quarinor.phicare.mvp.member;

import android.app.Activity;
import android.content.Context;

import com.quarinor.phicare.data.model.MemberInfo;

/**
 * Adding a family member or changing one.
 */
public interface MemberInfoContract {

    interface View {
        Activity getActivity();

        /** As "yyyy-MM-dd". */
        void setBirthday(String date);

        /** True when there is no network for the request. */
        void showNetworkResult(boolean error);

        void onAddMemberResult(boolean success);

        void onModifyMemberResult(boolean success);

        void showToast(int resId);
    }

    interface Presenter {
        void setView(Context context);

        /** Lets the user pick a birthday, starting from the given "yyyy-MM-dd" (may be empty). */
        void showDatePicker(String current);

        /** Adds the member; its head picture may be a local picture, which is uploaded first. */
        void addMember(MemberInfo member);

        /** Changes the member with the info's member id. */
        void modifyMember(MemberInfo member);
    }
}
