/*
 * Tests the My targets screen, which shows a body fat and a weight target, each with a ruler and
 * low, standard and high marks, and saves them from the title bar. open() goes through the me
 * tab's list, builds the started activity and waits for the weight item. drag() feeds one ruler a
 * raw down, move and up sequence, and ownMember() reads the saved state back through
 * StandIns.control. The tests cover defaults derived from the profile, ruler steps and their
 * limits, a save and reopen round trip, and a save refused without network. The tall screen
 * qualifier keeps both items laid out.
 */
package com.quarinor.phicare.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Job 27: the targets of the user's own member (body fat % and weight), loaded from and saved
 * to the scale stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MyTargetActivityTest extends AppTestSupport {

    /**
     * Built on the first open() and reused, so reopening later starts from the same main page as a
     * returning user would.
     */
    private MainPageActivity home;

    /** Opens My targets from the me page and waits for the targets to show. */
    private MyTargetActivity open() {
        if (home == null) {
            home = openHome("No scale connected");
        }
        home.findViewById(R.id.tab_me).performClick();
        ListView list = (ListView) home.findViewById(R.id.lv_me);
        // The row is found by its label in the me_list array, so a reordered array does not break
        // the test.
        list.performItemClick(null, Arrays.asList(home.getResources()
                .getStringArray(R.array.me_list)).indexOf("My targets"), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyTargetActivity.class.getName(), intent.getComponent().getClassName());
        MyTargetActivity activity =
                Robolectric.buildActivity(MyTargetActivity.class, intent).setup().visible().get();
        // The targets fill in after loading; the weight item being present is the signal that the
        // screen is ready.
        waitFor(() -> activity.findViewById(R.id.my_target_weight) != null);
        return activity;
    }

    /**
     * Looks the text up inside one target item, so the same child ids serve both the fat and the
     * weight item.
     */
    private static String shown(MyTargetActivity activity, int item, int id) {
        return ((TextView) activity.findViewById(item).findViewById(id)).getText().toString();
    }

    /** Drags the item's ruler by whole marks (positive: to higher values) and lets it go. */
    private static void drag(MyTargetActivity activity, int item, int marks) {
        View ruler = activity.findViewById(item).findViewById(R.id.target_scale_ruler);
        // One mark is taken as 8 dp, converted with the display density; at density 1.0 five marks
        // are 40 px.
        float spacing = 8 * ruler.getResources().getDisplayMetrics().density;
        // The touch slop is added on top because movement within the slop is not counted as a
        // drag; with 5 marks, density 1.0 and a slop of 8 px the finger travels 48 px.
        int slop = ViewConfiguration.get(ruler.getContext()).getScaledTouchSlop();
        float distance = Math.abs(marks) * spacing + slop;
        float from = 200;
        // Moving the finger toward smaller x raises the value: from x 200 with a distance of 48
        // the move ends at x 152, and a negative count ends at 248.
        float to = marks > 0 ? from - distance : from + distance;
        // The three events share one down time and are spaced half a second apart. The release
        // happens where the move ended, so the gesture reads as one slow drag.
        long down = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, to, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, to, 10, 0));
    }

    private static void tapSave(MyTargetActivity activity) {
        // Save is a text in the title bar, found there by MePage.tap.
        MePage.tap(activity.findViewById(R.id.phiTitleBar), "Save");
    }

    /**
     * Returns the raw state text kept for the current account id, in which the saved targets
     * appear as JSON fields.
     */
    private static String ownMember() {
        return StandIns.control("GET", "https://app-api.example:20011/standin/scale/state?userId="
                + AccountManager.getInstance().getId());
    }

    @Test
    public void targetsAreLoadedChangedOnTheRulersAndSaved() {
        signIn();
        MyTargetActivity activity = open();
        // No targets yet: a man's defaults, with the standards for his profile's 175 cm.
        assertEquals("13", shown(activity, R.id.my_target_fat_rate, R.id.target_value));
        assertEquals("60", shown(activity, R.id.my_target_weight, R.id.target_value));
        assertEquals("20", shown(activity, R.id.my_target_fat_rate, R.id.target_standard_value));
        assertEquals("57", shown(activity, R.id.my_target_weight, R.id.target_low_value));
        assertEquals("74", shown(activity, R.id.my_target_weight, R.id.target_standard_value));
        assertEquals("86", shown(activity, R.id.my_target_weight, R.id.target_high_value));

        // Five marks up from 13 give 18 and three marks down from 60 give 57, so one mark is one
        // unit on both rulers.
        drag(activity, R.id.my_target_fat_rate, 5);
        drag(activity, R.id.my_target_weight, -3);
        assertEquals("18", shown(activity, R.id.my_target_fat_rate, R.id.target_value));
        assertEquals("57", shown(activity, R.id.my_target_weight, R.id.target_value));
        tapSave(activity);
        waitFor(activity::isFinishing);
        String state = ownMember();
        // The weight is kept at a thousand times the shown value, 57 becoming 57000.0, while the
        // body fat target stays 18.0.
        assertTrue(state, state.contains("\"targetBfr\":18.0,\"targetWeight\":57000.0"));

        // Reopening loads the targets again and shows the saved values instead of the defaults.
        activity = open();
        assertEquals("18", shown(activity, R.id.my_target_fat_rate, R.id.target_value));
        assertEquals("57", shown(activity, R.id.my_target_weight, R.id.target_value));
    }

    @Test
    public void aNewWomansTargetsFollowHerWizardsProfileAndTheRulersStopAtTheirEnds() {
        // A fresh account made through the sign-up wizard as a woman, so her defaults and
        // standards follow that profile instead of the one signIn makes.
        MePage.signUpAsAWoman("Tess");
        MyTargetActivity activity = open();
        assertEquals("22", shown(activity, R.id.my_target_fat_rate, R.id.target_value));
        assertEquals("50", shown(activity, R.id.my_target_weight, R.id.target_value));
        // A woman's body fat standard, and the weight standards for her 160 cm.
        assertEquals("30", shown(activity, R.id.my_target_fat_rate, R.id.target_standard_value));
        assertEquals("47", shown(activity, R.id.my_target_weight, R.id.target_low_value));
        assertEquals("61", shown(activity, R.id.my_target_weight, R.id.target_standard_value));
        assertEquals("72", shown(activity, R.id.my_target_weight, R.id.target_high_value));

        // Forty marks up from 22 would pass the fat ruler's end, which is 45; sixty marks down
        // from 50 would pass zero, and the weight ruler stops at 3.
        drag(activity, R.id.my_target_fat_rate, 40);
        drag(activity, R.id.my_target_weight, -60);
        assertEquals("45", shown(activity, R.id.my_target_fat_rate, R.id.target_value));
        assertEquals("3", shown(activity, R.id.my_target_weight, R.id.target_value));
    }

    @Test
    public void withoutNetworkTheTargetsAreNotSaved() {
        signIn();
        MyTargetActivity activity = open();
        // A target is changed first so there is an unsaved edit to lose.
        drag(activity, R.id.my_target_fat_rate, 2);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the app see no connection when Save is tapped.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapSave(activity);
        assertEquals("Please check the network connection", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        String state = ownMember();
        // Both targets are still zero in the saved state, even though the screen showed defaults,
        // so nothing reached the server.
        assertTrue(state, state.contains("\"targetBfr\":0.0,\"targetWeight\":0.0"));
    }
}
