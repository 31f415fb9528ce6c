/*
 * Takes the server's member list, converts it, makes it the shared list, saves it and clears the
 * invalid flag, then tells listeners. A null or empty reply falls back to the disk copy instead.
 */
package com.quarinor.phicare.constants;

import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.data.remote.http.entry.MemberInfoResponse;

import java.util.List;

class MemberListSubscriber extends MemberManager.BaseDataListSubscriber<MemberInfoResponse> {
    final MemberManager manager;
    MemberListSubscriber(MemberManager manager, MemberManager.DataCallback<List<MemberInfo>> callback) {
        manager.super(callback);
        this.manager = manager;
    }

    @Override
    public boolean handleData(List<MemberInfoResponse> managerRespList) {
        boolean handleSuccess;
        if (managerRespList != null && managerRespList.size() > 0) {
            handleSuccess = true;
            Logger.d(MemberManager.TAG, "handleData() data success!");
            synchronized (manager.mLock) {
                manager.mMemberList = manager.convertToMembers(managerRespList);
                manager.saveMemberList(manager.mMemberList);
                manager.mCacheInvalid = false;
            }
            manager.notifyDataChanged();
        } else {
            Logger.d(MemberManager.TAG, "handleData() data failure!");
            // Example: an empty reply with a readable file returns true, so the caller gets the
            // disk list and mCacheInvalid keeps its old value. With no file it returns false, and
            // the base handler tries disk once more before failing.
            handleSuccess = manager.restoreFromDisk();
        }
        return handleSuccess;
    }
}
