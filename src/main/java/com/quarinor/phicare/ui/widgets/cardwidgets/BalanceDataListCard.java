/*
 * Shows a card listing balance weigh-ins that still need a claim, with a claim and an ignore
 * button on each row and a header badge counting the rows. fillContent parses a JSON array into
 * the adapter. A row's ignore button opens a confirm dialog that sends an ignore request, and its
 * claim button opens a member-picker dialog that sends a claim request for the chosen member. Both
 * requests report to Observer fields of the adapter, which remove the handled row and refresh the
 * badge. The adapter keeps the last clicked row's position, raw data id and chosen member in
 * fields shared by every row, so each reply acts on whichever row was clicked last.
 */
package com.quarinor.phicare.ui.widgets.cardwidgets;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.quarinor.account.AccountManager;
import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.ui.adapter.FamilyMemberAdapter;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.UnitUtils;
import com.quarinor.phicare.data.remote.http.entry.BindBalanceResponse;
import com.quarinor.phicare.data.remote.http.entry.ExistsClaimWeightInfo;
import com.quarinor.phicare.data.remote.http.entry.cloudaccount.BalanceDataEntry;
import com.quarinor.phicare.ui.widgets.CircleTextView;
import com.quarinor.phicare.ui.widgets.RefreshRecyclerView.DividerItemDecoration;
import com.quarinor.widgets.PhiToast;
import com.quarinor.widgets.alertdialog.AlertDialog2;
import com.quarinor.widgets.alertdialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observer;

/**
 * Builds its views once in the constructor. Callers then feed data through fillContent and
 * register setOnDialogDismiss before any claim reply can arrive.
 */
public class BalanceDataListCard extends BaseCard {
    public static final String TAG = "BalanceDataCard";
    private RecyclerView mContent;
    private LayoutInflater mInflater;
    /**
     * Header badge showing the row count; it is rewritten after each change to the adapter.
     */
    private CircleTextView mTipView;
    private DataAdapter mAdapter;
    /**
     * Invoked after a claim reply whose status is not "20". It is dereferenced with no null check,
     * so it must be set before a claim finishes.
     */
    private onDialogDismiss mOnDialogDismiss;
    /**
     * Members for the claim dialog, filled by MemberManager's load callback with the first entry
     * renamed to the account nickname. The OK handler indexes into it using the keys of the
     * checked-state map.
     */
    List<MemberInfo> list;

    public BalanceDataListCard(Context context) {
        super(context);
        initView(context);

    }

    private void initView(Context context) {
        // The footer goes in first. The header then takes index 0 and the content index 1 (see
        // BaseCard.addContent), giving header, list, footer from top to bottom.
        addFooter(View.inflate(context, R.layout.claim_foot_layout, null));
        mInflater = LayoutInflater.from(context);
        View header = mInflater.inflate(R.layout.card_header_balance_data, getContainer(), false);
        mTipView = (CircleTextView) header.findViewById(R.id.balance_data_tip);
        addHeader(header);

        mContent = new RecyclerView(context);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // Reverse layout draws position 0 at the bottom. fillContent reverses the parsed list to
        // match, so rows appear in the order the JSON lists them.
        manager.setReverseLayout(true);
        mContent.setLayoutManager(manager);
        mAdapter = new DataAdapter();
        mContent.setAdapter(mAdapter);
        DividerItemDecoration decoration = new DividerItemDecoration(context,
                LinearLayout.VERTICAL);
        decoration.setDivider(getResources().getDrawable(R.drawable.divider_balance_data_list));
        mContent.addItemDecoration(decoration);
        LinearLayout.LayoutParams datalp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addContent(mContent, datalp);
    }

    @Override
    public void fillContent(String data) {
        List<BalanceDataEntry> newData = (List<BalanceDataEntry>) JsonUtils.fromJson(data,
                new TypeToken<List<BalanceDataEntry>>() {
                }.getType());
        // Null covers input that does not parse. Only a literal "[]" clears the list; any other
        // empty or unreadable payload leaves the current rows in place.
        if (newData == null || newData.size() <= 0) {
            if (data.equals("[]")) {
                mAdapter.clear();
                mTipView.setText("0");
            }
        } else {
            // Example: parsed [A, B, C] becomes [C, B, A]. With reverse layout C sits at the
            // bottom, so the screen reads A, B, C downward.
            List<BalanceDataEntry> datas = new ArrayList<>();
            for (int i = 0; i < newData.size(); i++) {
                datas.add(newData.get(newData.size() - 1 - i));
            }
            Log.e(TAG, newData.toString());
            // Replaces the rows rather than appending, so a refresh with the same entries does not
            // duplicate rows.
            mAdapter.clear();
            mAdapter.addAll(datas);
        }
        // Runs on every path, so the badge matches the adapter count even when the rows were left
        // unchanged.
        mTipView.setText(String.valueOf(mAdapter.getItemCount()));

    }

