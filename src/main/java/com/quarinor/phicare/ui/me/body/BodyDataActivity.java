/*
 * Shows body data on three pages, month, season and year, each a BodyDataFragment given its range
 * and kept in dataReceivers as well as in tabItems. onCreate builds the pages and starts the
 * presenter in initData, then lays out the ViewPager and tab strip in initViews. As the contract's
 * View, the activity passes every list from showBodyData and every onDataRefresh on to all
 * receivers in the order month, season, year.
 */
package com.quarinor.phicare.ui.me.body;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.quarinor.phicare.R;
import com.quarinor.phicare.mvp.me.BodyDataContract;
import com.quarinor.phicare.mvp.me.DataCache;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.data.model.BodyData;
import com.quarinor.phicare.data.model.PageItem;
import com.quarinor.phicare.ui.BaseFragmentActivity;
import com.quarinor.phicare.ui.adapter.BodyFragmentAdapter;
import com.quarinor.phicare.ui.widgets.PhiPagerSlidingTab;
import com.quarinor.phicare.ui.widgets.lineChart.DataLine;

import java.util.ArrayList;
import java.util.List;

public class BodyDataActivity extends BaseFragmentActivity implements BodyDataContract.View {
    private static final String TAG = "BodyDataActivity";
    private PhiPagerSlidingTab tabLayout;
    private ViewPager viewPager;
    private List<PageItem> tabItems;
    private List<DataReceiver> dataReceivers;
    private BodyDataContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // initData makes the pages again, each with its range and as a receiver of the data,
            // so the saved ones are not restored.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_data);

        // initData must run first, because initViews hands tabItems to the pager adapter and that
        // list is still null before initData.
        initData();
        initViews();
    }

    private void initData() {
        dataReceivers = new ArrayList<>();
        tabItems = new ArrayList<>();

        BodyDataFragment fmMonth = new BodyDataFragment();
        fmMonth.setRange(DataLine.Range.MONTH);
        dataReceivers.add(fmMonth);
        tabItems.add(new PageItem(getString(R.string.month), fmMonth));

        BodyDataFragment fmSeason = new BodyDataFragment();
        fmSeason.setRange(DataLine.Range.SEASON);
        dataReceivers.add(fmSeason);
        tabItems.add(new PageItem(getString(R.string.season), fmSeason));

        BodyDataFragment fmYear = new BodyDataFragment();
        fmYear.setRange(DataLine.Range.YEAR);
        dataReceivers.add(fmYear);
        tabItems.add(new PageItem(getString(R.string.year), fmYear));

        // The presenter is made only after all three pages are in dataReceivers, so even data that
        // loadData hands back at once reaches every page.
        presenter = new DataCache(this);
        presenter.bindLifecycle(lifecycleSubject);
        presenter.loadData();
    }

    private void initViews() {
        TitleBarUtils.setupBackTitleBar(this, R.string.body_data);
        tabLayout = (PhiPagerSlidingTab) findViewById(R.id.body_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.body_content_layout);

        // Page order follows tabItems, so position 0 is the month page and position 2 the year
        // page.
        viewPager.setAdapter(new BodyFragmentAdapter(getSupportFragmentManager(), tabItems));
        tabLayout.setShouldExpand(true);
        tabLayout.setViewPager(viewPager);
        tabLayout.setTabBackground(R.drawable.background_tab_blue);
        tabLayout.setTabIndicatorBackground(R.color.tab_blue);
        tabLayout.setTextColorResource(R.color.tab_blue);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showToast(int resId) {
        ToastUtils.showToastFromResId(resId);
    }

    /**
     * The same list object goes to each page, and each page adds it to its own adapter.
     */
    @Override
    public void showBodyData(List<BodyData> data) {
        for (DataReceiver dataReceiver : dataReceivers) {
            dataReceiver.addData(data);
        }
    }

    /**
     * Carries no data; it only asks each page to redraw what its adapter already holds.
     */
    @Override
    public void onDataRefresh() {
        for (DataReceiver dataReceiver : dataReceivers) {
            dataReceiver.refreshData();
        }
    }

    /**
     * The two calls the activity pushes to each page; BodyDataFragment implements it.
     */
    public interface DataReceiver {
        void refreshData();

        void addData(List<BodyData> data);
    }
}
