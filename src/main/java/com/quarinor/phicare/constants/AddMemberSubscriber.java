/*
 * Handles the server reply to an add-member request. A non-empty reply is taken as the new member
 * id, and that member is appended to the shared list, saved and announced to listeners. An empty
 * reply returns false, so the base subscriber marks the cache invalid and refetches the whole
 * list.
 */
package com.quarinor.phicare.constants;

import android.text.TextUtils;

import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.util.Logger;

import java.util.ArrayList;

class AddMemberSubscriber extends MemberManager.BaseDataSubscriber<String> {
    final MemberManager manager;
    final MemberInfo member;
    AddMemberSubscriber(MemberManager manager, MemberManager.DataCallback callback,MemberInfo member) {
        // The base class is an inner class of MemberManager, so its constructor needs the
        // enclosing instance through this qualified super call.
        manager.super(callback);
        this.manager = manager;
        this.member = member;
    }

    @Override
    public boolean handleData(String data) {
        return handleMemberAdded(data);
    }
    public boolean handleMemberAdded(String data) {
        boolean handleSuccess;
        if (!TextUtils.isEmpty(data)) {
            handleSuccess = true;
            Logger.d(MemberManager.TAG, "handleData() data success!");
            // The caller's own MemberInfo object gets the id and is the object stored in the list.
            member.setMemberId(data);
            synchronized (manager.mLock) {
                if (manager.mMemberList == null) {
                    manager.mMemberList = new ArrayList<>();
                }
                manager.mMemberList.add(member);
                manager.saveMemberList(manager.mMemberList);
            }
            manager.notifyDataChanged();
        } else {
            Logger.d(MemberManager.TAG, "handleData() data failure!");
            handleSuccess = false;
        }
        return handleSuccess;
    }
}
