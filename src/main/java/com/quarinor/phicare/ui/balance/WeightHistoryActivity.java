/*
 * Loads the current member's weigh-ins once in onCreate by sending a JSON body holding memberId,
 * and keeps them in records, which the inner adapter renders and the tap handler indexes. A reply
 * is accepted only when its status is "0"; a failed or rejected call shows a network toast and
 * leaves the list as it was. When the list has no rows, the layout's empty view is shown instead.
 */
package com.quarinor.phicare.ui.balance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.remote.http.entry.BaseDataListResponse;
import com.quarinor.phicare.data.remote.http.entry.WeightHistoryInfo;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Subscriber;

/**
 * The current member's weigh-ins, newest first (health/weight/history {memberId},
 * DataRepository.getWeightHistory). A tap opens the measurement's details.
 */
public class WeightHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "WeightHistoryActivity";

    /**
     * Shared by the adapter and onItemClick; it is replaced only on the main thread in
     * showHistory, so row positions always match its entries.
     */
    private final List<WeightHistoryInfo> records = new ArrayList<>();
    private HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_history);
        TitleBarUtils.setupBackTitleBar(this, R.string.weight_history);
        ListView listView = (ListView) findViewById(R.id.weight_history_list);
        listView.setEmptyView(findViewById(R.id.weight_history_empty));
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadHistory();
    }

    private void loadHistory() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("memberId", MemberManager.getInstance(this).getCurrentMemberId());
        // This call answers on a background thread, so the results are handed to the main one.
        mSubscriptions.add(DataRepository.getInstance(this).getWeightHistory(JsonUtils.toJson(body),
                new Subscriber<BaseDataListResponse<WeightHistoryInfo>>() {
                    // Stays null unless a reply with status "0" arrives, and null tells
                    // showHistory the load failed; if several such replies arrive, the last one
                    // wins.
                    private List<WeightHistoryInfo> answer;

                    @Override
                    public void onNext(BaseDataListResponse<WeightHistoryInfo> reply) {
                        if (reply != null && "0".equals(reply.getStatus())) {
                            answer = reply.getData();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // The value is copied to a final local so the Runnable sees it as it was
                        // at completion.
                        final List<WeightHistoryInfo> result = answer;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showHistory(result);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "history failed: " + e);
                        // Errors go through the same path as completion: answer is usually null
                        // here and gives the toast, but a good reply received before the error is
                        // still shown.
                        onCompleted();
                    }
                }));
    }

    private void showHistory(List<WeightHistoryInfo> result) {
        // A null result keeps the old rows, while an empty non-null list clears them and lets the
        // empty view appear.
        if (result == null) {
            ToastUtils.showToastFromResId(R.string.please_check_net);
            return;
        }
        records.clear();
        records.addAll(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes records directly, since the list has no header rows.
        WeightHistoryInfo record = records.get(position);
        Intent intent = new Intent(this, DataDetailsActivity.class);
        // The id is passed twice: its raw value under "measure_id" and its String form under
        // "measureId".
        intent.putExtra("measure_id", record.getMeasureId());
        intent.putExtra("measureId", String.valueOf(record.getMeasureId()));
        startActivity(intent);
    }

    private class HistoryAdapter extends BaseAdapter {

        /**
         * Uses a 24-hour pattern; getView passes createTime to Date, which reads it as epoch
         * milliseconds.
         */
        private final SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(WeightHistoryActivity.this)
                        .inflate(R.layout.item_weight_history, parent, false);
            }
            // Every field is set on each call, so a recycled row never keeps another record's
            // text; a body-fat value of 0 or less shows "--", and a positive one is formatted with
            // "%" added.
            WeightHistoryInfo record = records.get(position);
            ((TextView) convertView.findViewById(R.id.weight_history_date))
                    .setText(dateFormat.format(new Date(record.getCreateTime())));
            ((TextView) convertView.findViewById(R.id.weight_history_weight))
                    .setText(CommonUtils.formatWeight((float) record.getWeight())
                            + getString(R.string.kg));
            ((TextView) convertView.findViewById(R.id.weight_history_bfr))
                    .setText(record.getBfr() > 0
                            ? CommonUtils.formatValue((float) record.getBfr()) + "%" : "--");
            return convertView;
        }
    }
}
