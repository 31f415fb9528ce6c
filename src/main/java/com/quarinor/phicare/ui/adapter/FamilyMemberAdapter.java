/*
 * Shows family members as list rows with a check mark and stores the chosen member's id through
 * MemberManager. Which row is checked lives in the static checkedStates map, keyed by position,
 * while selectedPosition holds the current choice. Both constructors default to the first member
 * and then call initSelection to match the saved id. Clicking a row or its avatar moves the check
 * from the old visible row to the new one and, when size is 0, saves the new member. If a confirm
 * dialog was given, it is closed after 200 ms and the SelectionCallback is called.
 */
package com.quarinor.phicare.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.quarinor.account.AccountManager;
import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.ui.me.AvatarHelper;
import com.quarinor.widgets.alertdialog.AlertDialog2;
import com.quarinor.widgets.checkBox.CheckBoxListener;
import com.quarinor.widgets.checkBox.PhiCheckBox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员切换adapter
 */
public class FamilyMemberAdapter extends BaseAdapter {

    /**
     * Must be non-null when the adapter is built, because both constructors walk it at once.
     */
    public List<MemberInfo> mDatas;
    private Context mContext;
    private LayoutInflater mInflater;
    private ListView listView;

    /**
     * Stays -1 only when the member list is empty.
     */
    public int selectedPosition = -1;// 选中的位置

    /**
     * Static, so each constructor replaces the map that every instance and the static getter read.
     * The most recently built adapter's states win.
     */
    public static HashMap<Integer, Boolean> checkedStates;
    private String selectedMemberId = "";
    private AlertDialog2 confirmDialog;
    private SelectionCallback selectionCallback;
    /**
     * Picks the row layout and behavior: 0 uses item_family_member, saves on click and allows the
     * confirm dialog; 1 uses item_claim_member. Any other value inflates no layout.
     */
    private int size;


