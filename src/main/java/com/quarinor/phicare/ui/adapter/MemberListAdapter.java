/*
 * Shows a list of members followed by a single trailing "add" row. addAll replaces the contents
 * with one TYPE_MEMBER item per member and then appends one TYPE_ADD item. The two view types let
 * the list recycle member rows and add rows separately. Taps on a member's area or remove control,
 * and on the add row, go to one MemberActionListener, which gets the member id for member actions.
 */
package com.quarinor.phicare.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.util.Logger;
import com.quarinor.widgets.PhiRoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {

    private static final String TAG = "MemberListAdapter";

    public static final int MAX_ENTRY_COUNT = 9;

    public static final int TYPE_MEMBER = 0;
    public static final int TYPE_ADD = 1;

    /**
     * Must equal the number of type constants, and every type value must fall in 0 to
     * VIEW_TYPE_COUNT-1, as the list's view recycling expects.
     */
    public static final int VIEW_TYPE_COUNT = 2;

    private LayoutInflater mInflater;

    private List<MemberItem> mData;

    private Context mContext;

    private MemberActionListener memberActionListener;

    public interface MemberActionListener {
        void onModifyMember(String memberId);

        void onDeleteMember(String memberId);

        void onAddMemberClick();
    }

    public MemberListAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<MemberItem>();
        mInflater = LayoutInflater.from(context);
    }

    public void setMemberActionListener(MemberActionListener listener) {
        this.memberActionListener = listener;
    }

    /**
     * Clears first, so this replaces the contents rather than appending. The add row is always
     * added last, so a null or empty list still gives one row. For example, three members give
     * getCount 4, with position 3 being the add row.
     */
    public void addAll(List<MemberInfo> memberList) {
        mData.clear();
        if (memberList != null) {
            for (MemberInfo member : memberList) {
                Logger.d(TAG, member.toString());
                MemberItem item = new MemberItem(TYPE_MEMBER, member);
                mData.add(item);
            }
        }
        MemberItem item = new MemberItem(TYPE_ADD, null);
        mData.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever addAll reorders or replaces
        // items.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the type comes from the item, getView only receives a convertView inflated from
        // the layout that matches its type.
        return mData.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberItem item = mData.get(position);
        int type = item.type;
        switch (type) {
            case TYPE_MEMBER:
                MemberViewHolder viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_my_member, parent, false);
                    viewHolder = new MemberViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    // The view-type split ensures a recycled member row carries a MemberViewHolder
                    // tag.
                    viewHolder = (MemberViewHolder) convertView.getTag();
                }
                viewHolder.bind(mContext, item.member);
                break;
            case TYPE_ADD:
                // The click listener is attached only at inflation. It reads memberActionListener
                // when the tap happens, so a listener set later still receives the click.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_my_member_add, parent, false);
                    View addView = convertView.findViewById(R.id.my_member_add);
                    addView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (memberActionListener != null) {
                                memberActionListener.onAddMemberClick();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * A non-static inner class, so clicks reach the adapter's current listener. memberId is
     * overwritten on each bind, so a recycled holder reports the member it currently shows.
     */
    class MemberViewHolder implements View.OnClickListener {

        PhiRoundImageView avatarView;

        TextView nameView;

        String memberId;

        public MemberViewHolder(View view) {
            avatarView = (PhiRoundImageView) view.findViewById(R.id.my_member_avatar);
            nameView = (TextView) view.findViewById(R.id.my_member_name);
            // Both targets share this holder's onClick, which tells them apart by view id.
            view.findViewById(R.id.my_member_remove).setOnClickListener(this);
            view.findViewById(R.id.my_member_area).setOnClickListener(this);
        }

        public void bind(Context context, MemberInfo member) {
            // Shows the loading placeholder while the picture loads and the default head if
            // loading fails. dontAnimate skips Glide's transition on a recycled image view.
            Glide.with(context).load(member.getHeadPicture())
                    .dontAnimate()
                    .placeholder(R.drawable.icon_photo_loading)
                    .error(R.drawable.ic_default_head)
                    .priority(Priority.HIGH).into(avatarView);
            nameView.setText(member.getNickname());
            memberId = member.getMemberId();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.my_member_area:
                    if (memberActionListener != null) {
                        Logger.d(TAG, "modify member id :" + memberId);
                        memberActionListener.onModifyMember(memberId);
                    }
                    break;
                case R.id.my_member_remove:
                    if (memberActionListener != null) {
                        Logger.d(TAG, "delete member id :" + memberId);
                        memberActionListener.onDeleteMember(memberId);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wraps each row with its view type; member is null for the TYPE_ADD item. getItem returns
     * this wrapper, not a MemberInfo.
     */
    class MemberItem {

        private final int type;

        private final MemberInfo member;

        public MemberItem(int type, MemberInfo member) {
            this.type = type;
            this.member = member;
        }
    }
}
