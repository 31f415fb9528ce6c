/*
 * Lists the user's family members and starts MemberInfoFormActivity to add or edit one. The
 * presenter loads members and passes them to showMembers, which adds them to the list adapter.
 * Adapter callbacks then drive the rest. Adding is refused once the list holds 10 members. Editing
 * passes the member id as an extra. Either form returning RESULT_OK makes the presenter refresh
 * the list. Deleting only reaches the presenter when the network is available.
 */
package com.quarinor.phicare.ui.me.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.mvp.member.MemberManageContract;
import com.quarinor.phicare.mvp.member.MemberManagePresenter;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.ui.adapter.MemberListAdapter;

import java.util.List;

/**
 * Activity for member manage.
 */
public class MemberManageActivity extends BaseActivity
        implements MemberManageContract.View, MemberListAdapter.MemberActionListener {

    private static final String TAG = "MemberManageActivity";
    private static final int REQUEST_ADD = 0;
    private static final int REQUEST_MODIFY = 1;
    /**
     * Intent key that MemberInfoFormActivity reads. A non-empty value switches the form into
     * modify mode for that member.
     */
    public static final String EXTRA_MEMBER_ID = "member_id";

    private MemberListAdapter memberAdapter;
    private MemberManageContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_manage);
        // The adapter and presenter must exist before initView, which attaches the adapter and
        // asks the presenter to load members.
        initPresenterAndAdapter();
        initView();
    }

    private void initPresenterAndAdapter() {
        memberAdapter = new MemberListAdapter(this);
        presenter = new MemberManagePresenter(this);
    }

    private void initView() {
        TitleBarUtils.setupBackTitleBar(this, R.string.my_members);
        ListView memberListView = (ListView) findViewById(R.id.member_manage_list);
        memberAdapter.setMemberActionListener(this);
        memberListView.setAdapter(memberAdapter);
        presenter.loadMembers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A form closed without RESULT_OK, for example with the back button, leaves the list as it
        // is.
        if (requestCode == REQUEST_ADD) {
            if (resultCode == RESULT_OK) {
                presenter.refreshMembers();
            }
        } else if (requestCode == REQUEST_MODIFY) {
            if (resultCode == RESULT_OK) {
                presenter.refreshMembers();
            }
        }
    }

    @Override
    public void onDeleteMember(String memberId) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            showToast(R.string.please_check_net);
        } else {
            presenter.deleteMember(memberId);
        }
    }

    @Override
    public void onAddMemberClick() {
        // add member
        if (memberAdapter.getCount() > 9) {
            showToast(R.string.member_full);
        } else {
            Intent intent = new Intent(this, MemberInfoFormActivity.class);
            startActivityForResult(intent, REQUEST_ADD);
        }
    }

    @Override
    public void onModifyMember(String memberId) {
        // modify member
        Intent intent = new Intent(this, MemberInfoFormActivity.class);
        intent.putExtra(EXTRA_MEMBER_ID, memberId);
        startActivityForResult(intent, REQUEST_MODIFY);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showMembers(List<MemberInfo> members) {
        Logger.e(TAG, members.toString());
        memberAdapter.addAll(members);
    }

    @Override
    public void showToast(int resId) {
        ToastUtils.showToastFromResId(resId);
    }
}
