/*
 * Each of the three list actions calls the MemberManager singleton, looked up from the view's
 * context, and passes it the same callback. Loading, refreshing and deleting therefore all end the
 * same way: the list is shown on success, and a network toast appears on failure.
 */
package com.quarinor.phicare.mvp.member;

import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.util.Logger;

import java.util.List;

/**
 * Lists, reloads and deletes family members through MemberManager, which keeps the list in memory
 * and on disk.
 */
public class MemberManagePresenter implements MemberManageContract.Presenter {

    private static final String TAG = "MemberManagePresenter";

    private final MemberManageContract.View view;

    /**
     * One callback serves all three calls. After a delete, the view shows whatever list the
     * manager passes to onSuccess, so the screen needs no separate delete result.
     */
    private final MemberManager.DataCallback<List<MemberInfo>> showList =
            new MemberManager.DataCallback<List<MemberInfo>>() {
                @Override
                public void onSuccess(List<MemberInfo> members) {
                    view.showMembers(members);
                }

                @Override
                public void onFailure(String errorMsg) {
                    Logger.e(TAG, "members failed: " + errorMsg);
                    view.showToast(R.string.please_check_net);
                }
            };

    public MemberManagePresenter(MemberManageContract.View view) {
        this.view = view;
    }

    /**
     * The manager is looked up on every call rather than kept in a field, using the view's context
     * at that moment.
     */
    private MemberManager manager() {
        return MemberManager.getInstance(view.getContext());
    }

    @Override
    public void loadMembers() {
        manager().loadMembers(showList);
    }

    @Override
    public void refreshMembers() {
        manager().fetchMemberList(showList);
    }

    @Override
    public void deleteMember(String memberId) {
        manager().deleteMember(showList, memberId);
    }
}
