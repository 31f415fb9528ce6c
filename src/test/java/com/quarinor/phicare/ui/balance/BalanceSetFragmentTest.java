/*
 * Tests the scale settings on the main page's Scale tab against the scale service that the app's
 * DataRepository calls. call() acts as a second phone of the same account: it sends bind, heat,
 * auto-heat-off or unbind requests through the repository and waits for each reply. scaleState()
 * reads what the service recorded, and keptMac() reads the MAC this phone keeps. Each test signs
 * in, prepares the service and local state, and opens the tab. It then checks the page after
 * touches, dialog confirmations, or a pause and resume after which the page shows what the service
 * now reports. Where requests must be held back, RxJava's IO scheduler is swapped for a
 * TestScheduler and reset right after.
 */
package com.quarinor.phicare.ui.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import rx.Observer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** Job 16: the scale settings page on the main page's Scale tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BalanceSetFragmentTest extends AppTestSupport {

    /**
     * Three random bytes as lower-case hex after a fixed prefix, the last taken from the clock.
     * For example, 10, 255 and 3 give "18:fe:34:0a:ff:03".
     */
    private static String newMac() {
        return String.format("18:fe:34:%02x:%02x:%02x", (int) (Math.random() * 256),
                (int) (Math.random() * 256), (int) (System.nanoTime() & 0xff));
    }

    /** Calls the scale service through the app's data layer, as another phone would. */
    private static void call(String what, String mac) {
        // For user "u1" and that MAC the body is {"userId":"u1","mac":"18:fe:34:0a:ff:03"}.
        String body = "{\"userId\":\"" + AccountManager.getInstance().getId() + "\",\"mac\":\""
                + mac + "\"}";
        // The observer puts each answer into reply. A Throwable there fails the call below.
        AtomicReference<Object> reply = new AtomicReference<>();
        Observer<Object> observer = new Reply(reply);
        DataRepository repository = DataRepository.peekInstance();
        // A bind takes two requests. Reply is cleared between them, so the second wait sees only
        // the confirmation's answer.
        if (what.equals("bind")) {
            repository.bindBalance(body, observer);
            waitFor(() -> reply.get() != null);
            reply.set(null);
            repository.confirmBindBalance(body, observer);
        } else if (what.equals("heat")) {
            // Replacing the only closing brace adds a field, so the body becomes
            // {"userId":"u1","mac":"…","autoHeat":"1"}. Heating starts only after that answer
            // arrives.
            repository.setAutoHeat(body.replace("}", ",\"autoHeat\":\"1\"}"), observer);
            waitFor(() -> reply.get() != null);
            reply.set(null);
            repository.startHeating(body, observer);
        } else if (what.equals("auto-heat off")) {
            repository.setAutoHeat(body.replace("}", ",\"autoHeat\":\"0\"}"), observer);
        } else {
            // Any other value, "unbind" included, unbinds.
            repository.unbindBalance(body, observer);
        }
        // Waits for the last request's answer.
        waitFor(() -> reply.get() != null);
        assertFalse(String.valueOf(reply.get()), reply.get() instanceof Throwable);
    }

    private static String scaleState() {
        return StandIns.control("GET", "https://app-api.example:20011/standin/scale/state?userId="
                + AccountManager.getInstance().getId());
    }

    /**
     * The tests expect "empty" here once the scale is unbound.
     */
    private static String keptMac() {
        return DataRepository.peekInstance().getLocalSource().getBalanceMac();
    }

    /** Opens the main page and its Scale tab. */
    private static ActivityController<MainPageActivity> openScalePage() {
        // The activity is made visible before the tab is tapped, and idling the main looper runs
        // what the tab switch posted.
        ActivityController<MainPageActivity> controller =
                Robolectric.buildActivity(MainPageActivity.class).setup().visible();
        controller.get().findViewById(R.id.tab_balance).performClick();
        shadowMainLooper().idle();
        return controller;
    }

    private static String text(MainPageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(MainPageActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void touchDown(View view) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at (0, 0), with no ACTION_UP. The tests expect the switch's
        // confirmation dialog from the press alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * The latest dialog must be an AlertDialog. Idling runs what its positive listener posts.
     */
    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowMainLooper().idle();
    }

    private static void waitForToast(String text) {
        // String.valueOf turns a missing toast into "null", so polling before any toast does not
        // throw.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void boundScaleShowsItsMacHeatsAutomaticallyAndUnbinds() {
        signIn();
        String mac = newMac();
        call("bind", mac);
        // The service binds the scale, and the phone is told to keep the same MAC before the page
        // opens.
        DataRepository.peekInstance().getLocalSource().setBalanceMac(mac);
        MainPageActivity activity = openScalePage().get();

        assertTrue(shows(activity, R.id.balance_main_view));
        assertFalse(shows(activity, R.id.bind_device_view));
        // The MAC is shown upper-cased, and auto-heat starts off.
        assertEquals(mac.toUpperCase(), text(activity, R.id.mac_address));
        CompoundButton autoHeat = (CompoundButton) activity.findViewById(R.id.auto_heat_btn);
        assertFalse(autoHeat.isChecked());
        assertEquals("Turn on to warm the scale before you weigh", text(activity, R.id.heat_tip_text));

        // Turning auto-heat on asks first; confirmed, the service keeps it and the scale heats.
        touchDown(autoHeat);
        // The press alone leaves the switch off. It turns on only once the dialog is confirmed.
        assertFalse(autoHeat.isChecked());
        confirmLatestDialog();
        assertTrue(autoHeat.isChecked());
        waitFor(() -> text(activity, R.id.heat_tip_text).equals("The scale is heating"));
        // While heating, the switch is locked. The service state must show autoHeat "1" and a
        // heatStarted other than 0.
        assertFalse(autoHeat.isClickable());
        String state = scaleState();
        assertTrue(state, state.contains("\"autoHeat\":\"1\""));
        assertFalse(state, state.contains("\"heatStarted\":0"));
        // Tapping the auto-heat row while heating only repeats the heating toast.
        activity.findViewById(R.id.auto_heat).performClick();
        assertEquals("The scale is heating", ShadowToast.getTextOfLatestToast());

        // Unbind, confirmed: the service and the phone forget the scale, the page offers a bind.
        activity.findViewById(R.id.balance_unbind_btn).performClick();
        confirmLatestDialog();
        waitFor(() -> shows(activity, R.id.bind_device_view));
        // The result dialog reads "Unbound", the service state has no "scale" key, and the kept
        // MAC is "empty".
        assertEquals("Unbound", ((TextView) dialogView(R.id.unbind_result_msg)).getText().toString());
        assertFalse(shows(activity, R.id.balance_main_view));
        assertFalse(scaleState().contains("\"scale\""));
        assertEquals("empty", keptMac());
    }

    @Test
    public void theServicesBindStateReplacesWhatThePhoneKeeps() {
        signIn();
        String mac = newMac();
        ActivityController<MainPageActivity> controller = openScalePage();
        MainPageActivity activity = controller.get();
        // With nothing bound yet, the page offers a bind.
        assertTrue(shows(activity, R.id.bind_device_view));

        // Bound from another phone of the account, with auto-heat on and heating: this phone
        // keeps nothing, and learns of it when the page comes back.
        call("bind", mac);
        call("heat", mac);
        // Pausing and resuming makes the page show the service's current binding, and the phone
        // then keeps the MAC as sent, in lower case.
        controller.pause().resume();
        waitFor(() -> shows(activity, R.id.balance_main_view));
        assertEquals(mac.toUpperCase(), text(activity, R.id.mac_address));
        assertEquals(mac, keptMac());
        CompoundButton autoHeat = (CompoundButton) activity.findViewById(R.id.auto_heat_btn);
        waitFor(autoHeat::isChecked);
        waitFor(() -> text(activity, R.id.heat_tip_text).equals("The scale is heating"));
        assertFalse(autoHeat.isClickable());

        // Auto-heat turned off from the other phone while the scale heats: the locked switch
        // asks nothing.
        call("auto-heat off", mac);
        controller.pause().resume();
        // With auto-heat off but the scale still heating, the switch is unchecked and still
        // locked.
        waitFor(() -> !autoHeat.isChecked() && !autoHeat.isClickable());
        touchDown(autoHeat);
        // No dialog has been shown at all in this test, so the latest is null.
        assertNull(ShadowDialog.getLatestDialog());

        // Unbound from the other phone: the page offers a bind again when it comes back.
        call("unbind", mac);
        controller.pause().resume();
        waitFor(() -> shows(activity, R.id.bind_device_view));
        assertFalse(shows(activity, R.id.balance_main_view));
        assertEquals("empty", keptMac());
        // The page stays on the Scale tab through all of this.
        assertEquals(MainPageActivity.PAGE_BALANCE, MainPageActivity.pageSwitcher.getCurrentIndex());
    }

    @Test
    public void refusedChangesTurnTheSwitchBackAndReportTheUnbindFailed() {
        signIn();
        String mac = newMac();
        call("bind", mac);
        DataRepository.peekInstance().getLocalSource().setBalanceMac(mac);
        // The page's own queries are held back, so that their answers cannot come after the
        // unbind below; the page shows the scale that the phone keeps.
        RxJavaHooks.setOnIOScheduler(scheduler -> new TestScheduler());
        MainPageActivity activity;
        try {
            activity = openScalePage().get();
        } finally {
            // Reset before call() below, so that request runs on the normal schedulers.
            RxJavaHooks.reset();
        }
        assertTrue(shows(activity, R.id.balance_main_view));
        // The service forgets the scale while the page shows it.
        call("unbind", mac);

        CompoundButton autoHeat = (CompoundButton) activity.findViewById(R.id.auto_heat_btn);
        touchDown(autoHeat);
        confirmLatestDialog();
        // With the scale gone from the service, the confirmed auto-heat request ends in the
        // timeout toast. The switch turns back off and the service records no autoHeat "1".
        waitForToast("The network timed out. Please try again.");
        assertFalse(autoHeat.isChecked());
        assertFalse(scaleState().contains("\"autoHeat\":\"1\""));

        // A second tap while the request is out (held back here) asks to wait instead of asking
        // again.
        TestScheduler held = new TestScheduler();
        // Holds the unbind request so the second tap comes while it is still out.
        RxJavaHooks.setOnIOScheduler(scheduler -> held);
        try {
            activity.findViewById(R.id.balance_unbind_btn).performClick();
            confirmLatestDialog();
            activity.findViewById(R.id.balance_unbind_btn).performClick();
            assertEquals("Unbinding, please wait…", ShadowToast.getTextOfLatestToast());
        } finally {
            RxJavaHooks.reset();
        }
        // Releasing the request gives "Unbinding failed". The page still shows the scale, and the
        // phone keeps its MAC.
        held.triggerActions();
        waitFor(() -> dialogView(R.id.unbind_result_msg) != null);
        assertEquals("Unbinding failed",
                ((TextView) dialogView(R.id.unbind_result_msg)).getText().toString());
        assertTrue(shows(activity, R.id.balance_main_view));
        assertEquals(mac, keptMac());
    }
}
