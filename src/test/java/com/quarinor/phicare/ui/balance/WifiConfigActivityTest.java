/*
 * Runs the Wi-Fi set-up screen against a ScaleDevice that records the network name, password and
 * server address it is given, and against the StandIns scale service, whose state is read back as
 * JSON text. The first test walks the whole path from the home's no-scale card through the guide
 * and the choice screen; the other tests open the set-up directly or from the Scale tab. follow
 * moves along the chain of screens by consuming each started intent. bindElsewhere binds through
 * DataRepository so the account's server-side state is arranged before the screen runs. Each
 * ScaleDevice is stopped in a finally block, so a failing assertion does not leave it running.
 */
package com.quarinor.phicare.ui.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.guide.GuideActivity;
import com.quarinor.standin.ScaleDevice;
import com.quarinor.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;


/**
 * Job 17: binding a scale over Wi-Fi, from the home's no-scale card through the guide and the
 * choice of way; the scale is the ScaleDevice stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class WifiConfigActivityTest extends AppTestSupport {

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each start can be
     * followed once; setup brings the new screen up to resumed.
     */
    private static <T extends Activity> ActivityController<T> follow(Activity from,
            Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /**
     * Taps Finish on a completed set-up; the screen ends as Android would end it (this also
     * ends the repeats of the server address, which would reach the next test's scale).
     */
    private static void finish(ActivityController<WifiConfigActivity> screen) {
        // Once set-up completes, the start button serves as Finish, so the same id is clicked.
        screen.get().findViewById(R.id.wifi_config_start).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Both fields are filled before the tap because the screen reads them when Start is pressed;
     * they stay filled, so a later click alone retries with the same values.
     */
    private static void start(WifiConfigActivity screen, String ssid, String password) {
        ((EditText) screen.findViewById(R.id.wifi_config_ssid)).setText(ssid);
        ((EditText) screen.findViewById(R.id.wifi_config_password)).setText(password);
        screen.findViewById(R.id.wifi_config_start).performClick();
    }

    private static String scaleState() {
        return StandIns.control("GET", "https://app-api.example:20011/standin/scale/state?userId="
                + AccountManager.getInstance().getId());
    }

    /**
     * The MAC as the app keeps it locally: lower case, even when the scale was started with an
     * upper-case one.
     */
    private static String keptMac() {
        return DataRepository.peekInstance().getLocalSource().getBalanceMac();
    }

    /** Binds the scale through the app's data layer, as another phone would. */
    private static void bindElsewhere(String mac) {
        // The wait ends on any reply, so a refusal would only show in the assertions that follow.
        AtomicReference<Object> reply = new AtomicReference<>();
        DataRepository.peekInstance().bindBalance("{\"userId\":\""
                + AccountManager.getInstance().getId() + "\",\"mac\":\"" + mac + "\"}",
                new Reply(reply));
        waitFor(() -> reply.get() != null);
    }

    @Test
    public void noScaleCardLeadsThroughTheGuideToAWifiSetUpThatBindsTheScale() throws Exception {
        signIn();
        ActivityController<MainPageActivity> homePage =
                Robolectric.buildActivity(MainPageActivity.class).setup().visible();
        MainPageActivity home = homePage.get();
        // The home loads its cards asynchronously, so the no-scale text is waited for before its
        // button is tapped.
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("No scale connected"));
        home.findViewById(R.id.bt_unconnect_device).performClick();

        // peek leaves the intent queued for follow and keeps a reference, so that the guide's
        // result can be delivered to the home later.
        Intent guideIntent = shadowOf(home).peekNextStartedActivity();
        GuideActivity guide = follow(home, GuideActivity.class).get();
        // Three Next taps carry the guide past its pages; the third one starts the choice screen
        // that follow expects.
        for (int i = 0; i < 3; i++) {
            guide.findViewById(R.id.guide_next).performClick();
        }
        ChoiceWfcWayActivity choice = follow(guide, ChoiceWfcWayActivity.class).get();
        choice.findViewById(R.id.wfc_cho_wfc).performClick();
        ActivityController<WifiConfigActivity> screen = follow(choice, WifiConfigActivity.class);
        WifiConfigActivity wifi = screen.get();

        // The ScaleDevice is started before Start is tapped, so the screen finds a scale that
        // answers.
        ScaleDevice scale = ScaleDevice.start("18:FE:34:A1:B2:C3");
        try {
            start(wifi, "HomeWifi", "secret");
            waitFor(() -> !text(wifi, R.id.wifi_config_result).isEmpty());
            assertEquals("The scale is set up", text(wifi, R.id.wifi_config_result));
            assertEquals("HomeWifi", scale.getSsid());
            assertEquals("secret", scale.getPassword());
            // The scale is handed the StandIns service's host and port as its server address.
            assertEquals("127.0.0.1:20011", scale.getServerAddress());
        } finally {
            scale.stop();
        }
        // The MAC is kept in lower case although the scale reported it in upper case; the Scale
        // tab shows it in upper case again further down.
        assertEquals("18:fe:34:a1:b2:c3", keptMac());
        assertEquals(Activity.RESULT_OK, shadowOf(wifi).getResultCode());
        // Confirmation and location reach the service after the screen has set its result, so both
        // are waited for.
        waitFor(() -> scaleState().contains("\"confirmed\":true")
                && scaleState().contains("\"locationCode\""));
        assertTrue(scaleState().contains("\"mac\":\"18:fe:34:a1:b2:c3\""));
        finish(screen);

        // Back on the home (the guide's result comes as it returns): the no-scale card is gone
        // and the Scale tab shows the new scale.
        homePage.pause();
        shadowOf(home).receiveResult(guideIntent, Activity.RESULT_CANCELED, null);
        homePage.resume();
        waitFor(() -> !texts(home.getWindow().getDecorView()).contains("No scale connected")
                && texts(home.getWindow().getDecorView()).contains("Body shape"));
        home.findViewById(R.id.tab_balance).performClick();
        // The tab switch posts its work, so the looper is idled before the MAC is read.
        shadowMainLooper().idle();
        assertEquals("18:FE:34:A1:B2:C3", text(home, R.id.mac_address));
    }

    @Test
    public void bindRepliesOfAForeignScaleOrAFullAccountEndTheSetUp() throws Exception {
        signIn();
        // The scale is bound before the second sign-in; the set-up below then reports it as bound
        // to another account.
        bindElsewhere("18:fe:34:0a:0b:0c");
        signIn();
        WifiConfigActivity wifi =
                Robolectric.buildActivity(WifiConfigActivity.class).setup().get();

        // The scale answers, but it is another account's.
        ScaleDevice scale = ScaleDevice.start("18:FE:34:0A:0B:0C");
        try {
            start(wifi, "HomeWifi", "secret");
            waitFor(() -> !text(wifi, R.id.wifi_config_result).isEmpty());
            assertEquals("This scale is bound to another account",
                    text(wifi, R.id.wifi_config_result));
            // A refused bind never hands the scale a server address.
            assertNull(scale.getServerAddress());
        } finally {
            scale.stop();
        }
        // The start button and the input fields are restored so that the user can retry.
        assertEquals("Try again", text(wifi, R.id.wifi_config_start));
        assertTrue(wifi.findViewById(R.id.wifi_config_ssid).isEnabled());

        // This account has a scale already: another one is refused.
        bindElsewhere("18:fe:34:0d:0e:0f");
        scale = ScaleDevice.start("18:FE:34:1A:1B:1C");
        try {
            // The fields still hold the previous network, so a click alone is a retry.
            wifi.findViewById(R.id.wifi_config_start).performClick();
            waitFor(() -> text(wifi, R.id.wifi_config_result).startsWith("This scale has"));
            assertEquals("This scale has reached its limit of bound accounts",
                    text(wifi, R.id.wifi_config_result));
            assertNull(scale.getServerAddress());
        } finally {
            scale.stop();
        }
        // Nothing was kept: the local store answers the string "empty" when no MAC is saved, and
        // the refused scale never reached the service.
        assertEquals("empty", keptMac());
        assertFalse(scaleState().contains("1a:1b:1c"));
        assertFalse(shadowOf(wifi).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void wifiSetUpAgainOfTheBoundScaleTimesOutWithoutItAndCompletesWithIt()
            throws Exception {
        signIn();
        bindElsewhere("18:fe:34:2a:2b:2c");
        // Keeping the MAC locally as well makes the home treat the scale as bound without a
        // set-up.
        DataRepository.peekInstance().getLocalSource().setBalanceMac("18:fe:34:2a:2b:2c");
        MainPageActivity home =
                Robolectric.buildActivity(MainPageActivity.class).setup().visible().get();
        home.findViewById(R.id.tab_balance).performClick();
        shadowMainLooper().idle();
        ListView settings = (ListView) home.findViewById(R.id.balance_settings_list);
        // populateItems creates the list's rows, so the second row, which starts the Wi-Fi set-up,
        // can be clicked.
        shadowOf(settings).populateItems();
        settings.performItemClick(settings.getChildAt(1), 1, 1);
        ActivityController<WifiConfigActivity> screen = follow(home, WifiConfigActivity.class);
        WifiConfigActivity wifi = screen.get();

        // An empty network name is rejected with a toast before any work starts, so the progress
        // bar stays hidden.
        start(wifi, "", "secret");
        assertEquals("Please enter the Wi-Fi name", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wifi.findViewById(R.id.wifi_config_progress).getVisibility());

        // The scale is not ready: nothing answers, and the set-up gives up.
        start(wifi, "NewWifi", "secret2");
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.wifi_config_progress).getVisibility());
        // Seventy seconds of main-looper time carry the set-up past its limit, and no scale
        // answers in that time.
        shadowMainLooper().idleFor(Duration.ofSeconds(70));
        assertEquals("The scale did not answer in time", text(wifi, R.id.wifi_config_result));
        assertEquals(View.GONE, wifi.findViewById(R.id.wifi_config_progress).getVisibility());
        assertEquals("Try again", text(wifi, R.id.wifi_config_start));

        // Tried again with the scale ready: bound already to this account, it gets the address.
        ScaleDevice scale = ScaleDevice.start("18:FE:34:2A:2B:2C");
        try {
            // This retries with the fields of the timed-out attempt; the scale is already bound to
            // this account, so it gets the address instead of a refusal.
            wifi.findViewById(R.id.wifi_config_start).performClick();
            waitFor(() -> text(wifi, R.id.wifi_config_result).equals("The scale is set up"));
            assertEquals("NewWifi", scale.getSsid());
            assertEquals("127.0.0.1:20011", scale.getServerAddress());
        } finally {
            scale.stop();
        }
        assertEquals("18:fe:34:2a:2b:2c", keptMac());
        waitFor(() -> scaleState().contains("\"confirmed\":true"));
        finish(screen);
    }
}
