/*
 * Checks the data trends screen and the weight history using weigh-ins dated in the past. Each
 * weigh-in is uploaded to the StandIns scale service with a back-dated time and then claimed for
 * the current member through DataRepository, and that is how the data reaches the charts.
 * signInWithScale must run first in each test, since it sets the home and mac fields that
 * weighInAndClaim and openFromMePage use. page, card and plotted find a range's fragment, lay out
 * its list of cards and read back the values a card's chart draws, so the tests compare values
 * rather than pixels. Loading is asynchronous, so the first checks use waitFor and later ones
 * assert directly.
 */
package com.quarinor.phicare.ui.balance.dataTrends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.balance.DataDetailsActivity;
import com.quarinor.phicare.ui.balance.WeightHistoryActivity;
import com.quarinor.phicare.ui.widgets.lineChart.DataLineChart;
import com.quarinor.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Job 22: the data trends (weight, body fat, BMI by month, season and year) and the weight
 * history, with weigh-ins that the scale stand-in takes as a bound scale would upload them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DataTrendsActivityTest extends AppTestSupport {

    /**
     * One day in milliseconds, 86,400,000. As a long it keeps daysAgo * DAY from overflowing: 40
     * days is 3,456,000,000 ms, which is past the int limit.
     */
    private static final long DAY = 24L * 3600L * 1000L;

    /**
     * Set by signInWithScale; the history test replaces it with a new home so that the weigh-ins
     * made since then are loaded.
     */
    private MainPageActivity home;
    private String mac;

    /** Signs in, opens the home and binds a scale to the account. */
    private void signInWithScale() {
        signIn();
        home = Robolectric.buildActivity(MainPageActivity.class).setup().visible().get();
        // The current member is loaded asynchronously, and its id is needed later to claim
        // weigh-ins.
        waitFor(() -> MemberManager.getInstance(home).getCurrentMember() != null);
        mac = bindScale();
    }

    /** A weigh-in uploaded by the scale daysAgo days ago, claimed for the current member. */
    private void weighInAndClaim(int daysAgo, String weight, String bfr) {
        // The time parameter back-dates the weigh-in; with daysAgo 2 it is now minus 172,800,000
        // ms.
        String reply = StandIns.control("POST", "https://app-api.example:20011/standin/scale/weigh-in?mac="
                + mac + "&weight=" + weight + "&bfr=" + bfr + "&time="
                + (System.currentTimeMillis() - daysAgo * DAY));
        // The service's reply carries the new raw data id; if the id is missing, the reply itself
        // becomes the failure message.
        Matcher rawDataId = Pattern.compile("\"rawDataId\":(\\d+)").matcher(reply);
        assertTrue(reply, rawDataId.find());
        AtomicReference<Object> claimed = new AtomicReference<>();
        // The claim ties the raw weigh-in to the current member, with both ids written into the
        // JSON as bare numbers.
        DataRepository.peekInstance().claimWeighIn("{\"memberId\": "
                + MemberManager.getInstance(home).getCurrentMemberId() + ",\"rawDataId\": "
                + rawDataId.group(1) + "}", new Reply(claimed));
        waitFor(() -> claimed.get() != null);
    }

    /** Taps the me page's row with this text and answers the screen it starts. */
    private Intent openFromMePage(String row) {
        home.findViewById(R.id.tab_me).performClick();
        ListView list = (ListView) home.findViewById(R.id.lv_me);
        // The row's position is looked up in the me list's string array, so a text that is not in
        // it gives -1.
        int position = Arrays.asList(home.getResources().getStringArray(R.array.me_list)).indexOf(row);
        list.performItemClick(null, position, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    private static DataTrendsFragment page(DataTrendsActivity activity, String range) {
        // Pages are told apart by the range argument each fragment was created with, not by their
        // order in the fragment manager; a missing page fails with the range named.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DataTrendsFragment
                    && range.equals(fragment.getArguments().getString(DataTrendsActivity.RANGE_KEY))) {
                return (DataTrendsFragment) fragment;
            }
        }
        throw new AssertionError("no page " + range);
    }

    /** The card of the page at position (0 weight, 1 body fat, 2 BMI), laid out. */
    private static View card(DataTrendsFragment page, int position) {
        ListView list = (ListView) page.getView().findViewById(R.id.list_cards);
        // Rows exist only after populateItems lays out the adapter's views; getChildAt counts from
        // the first visible row, which is position 0 in an unscrolled list.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** The values the card's chart draws, or null while it shows its empty layout. */
    private static List<Float> plotted(DataTrendsFragment page, int position) {
        View card = card(page, position);
        DataLineChart chart = (DataLineChart) card.findViewById(R.id.data_line_chart);
        // An invisible chart means the card shows its empty layout, hence null; a visible chart
        // with no line data gives an empty list, and only the first data set is read.
        if (chart.getVisibility() != View.VISIBLE) {
            return null;
        }
        LineData data = chart.getLineData();
        List<Float> values = new ArrayList<>();
        if (data != null) {
            for (Entry entry : data.getDataSetByIndex(0).getValues()) {
                values.add(entry.getY());
            }
        }
        return values;
    }

    @Test
    public void trendsOfWeightFatAndBmiByMonthSeasonAndYear() {
        signInWithScale();
        // The weigh-ins are 40, 2 and 0 days back: the month page draws only the last two, while
        // the season and year pages draw all three.
        weighInAndClaim(40, "71.0", "24");
        weighInAndClaim(2, "70.0", "23");
        weighInAndClaim(0, "68.5", "22");

        Intent intent = openFromMePage("Data trends");
        assertEquals(DataTrendsActivity.class.getName(), intent.getComponent().getClassName());
        DataTrendsActivity activity =
                Robolectric.buildActivity(DataTrendsActivity.class, intent).setup().visible().get();

        DataTrendsFragment month = page(activity, "MONTH");
        // The month page loads asynchronously, so its weight card is waited for and the other
        // cards are then read directly.
        waitFor(() -> Arrays.asList(70.0f, 68.5f).equals(plotted(month, 0)));
        assertEquals(Arrays.asList(23.0f, 22.0f), plotted(month, 1));
        // BMI at the height of the user's profile, 175 cm: 70 / 1.75² = 22.9, 68.5 / 1.75² = 22.4.
        assertEquals(Arrays.asList(22.9f, 22.4f), plotted(month, 2));
        // The name is compared together with its trailing space.
        assertEquals("Weight ", ((TextView) card(month, 0).findViewById(R.id.chart_data_name))
                .getText().toString());
        // A card that the list recycles for another position shows that position's name and unit.
        ListView cards = (ListView) month.getView().findViewById(R.id.list_cards);
        // Card 1 is passed as the convertView for position 0, which makes the adapter rebind a
        // recycled view; its name and unit must then match position 0.
        View recycled = cards.getAdapter().getView(0, card(month, 1), cards);
        assertEquals("Weight ", ((TextView) recycled.findViewById(R.id.chart_data_name))
                .getText().toString());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.chart_data_name_unit).getVisibility());

        // The season and year pages load their own range when their tab is chosen.
        clickTab(activity, "Season");
        DataTrendsFragment season = page(activity, "SEASON");
        waitFor(() -> Arrays.asList(71.0f, 70.0f, 68.5f).equals(plotted(season, 0)));
        clickTab(activity, "Year");
        DataTrendsFragment year = page(activity, "YEAR");
        waitFor(() -> Arrays.asList(24.0f, 23.0f, 22.0f).equals(plotted(year, 1)));
    }

    @Test
    public void weighInsWithoutBodyFatLeaveTheFatCardEmpty() {
        signInWithScale();
        DataTrendsActivity activity = Robolectric.buildActivity(DataTrendsActivity.class,
                openFromMePage("Data trends")).setup().visible().get();
        DataTrendsFragment month = page(activity, "MONTH");
        // With no weigh-ins, every card keeps its empty layout.
        waitFor(() -> plotted(month, 0) == null);
        assertEquals(null, plotted(month, 1));
        assertEquals(null, plotted(month, 2));

        // Weight-only weigh-ins: weight and BMI are drawn, body fat keeps its empty layout.
        weighInAndClaim(1, "80.0", "0");
        weighInAndClaim(0, "79.5", "0");
        // The screen is opened again so that it loads the two new weigh-ins.
        activity = Robolectric.buildActivity(DataTrendsActivity.class,
                openFromMePage("Data trends")).setup().visible().get();
        DataTrendsFragment again = page(activity, "MONTH");
        waitFor(() -> Arrays.asList(80.0f, 79.5f).equals(plotted(again, 0)));
        assertEquals(null, plotted(again, 1));
        // Two BMI points, one for each weigh-in; their values depend on the profile height.
        assertEquals(2, plotted(again, 2).size());

        // The home's weight chart draws them over a body fat axis that is not upside down.
        YAxis fat = ((LineChart) openHome("79.5").findViewById(R.id.fat_lineChart)).getAxisLeft();
        assertTrue(fat.getAxisMinimum() <= fat.getAxisMaximum());
    }

    @Test
    public void weightHistoryListsTheWeighInsNewestFirstAndOpensTheirDetails() {
        signInWithScale();
        weighInAndClaim(3, "66.0", "21");
        weighInAndClaim(0, "65.2", "0");

        // A new home loads the weigh-ins made after the first home was opened.
        home = Robolectric.buildActivity(MainPageActivity.class).setup().visible().get();
        waitFor(() -> home.findViewById(R.id.history_data) != null
                && home.findViewById(R.id.history_data).isShown());
        home.findViewById(R.id.history_data).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WeightHistoryActivity.class.getName(), intent.getComponent().getClassName());

        WeightHistoryActivity history =
                Robolectric.buildActivity(WeightHistoryActivity.class, intent).setup().visible().get();
        ListView list = (ListView) history.findViewById(R.id.weight_history_list);
        // Both weigh-ins must be in the adapter before its rows are laid out.
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        // Today's weigh-in comes first. Its body fat of 0 shows as "--", while 21 is shown with
        // one decimal as "21.0%".
        assertEquals("65.2kg", text(list.getChildAt(0), R.id.weight_history_weight));
        assertEquals("--", text(list.getChildAt(0), R.id.weight_history_bfr));
        assertEquals("66.0kg", text(list.getChildAt(1), R.id.weight_history_weight));
        assertEquals("21.0%", text(list.getChildAt(1), R.id.weight_history_bfr));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = shadowOf(history).getNextStartedActivity();
        assertEquals(DataDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The newest weigh-in is expected to hold the largest measure id on the service, so the
        // details of the first row carry that id.
        assertEquals(lastMeasureId(), details.getLongExtra("measure_id", 0));
    }

    private static long lastMeasureId() {
        // Reads every measureId in the state text and keeps the largest one, or 0 if there is
        // none.
        String state = StandIns.control("GET", "https://app-api.example:20011/standin/scale/state?userId="
                + AccountManager.getInstance().getId());
        Matcher matcher = Pattern.compile("\"measureId\":(\\d+)").matcher(state);
        long last = 0;
        while (matcher.find()) {
            last = Math.max(last, Long.parseLong(matcher.group(1)));
        }
        return last;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickTab(Activity activity, String title) {
        // The tab strip's first child holds one text view per tab; a tab is matched by its title,
        // and an unknown title fails.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pst_title_layout))
                .getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

}
