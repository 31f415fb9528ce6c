/*
 * Removes a member from the shared list once the server confirms a delete, then saves the list and
 * notifies listeners. If the deleted member was the current one, the current id is reset to the
 * member marked as myself. With no list or no match it returns false, and the base subscriber then
 * refetches the list.
 */
package com.quarinor.phicare.constants;

import com.quarinor.phicare.util.Logger;

class DeleteMemberSubscriber extends MemberManager.BaseDataSubscriber<String> {
    final MemberManager manager;
    final String memberId;
    DeleteMemberSubscriber(MemberManager manager, MemberManager.DataCallback callback, String memberId) {
        manager.super(callback);
        this.manager = manager;
        this.memberId = memberId;
    }
    @Override
    public boolean handleData(String data) {
        boolean handleSuccess = false;
        if (manager.mMemberList != null) {
            synchronized (manager.mLock) {
                // Stops at the first match, so at most one entry is removed; the reply data itself
                // is never read.
                for (int i = 0; i < manager.mMemberList.size(); ++i) {
                    if (manager.mMemberList.get(i).getMemberId().equals(memberId)) {
                        manager.mMemberList.remove(i);
                        // getCurrentMemberId returns an empty string rather than null, so this
                        // equals call has a receiver.
                        if (manager.getCurrentMemberId().equals(memberId)) {
                            manager.setCurrentMemberId(manager.getCurrentMember().getMemberId());
                        }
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
