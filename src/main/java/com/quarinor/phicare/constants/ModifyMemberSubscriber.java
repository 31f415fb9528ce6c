/*
 * Applies a confirmed edit. The list entry whose id matches the edited member is replaced by that
 * member object, then the list is saved and listeners are told. With no list or no match it
 * returns false, so the base subscriber marks the cache invalid and refetches the list. The reply
 * data is not read.
 */
package com.quarinor.phicare.constants;

import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.util.Logger;

class ModifyMemberSubscriber extends MemberManager.BaseDataSubscriber<String> {
    final MemberManager manager;
    final MemberInfo member;

    ModifyMemberSubscriber(MemberManager manager, MemberManager.DataCallback callback, MemberInfo member) {
        manager.super(callback);
        this.manager = manager;
        this.member = member;
    }
    @Override
    public boolean handleData(String data) {
        return handleMemberModified(data);
    }
    public boolean handleMemberModified(String data) {
        boolean handleSuccess = false;
        if (manager.mMemberList != null) {
            synchronized (manager.mLock) {
                for (int i = 0; i < manager.mMemberList.size(); ++i) {
                    if (manager.mMemberList.get(i).getMemberId().equals(member.getMemberId())) {
                        // The caller's object itself goes into the list, so later changes the
                        // caller makes to it show up there too.
                        manager.mMemberList.set(i, member);
                        manager.saveMemberList(manager.mMemberList);
                        handleSuccess = true;
                        break;
                    }
                }
            }
        }
        if (handleSuccess) {
            manager.notifyDataChanged();
            Logger.d(MemberManager.TAG, "handleData() data success!");
        } else {
            Logger.d(MemberManager.TAG, "handleData() data failure!");
        }
        return handleSuccess;
    }
}
