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
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observer;

/**
 * Job 17: binding a scale over Wi-Fi, from the home's no-scale card through the guide and the
 * choice of way; the scale is the ScaleDevice stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class WifiConfigActivityTest extends AppTestSupport {

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void start(WifiConfigActivity screen, String ssid, String password) {
        ((EditText) screen.findViewById(R.id.wifi_config_ssid)).setText(ssid);
        ((EditText) screen.findViewById(R.id.wifi_config_password)).setText(password);
        screen.findViewById(R.id.wifi_config_start).performClick();
    }

    private static String scaleState() {
        return StandIns.control("GET", "https://app-api.example:20011/standin/scale/state?userId="
                + AccountManager.getInstance().getId());
    }

    private static String keptMac() {
        return DataRepository.peekInstance().getLocalSource().getBalanceMac();
    }

    /** Binds the scale through the app's data layer, as another phone would. */
    private static void bindElsewhere(String mac) {
        AtomicReference<Object> reply = new AtomicReference<>();
        DataRepository.peekInstance().bindBalance("{\"userId\":\""
                + AccountManager.getInstance().getId() + "\",\"mac\":\"" + mac + "\"}",
                new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        reply.set(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        reply.set(o);
                    }
                });
        waitFor(() -> reply.get() != null);
    }

    @Test
    public void noScaleCardLeadsThroughTheGuideToAWifiSetUpThatBindsTheScale() throws Exception {
        signIn();
        MainPageActivity home =
                Robolectric.buildActivity(MainPageActivity.class).setup().visible().get();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("No scale connected"));
        home.findViewById(R.id.bt_unconnect_device).performClick();

        GuideActivity guide = follow(home, GuideActivity.class);
        for (int i = 0; i < 3; i++) {
            guide.findViewById(R.id.guide_next).performClick();
        }
        ChoiceWfcWayActivity choice = follow(guide, ChoiceWfcWayActivity.class);
        choice.findViewById(R.id.wfc_cho_wfc).performClick();
        WifiConfigActivity wifi = follow(choice, WifiConfigActivity.class);

        ScaleDevice scale = ScaleDevice.start("18:FE:34:A1:B2:C3");
        try {
            start(wifi, "HomeWifi", "secret");
            waitFor(() -> !text(wifi, R.id.wifi_config_result).isEmpty());
            assertEquals("The scale is set up", text(wifi, R.id.wifi_config_result));
            assertEquals("HomeWifi", scale.getSsid());
            assertEquals("secret", scale.getPassword());
            assertEquals("127.0.0.1:20011", scale.getServerAddress());
        } finally {
            scale.stop();
        }
        assertEquals("18:fe:34:a1:b2:c3", keptMac());
        assertEquals(Activity.RESULT_OK, shadowOf(wifi).getResultCode());
        waitFor(() -> scaleState().contains("\"confirmed\":true")
                && scaleState().contains("\"locationCode\""));
        assertTrue(scaleState().contains("\"mac\":\"18:fe:34:a1:b2:c3\""));
        wifi.findViewById(R.id.wifi_config_start).performClick();
        assertTrue(wifi.isFinishing());

        // The Scale tab shows the new scale.
        MainPageActivity again =
                Robolectric.buildActivity(MainPageActivity.class).setup().visible().get();
        again.findViewById(R.id.tab_balance).performClick();
        shadowMainLooper().idle();
        assertEquals("18:FE:34:A1:B2:C3", text(again, R.id.mac_address));
    }

    @Test
    public void bindRepliesOfAForeignScaleOrAFullAccountEndTheSetUp() throws Exception {
        signIn();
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
            assertNull(scale.getServerAddress());
        } finally {
            scale.stop();
        }
        assertEquals("Try again", text(wifi, R.id.wifi_config_start));
        assertTrue(wifi.findViewById(R.id.wifi_config_ssid).isEnabled());

        // This account has a scale already: another one is refused.
        bindElsewhere("18:fe:34:0d:0e:0f");
        scale = ScaleDevice.start("18:FE:34:1A:1B:1C");
        try {
            wifi.findViewById(R.id.wifi_config_start).performClick();
            waitFor(() -> text(wifi, R.id.wifi_config_result).startsWith("This scale has"));
            assertEquals("This scale has reached its limit of bound accounts",
                    text(wifi, R.id.wifi_config_result));
            assertNull(scale.getServerAddress());
        } finally {
            scale.stop();
        }
        assertEquals("empty", keptMac());
        assertFalse(scaleState().contains("1a:1b:1c"));
        assertFalse(shadowOf(wifi).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void noWifiNameStartsNothingAndAScaleThatNeverAnswersTimesOut() throws Exception {
        signIn();
        WifiConfigActivity wifi =
                Robolectric.buildActivity(WifiConfigActivity.class).setup().get();
        start(wifi, "", "secret");
        assertEquals("Please enter the Wi-Fi name", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wifi.findViewById(R.id.wifi_config_progress).getVisibility());

        start(wifi, "HomeWifi", "secret");
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.wifi_config_progress).getVisibility());
        shadowMainLooper().idleFor(Duration.ofSeconds(70));
        assertEquals("The scale did not answer in time", text(wifi, R.id.wifi_config_result));
        assertEquals(View.GONE, wifi.findViewById(R.id.wifi_config_progress).getVisibility());
        assertEquals("Try again", text(wifi, R.id.wifi_config_start));

        // Tried again with the scale ready, the set-up completes.
        ScaleDevice scale = ScaleDevice.start("18:FE:34:2A:2B:2C");
        try {
            wifi.findViewById(R.id.wifi_config_start).performClick();
            waitFor(() -> text(wifi, R.id.wifi_config_result).equals("The scale is set up"));
            assertEquals("127.0.0.1:20011", scale.getServerAddress());
        } finally {
            scale.stop();
        }
        assertEquals("18:fe:34:2a:2b:2c", keptMac());
    }
}
