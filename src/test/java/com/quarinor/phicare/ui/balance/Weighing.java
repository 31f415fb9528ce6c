package com.quarinor.phicare.ui.balance;

import static com.quarinor.phicare.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.standin.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowView;



/** Steps of the weighing tests: the home, the scale, weigh-ins and the weighing screens. */
final class Weighing {

    private Weighing() {
    }

    /** The scale uploads a weigh-in (query parameters, e.g. "&weight=65.4&bfr=20"). */
    static String weighIn(String mac, String values) {
        return StandIns.control("POST",
                "https://app-api.example:20011/standin/scale/weigh-in?mac=" + mac + values);
    }

    /** All that the scale service keeps for the signed-in user. */
    static String scaleState() {
        return StandIns.control("GET", "https://app-api.example:20011/standin/scale/state?userId="
                + AccountManager.getInstance().getId());
    }

    static boolean scaleLocked() {
        return scaleState().contains("\"lockedMember\":\"");
    }

    /** Taps the weigh icon of the home and answers the screen it starts. */
    static Intent tapWeighIcon(MainPageActivity home) {
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.iv_weigh_icon).performClick();
        return nextStarted(home);
    }

    static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens a weighing screen. Robolectric's own runner of view animations would step the
     * screen's endless shake animation frame by frame, moving the clock, whenever the looper
     * idles; the platform's animations run only as a window draws, and the screen's window is not
     * attached. The test resets the switch after it.
     */
    static <T extends Activity> T show(Class<T> screen, Intent intent) {
        ShadowView.setUseRealViewAnimations(true);
        return Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume()
                .get();
    }
}
