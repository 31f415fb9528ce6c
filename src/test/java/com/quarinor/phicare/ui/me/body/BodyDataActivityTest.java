/*
 * Tests the body data screen, which has a month, a season and a year page selected by tabs, each
 * listing four metric cards. cards() finds a page by the range of its list's adapter and returns
 * its card views, and plotted() reads the y values of a card's first chart data set. Values are
 * added through a card's dialog and awaited until the account server's state, read through
 * StandIns.control, contains them. keptEarlier() writes dated values there directly. The tests
 * cover charting and axis spans on all three pages, placement of older values by day, refused
 * inputs, cards without an add button, and a recreated screen.
 */
package com.quarinor.phicare.ui.me.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.adapter.BodyDataAdapter;
import com.quarinor.phicare.ui.widgets.cardwidgets.BodyDataCard;
import com.quarinor.phicare.ui.widgets.lineChart.DataLine;
import com.quarinor.phicare.ui.widgets.lineChart.DataLineChart;
import com.quarinor.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Job 23: the body data charts, one card a metric, on a month, a season and a year page, with
 * the values kept by the account stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BodyDataActivityTest extends AppTestSupport {

    /**
     * Positions of the cards in a page's list, in the order they are laid out.
     */
    private static final int WEIGHT = 0;
    private static final int HEIGHT = 1;
    private static final int BMI = 2;
    private static final int BFR = 3;

    /**
     * Milliseconds in a day, used to turn dates into day numbers and back.
     */
    private static final long DAY = 24L * 3600L * 1000L;

    /**
     * Kept across open() calls, so each reopen goes through the same main page.
     */
    private MainPageActivity home;

    /** Opens the body data screen from the me page, as the user does. */
    private BodyDataActivity open() {
        if (home == null) {
            home = Robolectric.buildActivity(MainPageActivity.class).setup().visible().get();
        }
        home.findViewById(R.id.tab_me).performClick();
        ListView list = (ListView) home.findViewById(R.id.lv_me);
        list.performItemClick(null, Arrays.asList(home.getResources()
                .getStringArray(R.array.me_list)).indexOf("Body data"), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BodyDataActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BodyDataActivity.class, intent).setup().visible().get();
    }

    /** The cards of the page of this range, laid out. */
    private static List<BodyDataCard> cards(BodyDataActivity activity, DataLine.Range range) {
        // Pages not yet made have no view and are skipped. A range with no laid-out page yields an
        // empty list, which the tests' waits simply retry.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() == null) {
                continue;
            }
            ListView list = (ListView) fragment.getView().findViewById(R.id.body_data_list);
            BodyDataAdapter adapter =
                    (BodyDataAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            if (adapter.getRange() == range) {
                // Lays out the rows so the cards exist as children; only children that are cards
                // are kept, which skips the headers.
                shadowOf(list).populateItems();
                List<BodyDataCard> cards = new ArrayList<>();
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (list.getChildAt(i) instanceof BodyDataCard) {
                        cards.add((BodyDataCard) list.getChildAt(i));
                    }
                }
                return cards;
            }
        }
        return Collections.emptyList();
    }

    private static DataLineChart chart(BodyDataCard card) {
        return (DataLineChart) card.findViewById(R.id.body_data_chart);
    }

    /** The values the card draws, or null while it shows its empty page. */
    private static List<Float> plotted(BodyDataCard card) {
        // A card shows either its empty page or its content. A hidden content or a chart without
        // data gives null, not an empty list.
        if (card.findViewById(R.id.body_data_content).getVisibility() != View.VISIBLE
                || chart(card).getLineData() == null) {
            return null;
        }
        List<Float> values = new ArrayList<>();
        // Only the first data set is read; each entry's y is a value and its x a day number.
        for (Entry entry : chart(card).getLineData().getDataSetByIndex(0).getValues()) {
            values.add(entry.getY());
        }
        return values;
    }

    /** Taps the card's add button, types the value and confirms; answers the dialog. */
    private static Dialog addValue(BodyDataCard card, String value) {
        // The add button sits on whichever side of the card is showing: the empty page before any
        // value, the content after.
        View add = card.findViewById(R.id.body_data_empty).getVisibility() == View.VISIBLE
                ? card.findViewById(R.id.body_data_empty_add)
                : card.findViewById(R.id.body_data_content_add);
        add.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is returned so callers can check whether confirming closed it, which the
        // tests expect only for accepted values.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.body_data_value)).setText(value);
        dialog.findViewById(R.id.widget_confirm_right).performClick();
        return dialog;
    }

    /** Waits until the account server keeps what was added; the uploads run in the background. */
    private static void waitForUpload(String kept) {
        // Polls the body data kept for the current account id until its text contains the expected
        // fragment.
        waitFor(() -> StandIns.control("GET", "https://accounts.example/standin/accounts/body?userId="
                + AccountManager.getInstance().getId()).contains(kept));
    }

    private static void clickTab(BodyDataActivity activity, String title) {
        // The tab layout's first child holds one view per tab, matched here by its text.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.body_tab_layout))
                .getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
                waitFor(() -> true);
                return;
            }
        }
        // A missing tab fails the test at once instead of leaving the wrong page selected.
        throw new AssertionError("no tab " + title);
    }

    @Test
    public void addedValuesAreChartedOnTheMonthSeasonAndYearPages() {
        signIn();
        BodyDataActivity activity = open();
        // Each page has four cards; the wait ends once the month page has laid out all of them.
        waitFor(() -> cards(activity, DataLine.Range.MONTH).size() == 4);
        List<BodyDataCard> month = cards(activity, DataLine.Range.MONTH);
        assertEquals("Weight", ((TextView) month.get(WEIGHT)
                .findViewById(R.id.body_data_empty_name)).getText().toString());
        // With no value yet, the weight card shows its empty page.
        assertEquals(null, plotted(month.get(WEIGHT)));

        Dialog dialog = addValue(month.get(WEIGHT), "68.5");
        // An accepted value closes the dialog and is charted at once, before its upload completes.
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList(68.5f), plotted(cards(activity,
                DataLine.Range.MONTH).get(WEIGHT)));
        addValue(cards(activity, DataLine.Range.MONTH).get(HEIGHT), "176");
        // Weight and height are awaited as one fragment, so the wait also covers the later height
        // upload.
        waitForUpload("\"weight\":68.5,\"height\":176.0");

        // Opened again, the screen shows the values that the account server keeps.
        BodyDataActivity again = open();
        // The reopened screen loads its values from the server, so it is waited on until the
        // height card has data.
        waitFor(() -> plotted(cards(again, DataLine.Range.MONTH).get(HEIGHT)) != null);
        month = cards(again, DataLine.Range.MONTH);
        assertEquals(Collections.singletonList(68.5f), plotted(month.get(WEIGHT)));
        assertEquals(Collections.singletonList(176f), plotted(month.get(HEIGHT)));
        // The month axis spans 28 days, the season axis 90 and the year axis 360, measured by
        // span().
        assertEquals(28f, span(month.get(WEIGHT)), 0f);

        // The one weight value is on every page whose range contains it, here season as well as
        // month.
        clickTab(again, "Season");
        List<BodyDataCard> season = cards(again, DataLine.Range.SEASON);
        assertEquals(Collections.singletonList(68.5f), plotted(season.get(WEIGHT)));
        assertEquals(90f, span(season.get(WEIGHT)), 0f);
        clickTab(again, "Year");
        List<BodyDataCard> year = cards(again, DataLine.Range.YEAR);
        assertEquals(Collections.singletonList(176f), plotted(year.get(HEIGHT)));
        assertEquals(360f, span(year.get(HEIGHT)), 0f);

        // Made anew, as after a rotation, its pages show the values again.
        BodyDataActivity recreated = Robolectric.buildActivity(BodyDataActivity.class,
                again.getIntent()).setup().visible().recreate().get();
        waitFor(() -> cards(recreated, DataLine.Range.MONTH).size() == 4
                && plotted(cards(recreated, DataLine.Range.MONTH).get(HEIGHT)) != null);
    }

    /** A value that the account server keeps as sent daysAgo days ago; answers its day. */
    private static float keptEarlier(String field, String value, int daysAgo) {
        // DAY is a long, so daysAgo * DAY is computed in long and 400 days stays exact.
        long date = System.currentTimeMillis() - daysAgo * DAY;
        StandIns.control("POST", "https://accounts.example/standin/accounts/body?userId="
                + AccountManager.getInstance().getId() + "&field=" + field + "&value=" + value
                + "&date=" + date);
        // Whole days since the epoch plus one, the x the chart is expected to give the value. For
        // a date one and a half days after the epoch, the division gives 1 and the result is 2.
        return date / DAY + 1;
    }

    @Test
    public void valuesOfEarlierDatesOfTheLastYearAreChartedAtTheirDates() {
        signIn();
        // Values from 300, 60 and 20 days ago fall within the last year; the one from 400 days ago
        // does not.
        float days300 = keptEarlier("weight", "64", 300);
        float days60 = keptEarlier("weight", "66", 60);
        float days20 = keptEarlier("weight", "70", 20);
        keptEarlier("weight", "90", 400);
        BodyDataActivity activity = open();
        waitFor(() -> plotted(cards(activity, DataLine.Range.MONTH).get(WEIGHT)) != null);
        BodyDataCard month = cards(activity, DataLine.Range.MONTH).get(WEIGHT);
        // The month page plots every value of the last year, oldest first, and leaves out the
        // 400-day-old one.
        assertEquals(Arrays.asList(64f, 66f, 70f), plotted(month));
        List<Entry> entries = chart(month).getLineData().getDataSetByIndex(0).getValues();
        // Each entry's x equals the day number keptEarlier computed for its date.
        assertEquals(Arrays.asList(days300, days60, days20),
                Arrays.asList(entries.get(0).getX(), entries.get(1).getX(), entries.get(2).getX()));

        // Each page's axis starts at the oldest value within its range.
        assertEquals(days20, chart(month).getXAxis().getAxisMinimum(), 0f);
        clickTab(activity, "Season");
        assertEquals(days60, chart(cards(activity, DataLine.Range.SEASON).get(WEIGHT)).getXAxis()
                .getAxisMinimum(), 0f);
        clickTab(activity, "Year");
        assertEquals(days300, chart(cards(activity, DataLine.Range.YEAR).get(WEIGHT)).getXAxis()
                .getAxisMinimum(), 0f);
    }

    /** Days the card's x axis spans. */
    private static float span(BodyDataCard card) {
        XAxis axis = chart(card).getXAxis();
        // Maximum minus minimum of the x axis, which counts days.
        return axis.getAxisMaximum() - axis.getAxisMinimum();
    }

    @Test
    public void implausibleValuesAreRefusedAndComputedMetricsOfferNoAdding() {
        signIn();
        BodyDataActivity activity = open();
        waitFor(() -> cards(activity, DataLine.Range.MONTH).size() == 4);
        List<BodyDataCard> month = cards(activity, DataLine.Range.MONTH);
        // Weight and height cards offer adding, while the BMI and BFR cards hide their add button.
        assertEquals(View.VISIBLE, month.get(WEIGHT).findViewById(R.id.body_data_empty_add)
                .getVisibility());
        assertEquals(View.GONE, month.get(BMI).findViewById(R.id.body_data_empty_add)
                .getVisibility());
        assertEquals(View.GONE, month.get(BFR).findViewById(R.id.body_data_empty_add)
                .getVisibility());

        // A weight of 400 kg and a height of 20 cm keep their dialogs open and are not sent;
        // a height of 176 cm is.
        Dialog dialog = addValue(month.get(WEIGHT), "400");
        // A refused value keeps the dialog open.
        assertTrue(dialog.isShowing());
        // The left button closes the refused dialog, so the next add starts from a fresh one.
        dialog.findViewById(R.id.widget_confirm_left).performClick();
        dialog = addValue(cards(activity, DataLine.Range.MONTH).get(HEIGHT), "20");
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.body_data_value)).setText("176");
        dialog.findViewById(R.id.widget_confirm_right).performClick();
        assertFalse(dialog.isShowing());
        waitForUpload("\"height\":176.0");

        BodyDataActivity again = open();
        waitFor(() -> plotted(cards(again, DataLine.Range.MONTH).get(HEIGHT)) != null);
        month = cards(again, DataLine.Range.MONTH);
        assertEquals(Collections.singletonList(176f), plotted(month.get(HEIGHT)));
        // The refused weight never reached the server, so after reopening the weight card still
        // shows its empty page.
        assertEquals(null, plotted(month.get(WEIGHT)));
    }
}
