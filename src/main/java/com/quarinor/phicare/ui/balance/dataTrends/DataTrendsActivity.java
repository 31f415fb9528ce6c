/*
 * Shows weight trends as three swipe-locked pages (month, season, year), each a
 * DataTrendsFragment, under a sliding tab strip. Each fragment gets its own Range through a Bundle
 * from createArguments. onCreate must run initView before setupTabs, because setupTabs uses the
 * tab strip and pager that initView looks up.
 */
package com.quarinor.phicare.ui.balance.dataTrends;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.quarinor.phicare.R;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.data.model.PageItem;
import com.quarinor.phicare.ui.BaseFragmentActivity;
import com.quarinor.phicare.ui.adapter.HealthInformationAdapter;
import com.quarinor.phicare.ui.widgets.NoScrollViewPager;
import com.quarinor.phicare.ui.widgets.PhiPagerSlidingTab;
import com.quarinor.phicare.ui.widgets.lineChart.DataLine;

import java.util.ArrayList;
import java.util.List;

public class DataTrendsActivity extends BaseFragmentActivity {

    private static final String TAG = DataTrendsActivity.class.getSimpleName();
    /**
     * These keys are shared with DataTrendsFragment, which reads RANGE_KEY and MONTH_KEY back from
     * its arguments.
     */
    public static final String RANGE_KEY = "range";
    public static final String MONTH_KEY = "month";
    public static final String LABEL_KEY = "label";
    public static final String DAY_COUNT_KEY = "day_count";

    private PhiPagerSlidingTab tabStrip;
    private NoScrollViewPager viewPager;
    /**
     * The order of entries is the tab order: month, season, year.
     */
    private List<PageItem> pages = new ArrayList<>();

    private Bundle createArguments(DataLine.Range range) {
        Bundle bundle = new Bundle();
        // The enum constant's name is stored so the fragment can rebuild the exact constant with
        // Range.valueOf. The three counts are copied from that constant's fields.
        bundle.putString(RANGE_KEY, range.name());
        bundle.putInt(MONTH_KEY, range.monthCount);
        bundle.putInt(LABEL_KEY, range.labelCount);
        bundle.putInt(DAY_COUNT_KEY, range.maxDayCount);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_trends);
        initView();
        setupTabs();
    }

    private void initView() {
        TitleBarUtils.setupBackTitleBar(this, R.string.data_trends);
        tabStrip = (PhiPagerSlidingTab) findViewById(R.id.pst_title_layout);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_sport_show_layout);
    }

    private void setupTabs() {
        DataTrendsFragment monthFragment = new DataTrendsFragment();
        monthFragment.setArguments(createArguments(DataLine.Range.MONTH));
        pages.add(new PageItem(getString(R.string.month), monthFragment));

        DataTrendsFragment seasonFragment = new DataTrendsFragment();
        seasonFragment.setArguments(createArguments(DataLine.Range.SEASON));
        pages.add(new PageItem(getString(R.string.season), seasonFragment));

        DataTrendsFragment yearFragment = new DataTrendsFragment();
        yearFragment.setArguments(createArguments(DataLine.Range.YEAR));
        pages.add(new PageItem(getString(R.string.year), yearFragment));

        HealthInformationAdapter adapter = new HealthInformationAdapter(getSupportFragmentManager(), pages);

        viewPager.setAdapter(adapter);
        // With three pages and a limit of 2, every page lies within two of any other, so all three
        // fragments stay alive and switching tabs never recreates one.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setShouldExpand(true);
        // Linked after setAdapter so the pager already holds its three pages. The styling calls
        // that follow then apply to the tabs built from them.
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabBackground(R.drawable.background_tab_blue);
        tabStrip.setTabIndicatorBackground(R.color.tab_blue);
        tabStrip.setTextColorResource(R.color.tab_blue);
    }

    /**
     * Protected, so code in this package, such as the page fragments, can turn swiping on or off.
     */
    protected void setPagerScrollEnabled(boolean enable) {
        viewPager.setScrollEnable(enable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any exception thrown while dispatching a touch is logged and the event is reported as
        // not consumed (false), instead of propagating out of the activity.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            Log.e(TAG, "dispatchTouchEvent: ", e);
            e.printStackTrace();
        }
        return false;
    }


}
