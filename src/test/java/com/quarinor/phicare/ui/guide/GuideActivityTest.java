/*
 * Checks the first-time guide shown before a scale is bound. The Scale tab's bind entry opens it,
 * it pages through three steps, and once the user backs out, later bind entries skip it. Two later
 * entries are checked: the Scale tab's and the health tab's card. Both go straight to the choice
 * of way. next reports the class of the next started intent, or null if nothing was started.
 */
package com.quarinor.phicare.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.balance.ChoiceWfcWayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 17: the first-time guide before a scale is bound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GuideActivityTest extends AppTestSupport {

    private static String next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theGuideShowsItsStepsOnceAndLaterBindsGoStraightToTheChoice() {
        signIn();
        MainPageActivity home =
                Robolectric.buildActivity(MainPageActivity.class).setup().visible().get();
        // Waits until the home shows that no scale is connected, so the scale state has loaded
        // before the bind entry is used.
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("No scale connected"));
        home.findViewById(R.id.tab_balance).performClick();
        shadowMainLooper().idle();
        View bindEntry = home.findViewById(R.id.balance_set_unbind_top);
        bindEntry.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());

        // Built from the captured intent so the guide gets exactly what the home sent.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, started).setup().get();
        assertEquals("Step 1 of 3", text(guide, R.id.guide_step_index));
        assertEquals("Put the batteries in the scale and place it on a hard, flat floor.",
                text(guide, R.id.guide_step_text));
        assertEquals("Next", text(guide, R.id.guide_next));
        guide.findViewById(R.id.guide_next).performClick();
        // Two taps from step 1 reach the last of the three steps, where the button text changes to
        // Start set-up.
        guide.findViewById(R.id.guide_next).performClick();
        assertEquals("Step 3 of 3", text(guide, R.id.guide_step_index));
        assertEquals("Tap the scale with your foot until its display lights up.",
                text(guide, R.id.guide_step_text));
        assertEquals("Start set-up", text(guide, R.id.guide_next));
        // The user leaves the guide without setting up a scale.
        guide.onBackPressed();
        // Backing out still marks the guide as seen. The same bindEntry view, held from before, is
        // tapped again below.
        assertTrue(guide.isFinishing());

        // Seen once, the guide is not shown again: the Scale tab and the home's card go to the
        // choice of way.
        bindEntry.performClick();
        assertEquals(ChoiceWfcWayActivity.class.getName(), next(home));
        home.findViewById(R.id.tab_health).performClick();
        shadowMainLooper().idle();
        // The health tab's button for an unconnected device is the home card's bind entry, and it
        // also skips the guide.
        home.findViewById(R.id.bt_unconnect_device).performClick();
        assertEquals(ChoiceWfcWayActivity.class.getName(), next(home));
    }
}