    /**
     * Leaves size at 0 with no confirm dialog. Position 0 is the default until initSelection
     * matches the saved member id; when none matches, it stays and is saved.
     */
    public FamilyMemberAdapter(List<MemberInfo> mDatas, Context mContext, ListView listView) {
        this.mDatas = mDatas;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        checkedStates = new HashMap<>();
        for (int i = 0; i < this.mDatas.size(); i++) {
            if (i == 0) {
                selectedPosition = i;
                checkedStates.put(i, true);
            } else {
                checkedStates.put(i, false);
            }
        }
        this.listView = listView;
        // Exceptions from initSelection, for example a member with a null id, are printed and
        // construction continues with whatever states were already set.
        try {
            initSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FamilyMemberAdapter(List<MemberInfo> mDatas, Context mContext, ListView listView,
                               AlertDialog2 confirmDialog, int size) {
        this.mDatas = mDatas;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        checkedStates = new HashMap<>();
        this.confirmDialog = confirmDialog;
        this.size = size;
        for (int i = 0; i < this.mDatas.size(); i++) {
            if (i == 0) {
                selectedPosition = i;
                checkedStates.put(i, true);
            } else {
                checkedStates.put(i, false);
            }
        }
        this.listView = listView;
        try {
            initSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saves the first member when the stored id is empty. In that case the list must have at
        // least one member, or get(0) throws.
        if (!hasSavedMember()) {
            saveMember(0);
        }
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            if (size == 0) {
                convertView = mInflater.inflate(R.layout.item_family_member, parent, false);
            } else if (size == 1) {
                convertView = mInflater.inflate(R.layout.item_claim_member, parent, false);
            }
            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.iv_user_family_member);
            holder.nameView = convertView.findViewById(R.id.tv_family_name);
            holder.checkBox = convertView.findViewById(R.id.cb_family_member);
            holder.rowLayout = convertView.findViewById(R.id.rl_family_member);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is set again on every bind because it captures this row's position. It
        // clears every entry and then records the new state for this position only.
        holder.checkBox.setCheckBoxListener(new CheckBoxListener() {
            @Override
            public void onCheckedChanged(boolean isChecked, PhiCheckBox phiCheckBox) {
                for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
                    Integer key = entry.getKey();
                    checkedStates.put(key, false);
                }
                checkedStates.put(position, isChecked);
            }
        });
        holder.nameView.setText(mDatas.get(position).getNickname());
        // Unboxing needs an entry for every position. Members added after construction without
        // initSelection or selectByMemberId would make this throw NullPointerException.
        if (checkedStates.get(position)) {
            holder.nameView.setTextColor(
                    PhiCareApp.getContext().getResources().getColorStateList(R.color.weight_line_color));
        } else {
            holder.nameView.setTextColor(
                    PhiCareApp.getContext().getResources().getColorStateList(R.color.syn_text_color));
        }
        // The checkbox is disabled so taps on it do nothing, and its look is set directly through
        // the marker progress and mChecked without animation.
        holder.checkBox.setEnabled(false);
        if (checkedStates.get(position)) {
            holder.checkBox.setCheckMarkerProgress(1f);
            holder.checkBox.mChecked = true;
        } else {
            holder.checkBox.setCheckMarkerProgress(0f);
            holder.checkBox.mChecked = false;
        }
        // The first row shows the signed-in account's head picture. Other rows load their member
        // picture with Glide, using a placeholder and a default head image on error.
        if (position == 0) {
            AvatarHelper.loadAvatar(AccountManager.getInstance().getHeadPictureUrl(), holder.avatar);
        } else {
            Glide.with(PhiCareApp.getContext()).load(mDatas.get(position).getHeadPicture()).dontAnimate().error(
                            R.drawable.ic_default_head).placeholder(R.drawable.icon_photo_loading)
                    .priority(Priority.HIGH).into(holder.avatar);
        }

        // A final copy so the click listeners can reach this row's views.
        final ViewHolder itemHolder = holder;
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("rl_item", "第" + position + "个被点击了---mSelectedPos : " + selectedPosition);
                if (position != selectedPosition) {
                    // Turns visible list rows into adapter positions by subtracting header views.
                    // For example, first visible 5 with 1 header gives startpos 4, so selected
                    // position 6 is child 2.
                    int startpos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                    int endpos = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                    // The old row is repainted only if it is on screen. Otherwise it picks up its
                    // state from checkedStates when it is next bound.
                    if (selectedPosition >= startpos && selectedPosition <= endpos) {
                        ViewHolder holder = (ViewHolder) listView.getChildAt(selectedPosition - startpos)
                                .getTag();
                        holder.checkBox.setChecked(false, true);
                        holder.nameView.setTextColor(PhiCareApp.getContext().getResources()
                                .getColorStateList(R.color.syn_text_color));
                    }
                    itemHolder.checkBox.setChecked(true, true);
                    itemHolder.nameView.setTextColor(
                            PhiCareApp.getContext().getResources().getColorStateList(R.color.weight_line_color));
                    selectedPosition = position;
                    String res = "";
                    for (int i = 0; i < mDatas.size(); i++) {
                        if (i == position) {
                            res += "1";
                        } else {
                            res += "0";
                        }
                    }
                    if (size == 0) {
                        saveMember(position);
                    }
                }
                // Runs even when the already selected row is tapped, so choosing the current
                // member still confirms. When a confirm dialog is given, setSelectionCallback must
                // have been called, or the delayed run throws NullPointerException.
                if (confirmDialog != null && size == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirmDialog.dismiss();
                            selectionCallback.onSelectionConfirmed();
                        }
                    }, 200);
                }
            }
        });
        // The row click repeats the avatar click step for step.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("rl_item", "第" + position + "个被点击了---mSelectedPos : " + selectedPosition);
                if (position != selectedPosition) {
                    int startpos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
                    int endpos = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
                    if (selectedPosition >= startpos && selectedPosition <= endpos) {
                        ViewHolder holder = (ViewHolder) listView.getChildAt(selectedPosition - startpos)
                                .getTag();
                        holder.checkBox.setChecked(false, true);
                        holder.nameView.setTextColor(PhiCareApp.getContext().getResources()
                                .getColorStateList(R.color.syn_text_color));
                    }
                    itemHolder.checkBox.setChecked(true, true);
                    itemHolder.nameView.setTextColor(
                            PhiCareApp.getContext().getResources().getColorStateList(R.color.weight_line_color));
                    selectedPosition = position;
                    String res = "";
                    for (int i = 0; i < mDatas.size(); i++) {
                        if (i == position) {
                            res += "1";
                        } else {
                            res += "0";
                        }
                    }
                    if (size == 0) {
                        saveMember(position);
                    }
                }
                if (confirmDialog != null && size == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirmDialog.dismiss();
                            selectionCallback.onSelectionConfirmed();
                        }
                    }, 200);
                }
            }
        });
        return convertView;
    }

    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * Replaces the map that every instance reads.
     */
    public static void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
        FamilyMemberAdapter.checkedStates = checkedStates;
        AccountManager.getInstance().getHeadPictureUrl();
    }

    /**
     * Checks the member whose id matches the saved id. If ids repeat, every match is checked and
     * the last one becomes selectedPosition. A null saved id matches nothing, so the fallback
     * below applies.
     */
    public void initSelection() {
        String id = MemberManager.getInstance(mContext).getCurrentMemberId();
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getMemberId().equals(id)) {
                getCheckedStates().put(i, true);
                selectedPosition = i;
            } else {
                getCheckedStates().put(i, false);
            }
        }
        // No member has the saved id: the default, the first member, stays checked and is saved.
        if (!getCheckedStates().containsValue(true) && !mDatas.isEmpty()) {
            getCheckedStates().put(0, true);
            saveMember(0);
        }
    }

    /**
     * Does the same as initSelection but with no fallback. An id that matches nothing leaves every
     * row unchecked and selectedPosition unchanged.
     */
    public void selectByMemberId(String memberId) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getMemberId().equals(memberId)) {
                getCheckedStates().put(i, true);
                selectedPosition = i;
            } else {
                getCheckedStates().put(i, false);
            }
        }
    }

    public boolean hasSavedMember() {
        // An empty stored id means no member has been saved.
        return !"".equals(MemberManager.getInstance(mContext).getCurrentMemberId());
    }

    public void saveMember(int memberPos) {
        // memberPos must be a valid index into mDatas.
        String selectedMemberId = mDatas.get(memberPos).getMemberId();
        MemberManager.getInstance(mContext).setCurrentMemberId(selectedMemberId);
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public interface SelectionCallback {
        void onSelectionConfirmed();
    }

    /**
     * Cached in each row's tag, so getView and the click handlers reach the views without looking
     * them up again.
     */
    public static class ViewHolder {
        private ImageView avatar;
        private TextView nameView;
        private PhiCheckBox checkBox;
        private RelativeLayout rowLayout;
    }

}
