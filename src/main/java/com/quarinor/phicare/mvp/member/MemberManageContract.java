package com.quarinor.phicare.mvp.member;

import android.content.Context;

import com.quarinor.phicare.data.model.MemberInfo;

import java.util.List;

/**
 * The family member list.
 */
public interface MemberManageContract {

    interface View {
        Context getContext();

        void showMembers(List<MemberInfo> members);

        void showToast(int resId);
    }

    interface Presenter {
        /** Shows the members, from the cache when there is one. */
        void loadMembers();

        /** Shows the members as the server has them now. */
        void refreshMembers();

        void deleteMember(String memberId);
    }
}