    /**
     * Adapter over the pending entries. It also holds the state shared by the claim and ignore
     * dialogs and the request observers, which remove rows by the stored index.
     */
    class DataAdapter extends RecyclerView.Adapter<DataHolder> {
        private List<BalanceDataEntry> mData = new ArrayList<>();
        private OnItemClickListener mItemClickListener;
        /**
         * Position of the row last clicked for claim or ignore. It is -1 until the first click,
         * and in that case the observers skip removal or fall back to the first row.
         */
        private int index = -1;

        @Override
        public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.view_balance_data, parent, false);
            return new DataHolder(view);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mItemClickListener = listener;
        }

        /**
         * Member chosen in the claim dialog. It is sent with the claim request and also stored as
         * the current member id.
         */
        String memberId;
        /**
         * Raw id of the weigh-in to act on. Binding any row also writes it, so each click handler
         * reloads it from its own row before use.
         */
        long rawDataId;
        /**
         * Nickname of the chosen member, shown in the claim success toast.
         */
        private String nickname;

        @Override
        public void onBindViewHolder(final DataHolder holder, int position) {

            BalanceDataEntry item = mData.get(holder.getAdapterPosition());
            this.rawDataId = item.getRawDataId();
            holder.updateData(item);
            // The handlers capture the holder rather than the position and read getAdapterPosition
            // at click time, so a shifted or recycled row acts on the entry it shows now.
            holder.mIgnore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int position = holder.getAdapterPosition();
                        // getAdapterPosition returns -1 once a row has left the adapter, and the
                        // bounds check drops such clicks.
                        if (mData.size() > position && position >= 0) {
                            rawDataId = mData.get(position).getRawDataId();
                            Logger.d("hao", "position : " + position + "   mData.get(position).getRawDataId() : " + mData.get(position).getRawDataId());
                            // Stored so that mIgnoreWeightInfo knows which row to remove when the
                            // reply arrives.
                            index = position;
                            if (mItemClickListener != null) {
                                mItemClickListener.onIgnoring(position);
                            }
                            final ConfirmDialog deleteDialog = new ConfirmDialog(getContext());
                            deleteDialog.setTitle(getResources().getString(R.string.ignore_this_weigh_data));
                            deleteDialog.setRightGuide(getContext().getResources().getString(R.string.ok),
                                    new ConfirmDialog.OnRightGuideClickListener() {
                                        @Override
                                        public void onRightGuideClick() {
                                            // The loading dialog stays up until
                                            // mIgnoreWeightInfo's onCompleted or onError closes
                                            // it.
                                            CommonUtils.showLoadingDialog(getContext());
                                            mTipView.setText(String.valueOf(mAdapter.getItemCount()));
                                            DataRepository balanceDataRepository = DataRepository
                                                    .peekInstance();
                                            String userId = AccountManager.getInstance().getId();
                                            Log.v("hao","mClaimWeightInfo json : {\"rawDataId\": " + rawDataId + ",\"userId\": " + userId + "}");
                                            // The body is built by concatenation, with rawDataId
                                            // and userId written without quotes; the reply goes to
                                            // mIgnoreWeightInfo.
                                            balanceDataRepository
                                                    .ignoreWeighIn("{\"rawDataId\": " + rawDataId
                                                                    + ",\"userId\": " + userId + "}",
                                                            mIgnoreWeightInfo);
                                            deleteDialog.dismiss();
                                        }
                                    });
                            deleteDialog.setLeftGuide(getResources().getString(R.string.cancel),
                                    new ConfirmDialog.LeftClickListener() {
                                        @Override
                                        public void onLeftGuideClick() {
                                            deleteDialog.dismiss();
                                        }
                                    });
                            deleteDialog.show();
                            mTipView.setText(String.valueOf(mAdapter.getItemCount()));
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.mClaim.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same bounds guard as the ignore handler: a row already gone from the adapter
                    // yields -1 and does nothing.
                    int position = holder.getAdapterPosition();
                    if (mData.size() > position && position >= 0) {

                        rawDataId = mData.get(position).getRawDataId();
                        // Stored for mClaimWeightInfo, which removes this row on a successful or
                        // already-claimed reply.
                        index = position;
                        if (mItemClickListener != null) {
                            mItemClickListener.onClaiming(holder.getAdapterPosition());
                        }
                        final AlertDialog2 builder = new AlertDialog2.AlertDialogBuilder(
                                getContext()).create();
                        // Volume keys control the music stream while the dialog shows. Touches
                        // outside do not close it, so it is left through OK or cancel.
                        builder.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                        builder.setInverseBackgroundForced(true);
                        builder.setCanceledOnTouchOutside(false);
                        builder.show();
                        WindowManager.LayoutParams params = builder.getWindow().getAttributes();
                        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        builder.getWindow().setAttributes(params);
                        builder.getWindow().setContentView(R.layout.dialog_claim_weigh_data);
                        Window window = builder.getWindow();
                        final ListView listview = (ListView) window
                                .findViewById(R.id.lv_claim_member);
                        // The callback stores the loaded members in list and gives the first one
                        // the account nickname; a failure leaves list as it was.
                        MemberManager.getInstance(getContext()).loadMembers(new MemberManager.DataCallback<List<MemberInfo>>() {
                            @Override
                            public void onSuccess(List<MemberInfo> data) {
                                MemberInfo member = data.get(0);
                                member.setNickname(AccountManager.getInstance().getNickName());
                                list = data;
                            }

                            @Override
                            public void onFailure(String data) {
                            }
                        });
                        // The member adapter is built from the list field as it stands when this
                        // line runs.
                        final FamilyMemberAdapter FMadapter = new FamilyMemberAdapter(list,
                                getContext(), listview, builder, 1);
                        listview.setAdapter(FMadapter);
                        listview.setSelection(FMadapter.selectedPosition - 1);
                        final FrameLayout flCancel = (FrameLayout) window.findViewById(R.id.fl_cancel);
                        FrameLayout flOk = (FrameLayout) window.findViewById(R.id.fl_ok);
                        TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);
                        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
                        // Clearing FLAG_ALT_FOCUSABLE_IM lets views inside the dialog work with
                        // the soft keyboard.
                        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        // Acts only on ACTION_UP and returns true for every event, consuming the
                        // whole gesture so no click listener on the view fires.
                        flOk.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_UP:
                                        // The selected member's id from the member adapter. It is
                                        // logged, while the request sends memberId from the
                                        // checked-state loop below.
                                        String itemMemberId = FMadapter.mDatas.get(FMadapter.selectedPosition).getMemberId();
                                        MemberManager.getInstance(getContext()).setCurrentMemberId(memberId);
                                        FMadapter.selectByMemberId(itemMemberId);
                                        HashMap<Integer, Boolean> map = FamilyMemberAdapter.checkedStates;
                                        // Reads checked states by key 0 to size-1, and the last
                                        // true entry wins. Example: states {0:false, 1:true,
                                        // 2:false} take memberId and nickname from list.get(1).
                                        for (int i = 0; i < map.size(); i++) {
                                            // 判断选中的是哪一个item
                                            if (map.get(i)) {
                                                memberId = list.get(i).getMemberId();
                                                nickname = list.get(i).getNickname();
                                            }
                                        }
                                        CommonUtils.showLoadingDialog(getContext());
                                        try {

                                            // The claim is sent only with a non-empty member id
                                            // and a non-zero raw id. Otherwise the loading dialog
                                            // closes at once and an error toast shows.
                                            if (memberId != null && memberId.length() > 0 && rawDataId != 0) {
                                                DataRepository balanceDataRepository = DataRepository
                                                        .peekInstance();
                                                Log.v("hao","mExistsClaim  json : {\"memberId\": " + itemMemberId
                                                                                + ",\"rawDataId\": " + rawDataId + "}");
                                                // memberId and rawDataId are written into the body
                                                // without quotes; mClaimWeightInfo handles the
                                                // reply.
                                                balanceDataRepository.claimWeighIn(
                                                        "{\"memberId\": " + memberId
                                                                + ",\"rawDataId\": " + rawDataId
                                                                + "}",
                                                        mClaimWeightInfo);
                                            } else {
                                                CommonUtils.dismissLoadingDialog();
                                                PhiToast.makeText(getContext(), "方法错误,请检查", 0)
                                                        .show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                        // Runs whether or not the request went out, then closes
                                        // the picker. The loading dialog stays until the observer
                                        // finishes.
                                        MemberManager.getInstance(getContext()).setCurrentMemberId(memberId);
                                        builder.dismiss();
                                        break;
                                }
                                return true;
                            }
                        });
                        // Cancel only closes the picker; index and rawDataId keep the values set
                        // by this click.
                        flCancel.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_UP:
                                        builder.dismiss();
                                        break;
                                }
                                return true;
                            }
                        });
                        // The count is unchanged at this point, because rows are removed only when
                        // a reply arrives.
                        mTipView.setText(String.valueOf(mAdapter.getItemCount()));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public BalanceDataEntry getItem(int position) {
            return mData.get(position);
        }

        /**
         * After the add the size is at least 1, so the max leaves the inserted index at size - 1.
         */
        public void add(BalanceDataEntry entry) {
            mData.add(entry);
            notifyItemInserted(Math.max(mData.size() - 1, 0));
        }

        /**
         * Notifies from the old size onward. fillContent always calls clear first, so start is 0
         * there.
         */
        public void addAll(List<BalanceDataEntry> entries) {
            int start = mData.size();
            mData.addAll(entries);
            notifyItemRangeChanged(start, mData.size() - start + 1);
        }

        /**
         * Full refresh that leaves index untouched; the observers reclamp it in remove.
         */
        public void clear() {
            mData.clear();
            notifyDataSetChanged();
        }

        public void remove(int position) {
            // A stored position past a list that shrank meanwhile takes its last row; an empty
            // list has nothing to remove.
            position = Math.min(Math.max(position, 0), mData.size() - 1);
            if (position < 0) {
                return;
            }
            mData.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one moved up, and rebinding refreshes their contents.
            // Example: with 5 rows, removing position 1 leaves size 4, and rows 1 to 3 are rebound
            // (count 3).
            if (position != mData.size() - 1) {
                notifyItemRangeChanged(position, mData.size() - position);
            }
        }

        /**
         * These handlers run when the ignore request finishes. The loading dialog is closed in
         * onCompleted or onError, and a successful reply removes the row recorded in index.
         */
        Observer<BindBalanceResponse> mIgnoreWeightInfo = new Observer<BindBalanceResponse>() {
            @Override
            public void onCompleted() {
                CommonUtils.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                CommonUtils.dismissLoadingDialog();
                throwable.printStackTrace();
                Log.v("hao", "操作失败" + throwable.toString());
                PhiToast.makeText(getContext(), getContext().getResources().getString(R.string.please_check_net), 0).show();
            }

            @Override
            public void onNext(BindBalanceResponse bindBalanceResponse) {
                Log.v("hao", "Description : " + bindBalanceResponse.getDescription()
                        + "Status : " + bindBalanceResponse.getStatus());
                PhiToast.makeText(getContext(), getContext().getResources().getString(R.string.already_ignored), 0).show();
                // A stored index is clamped by remove, so a list that shrank since the click loses
                // its last row instead.
                if (index >= 0) {
                    remove(index);
                }
                mTipView.setText(String.valueOf(mAdapter.getItemCount()));
            }
        };
        Observer<ExistsClaimWeightInfo> mExistsClaim = new Observer<ExistsClaimWeightInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                CommonUtils.dismissLoadingDialog();
                Log.v("hao", "exists操作失败" + throwable.toString());
                PhiToast.makeText(getContext(), getContext().getResources().getString(R.string.please_check_net), 0).show();
            }

            @Override
            public void onNext(ExistsClaimWeightInfo claimWeightInfo) {
                if (claimWeightInfo.isData()) {

                    if (memberId != null && memberId.length() > 0 && rawDataId != 0) {
                        DataRepository balanceDataRepository = DataRepository
                                .peekInstance();
                        balanceDataRepository.claimWeighIn(
                                "{\"memberId\": " + memberId + ",\"rawDataId\": " + rawDataId + "}",
                                mClaimWeightInfo);
                    }
                } else {
                    CommonUtils.dismissLoadingDialog();
                    PhiToast.makeText(getContext(), getContext().getResources().getString(R.string.the_data_has_been_claimed), 0).show();
                    if (index >= 0) {
                        remove(index);
                    } else if (mData.size() > 0) {
                        mData.remove(0);
                        notifyItemRemoved(0);
                    }

                    mTipView.setText(String.valueOf(mAdapter.getItemCount()));
                }
            }
        };
        /**
         * Handles the claim reply. onCompleted and onError close the loading dialog, and onNext
         * branches on the status string.
         */
        Observer<BindBalanceResponse> mClaimWeightInfo = new Observer<BindBalanceResponse>() {
            @Override
            public void onCompleted() {
                CommonUtils.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                CommonUtils.dismissLoadingDialog();
                throwable.printStackTrace();
                Log.v("hao", "认领操作失败" + throwable.toString());
                PhiToast.makeText(getContext(), getContext().getResources().getString(R.string.claim_failure), 0).show();
            }

            @Override
            public void onNext(BindBalanceResponse bindBalanceResponse) {
                Log.v("hao", "Description : " + bindBalanceResponse.getDescription() + "Status : " + bindBalanceResponse.getStatus());
                // Status "20" shows the already-claimed message and drops the row, falling back to
                // the first row when no index was stored.
                if (bindBalanceResponse.getStatus().equals("20")) {
                    PhiToast.makeText(getContext(), getContext().getResources().getString(R.string.the_data_has_been_claimed), 0).show();
                    if (index >= 0) {
                        remove(index);
                    } else if (mData.size() > 0) {
                        mData.remove(0);
                        notifyItemRemoved(0);
                    }

                    mTipView.setText(String.valueOf(mAdapter.getItemCount()));
                } else if (bindBalanceResponse.getStatus().equals("28")) {
                    PhiToast.makeText(getContext(), getContext().getResources().getString(R.string.this_data_does_not_belong_to_you), 0).show();
                    mOnDialogDismiss.setOnDialogDismiss();
                } else {
                    PhiToast.makeText(getContext(), nickname + "," + getContext().getResources().getString(R.string.claim_success), 0).show();
                    if (index >= 0) {
                        remove(index);
                    } else if (mData.size() > 0) {
                        mData.clear();
                        notifyDataSetChanged();
                    }

                    mOnDialogDismiss.setOnDialogDismiss();
                }
            }
        };
    }

    /**
     * Holds one row's views; the claim and ignore containers get their listeners in
     * onBindViewHolder.
     */
    class DataHolder extends RecyclerView.ViewHolder {
        TextView mCollectDate;
        TextView mCollectTime;
        TextView mWeight;
        RelativeLayout mClaim;
        RelativeLayout mIgnore;

        public DataHolder(View itemView) {
            super(itemView);
            mCollectDate = (TextView) itemView.findViewById(R.id.balance_data_collect_date);
            mCollectTime = (TextView) itemView.findViewById(R.id.balance_data_collect_time);
            mWeight = (TextView) itemView.findViewById(R.id.balance_data_weight);
            mClaim = (RelativeLayout) itemView.findViewById(R.id.balance_data_claim);
            mIgnore = (RelativeLayout) itemView.findViewById(R.id.balance_data_ignore);
        }

        public void updateData(BalanceDataEntry item) {
            // The timestamp becomes a Joda DateTime in the default time zone and is split into
            // date and time text.
            DateTime date = new DateTime(item.getTimestamp());
            mCollectDate.setText(CommonUtils.formatDate(date));
            mCollectTime.setText(CommonUtils.formatTime(date));
            item.getWeight();
            // The stored weight is converted to the display unit before formatting, and the unit
            // label after it comes from the same settings.
            String weight = CommonUtils.formatWeight(UnitUtils.convertForDisplay(((float) (item.getWeight()))));
            String text = getContext().getResources().getString(R.string.weight_is) + " " + weight + " " + UnitUtils.getBalanceUnitLabel(getContext()) + ", " + getContext().getResources().getString(R.string.this_data_requires_your_claim);
            SpannableString ss = new SpannableString(text);
            // The offsets assume the weight_is text is three characters, so index 3 is the space
            // and the weight starts at 4. Example: weight "65.3" gives weightEnd 8, so the weight
            // style covers 4 to 8 and the trailing style starts at 9, past the next space.
            ss.setSpan(new TextAppearanceSpan(getContext(), R.style.weightText), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int weightEnd = 4 + weight.length();
            ss.setSpan(new TextAppearanceSpan(getContext(), R.style.weight), 4, weightEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TextAppearanceSpan(getContext(), R.style.weightText), weightEnd + 1,
                    text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mWeight.setText(ss, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Optional hooks, called with the row position before the ignore or claim dialog opens.
     */
    public interface OnItemClickListener {
        void onClaiming(int position);
        void onIgnoring(int position);
    }

    public void setOnDialogDismiss(onDialogDismiss onDialogDismiss) {
        mOnDialogDismiss = onDialogDismiss;
    }

    public interface onDialogDismiss {
        void setOnDialogDismiss();
    }
}
