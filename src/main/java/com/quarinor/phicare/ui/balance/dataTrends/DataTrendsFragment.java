/*
 * One page of the trends screen. It takes its Range and month count from its arguments, lists data
 * through DataTrendsAdapter, and asks DataTrendsPresenter to load only when the page becomes
 * visible. The presenter reports back through the DataTrendsContract.View methods: updateChart,
 * the loading dialog calls and showMessage. dataLoaded turns true only when a non-null list
 * arrives, so later showings skip reloading. A null result leaves it false, so the next showing
 * tries again.
 */
package com.quarinor.phicare.ui.balance.dataTrends;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.balance.wfc.DataTrendsContract;
import com.quarinor.phicare.balance.wfc.DataTrendsPresenter;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.data.remote.http.entry.DataTrendsResponse;
import com.quarinor.phicare.ui.BaseFragmentV4;
import com.quarinor.phicare.ui.adapter.DataTrendsAdapter;
import com.quarinor.phicare.ui.widgets.lineChart.DataLine;

import java.util.List;

public class DataTrendsFragment extends BaseFragmentV4 implements DataTrendsContract.View {

    private static final String TAG = DataTrendsFragment.class.getSimpleName();


    private View rootView;
    private ListView listView;
    private DataTrendsAdapter adapter;
    private DataTrendsPresenter presenter;

    private DataLine.Range mRange;
    /**
     * The default of 1 is always overwritten in onCreate. A missing key there gives 0, not 1.
     */
    private int monthCount = 1;//需要取得几个月的数据
    private boolean dataLoaded;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists, so it must not call back into the view
        // until onCreateView has built the adapter.
        presenter = new DataTrendsPresenter(DataRepository.peekInstance(), this);
        presenter.bindLifecycle(lifecycleSubject);

        Bundle args = getArguments();
        // Arguments are required: a null Bundle or a missing range name throws a
        // NullPointerException, and an unknown name makes valueOf throw an
        // IllegalArgumentException.
        mRange = DataLine.Range.valueOf(args.getString(DataTrendsActivity.RANGE_KEY));
        monthCount = args.getInt(DataTrendsActivity.MONTH_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated only once per fragment instance and reused when the pager
        // recreates the view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_data_trends, container, false);
            initView();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused root view may still be attached to its old container. Detaching it here
        // prevents the "child already has a parent" IllegalStateException when it is added again.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;

    }

    private void initView() {
        Log.d(TAG, "initView: ");
        listView = (ListView) rootView.findViewById(R.id.list_cards);
        View emptyFooter = LayoutInflater.from(getContext()).inflate(R.layout.data_list_footer, null);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(emptyFooter);
        adapter = new DataTrendsAdapter(getContext());
        listView.setAdapter(adapter);
        applyRange();
    }


    public void applyRange() {
        // Writes the adapter's field directly, so it only works after initView has created the
        // adapter.
        adapter.mRange = mRange;
    }

    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isVisibleToUserChanged) {
        Log.d(TAG, "onVisibilityChangedToUser: isVisibleToUser = " + isVisibleToUser);
        super.onVisibilityChangedToUser(isVisibleToUser, isVisibleToUserChanged);
        // Loading is attempted only on becoming visible. Hiding the page does nothing.
        if (isVisibleToUser) {
            loadDataIfVisible();
        }
    }

    private void loadDataIfVisible() {
        // The visibility hint is checked again, and the dataLoaded check means, for example, a
        // second swipe back to this tab issues no new request once data has arrived.
        if (getUserVisibleHint() && !dataLoaded) {
            Log.d(TAG, "loadData: " + monthCount);
            presenter.loadData(getContext(), monthCount);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void updateChart(List<DataTrendsResponse.Data> dataList) {
        if (dataList != null) {
            Log.d(TAG, "updateChart() called with: dataList size = [" + dataList.size() + "]");
            dataLoaded = true;
        }
        // A null list is still handed to the adapter and the list refreshed, even though
        // dataLoaded stays false.
        adapter.setDataList(dataList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(int msgResId) {
        ToastUtils.showToastFromResId(msgResId);
    }

    @Override
    public void showLoading() {
        CommonUtils.showLoadingDialog(getContext());
    }

    @Override
    public void hideLoading() {
        CommonUtils.dismissLoadingDialog();
    }

}
