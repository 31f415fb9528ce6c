/*
 * Drives the weighing flow end to end under Robolectric. A tap on the home's weigh icon asks the
 * scale service for a lock, then the waiting screen polls on its own timer, and the next screen
 * depends on what the StandIns scale service has recorded by then. Each test signs in and binds a
 * scale through AppTestSupport, then moves the main looper's clock with ShadowLooper so that timed
 * polls and delays fire without real waiting. Weighing supplies the taps, weigh-ins and screen
 * launches, and scaleLocked reads the lock from the service's own state, so locks and unlocks are
 * checked on the service side.
 */
package com.quarinor.phicare.ui.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quarinor.phicare.ui.balance.Weighing.nextStarted;
import static com.quarinor.phicare.ui.balance.Weighing.scaleLocked;
import static com.quarinor.phicare.ui.balance.Weighing.show;
import static com.quarinor.phicare.ui.balance.Weighing.tapWeighIcon;
import static com.quarinor.phicare.ui.balance.Weighing.weighIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.ui.MainPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Weighing from the health home: the scale locked for the member, the waiting screen's poll, data
 * collected and the unlock; a weight-only weigh-in; no weigh-in for a minute.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class WeighUpOneActivityTest extends AppTestSupport {

    @Test
    public void weighWithTheScaleLockedThenDataCollectedAndUnlocked() {
        signIn();
        String mac = bindScale();
        MainPageActivity home = openHome("Body shape");
        Intent waiting = tapWeighIcon(home);
        assertEquals(WeighUpOneActivity.class.getName(), waiting.getComponent().getClassName());
        // A lock newly granted by the tap carries the measure-id extra, here "0"; when the scale
        // is already locked for this member the extra is absent, as the lock-replies test shows.
        assertEquals("0", waiting.getStringExtra(WeighUpOneActivity.MAX_MEASURE_ID_KEY));
        assertTrue(scaleLocked());

        WeighUpOneActivity one = show(WeighUpOneActivity.class, waiting);
        assertTrue(texts(one).contains("[Collecting data…]"));
        // The weigh-in reaches the service at once, but the screen only learns of it on its next
        // poll.
        weighIn(mac, "&weight=65.4&bfr=20");
        // The first poll comes at 10 s.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        // At nine seconds no poll has run yet, so nothing has been started even though the data is
        // already on the service.
        assertNull(shadowOf(one).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent collected = nextStarted(one);
        assertEquals(WeighUpTwoActivity.class.getName(), collected.getComponent().getClassName());
        // Step one finishes itself as it hands over to step two.
        assertTrue(one.isFinishing());

        WeighUpTwoActivity two = show(WeighUpTwoActivity.class, collected);
        assertTrue(texts(two).contains("[Data collected]"));
        // Two seconds after opening (a timer of its own), step two unlocks the scale and ends
        // the flow.
        waitFor(two::isFinishing);
        // The screens of this flow end with AppConfig.weighRequestCode as their result code, not
        // RESULT_OK.
        assertEquals(AppConfig.weighRequestCode, shadowOf(two).getResultCode());
        assertFalse(scaleLocked());
    }

    @Test
    public void aWeightOnlyWeighInShowsTheFailureScreenAndItsButtonUnlocks() {
        signIn();
        String mac = bindScale();
        WeighUpOneActivity one = show(WeighUpOneActivity.class, tapWeighIcon(openHome("Body shape")));
        // A weight with electrodeNumber=0 and no bfr is a weigh-in without body analysis, and it
        // sends the first poll to the failure screen instead of step two.
        weighIn(mac, "&weight=65.4&electrodeNumber=0");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Intent failed = nextStarted(one);
        assertEquals(WeighUpFailureActivity.class.getName(), failed.getComponent().getClassName());

        WeighUpFailureActivity failure = show(WeighUpFailureActivity.class, failed);
        String shown = texts(failure);
        assertTrue(shown.contains("[65.4]"));
        assertTrue(shown.contains("[Only your weight was measured: the body analysis failed.]"));
        failure.findViewById(R.id.btKnow).performClick();
        waitFor(failure::isFinishing);
        assertEquals(AppConfig.weighRequestCode, shadowOf(failure).getResultCode());
        assertFalse(scaleLocked());
    }

    @Test
    public void withoutAWeighInForAMinuteTheScaleCountsAsDisconnected() {
        signIn();
        bindScale();
        WeighUpOneActivity one = show(WeighUpOneActivity.class, tapWeighIcon(openHome("Body shape")));
        // Five polls find nothing; the screen waits on.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertNull(shadowOf(one).peekNextStartedActivity());
        assertFalse(one.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent lost = nextStarted(one);
        assertEquals(WeighUpDisconnectedActivity.class.getName(), lost.getComponent().getClassName());
        assertTrue(one.isFinishing());

        WeighUpDisconnectedActivity disconnected = show(WeighUpDisconnectedActivity.class, lost);
        assertTrue(texts(disconnected).contains("[No data was collected]"));
        // Try again returns to the home, and by then the scale has been unlocked.
        disconnected.findViewById(R.id.btnTryAgain).performClick();
        Intent back = nextStarted(disconnected);
        assertEquals(MainPageActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(scaleLocked());
    }

    @Test
    public void lockRepliesOtherThanGranted() {
        signIn();
        MainPageActivity home = openHome("Body shape");
        // Clearing earlier starts means the later null check and nextStarted see only what the
        // taps in this test start.
        shadowOf(home).clearNextStartedActivities();

        // A request after the tap fails: the icon can be tapped again.
        offline(() -> home.findViewById(R.id.iv_weigh_icon).performClick());
        // The listener is already back after the failed request, so no wait is needed here.
        assertTrue(home.findViewById(R.id.iv_weigh_icon).hasOnClickListeners());

        // No scale bound ("6"): a toast, and the icon can be tapped again.
        home.findViewById(R.id.iv_weigh_icon).performClick();
        // The lock reply arrives asynchronously, so the test waits for the icon's listener to
        // return before it reads the toast.
        waitFor(() -> home.findViewById(R.id.iv_weigh_icon).hasOnClickListeners());
        assertEquals(getString(R.string.lock_failed_6), ShadowToast.getTextOfLatestToast());

        // Another member weighs ("12"): a toast.
        bindScale();
        String kid = addMember("Kid");
        // The lock is taken for the other member first, which makes the scale busy; this member's
        // tap is then refused and no screen opens.
        lock("{\"memberId\":\"" + kid + "\"}", true);
        home.findViewById(R.id.iv_weigh_icon).performClick();
        waitFor(() -> getString(R.string.lock_failed_11).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).peekNextStartedActivity());

        // Locked for this member already ("11"): the waiting screen, without a measure id.
        lock("{\"memberId\":\"" + kid + "\"}", false);
        lock("{\"memberId\":\"" + MemberManager.getInstance(home).getCurrentMemberId() + "\"}",
                true);
        home.findViewById(R.id.iv_weigh_icon).performClick();
        Intent waiting = nextStarted(home);
        assertEquals(WeighUpOneActivity.class.getName(), waiting.getComponent().getClassName());
        assertNull(waiting.getStringExtra(WeighUpOneActivity.MAX_MEASURE_ID_KEY));
    }

    @Test
    public void aRefusedUnlockOnStepTwoAsksBeforeLeaving() {
        signIn();
        bindScale();
        openHome("Body shape");
        // The scale is not locked (any more): the unlock answers "10".
        WeighUpTwoActivity two = show(WeighUpTwoActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(getString(R.string.unlock_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(two.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(two.isFinishing());
        assertEquals(AppConfig.weighRequestCode, shadowOf(two).getResultCode());
    }

    /**
     * Resolves string resources against the application, so that toast texts can be compared with
     * the app's own strings.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Locks (or unlocks) the scale for a member as another phone of the account would. */
    private static void lock(String member, boolean lock) {
        // Reply fills the reference when the data layer answers, and the wait ends on any answer,
        // granted or not, so this helper does not check the outcome.
        AtomicReference<Object> reply = new AtomicReference<>();
        if (lock) {
            DataRepository.peekInstance().lockBalance(member, new Reply(reply));
        } else {
            DataRepository.peekInstance().unlockBalance(member, new Reply(reply));
        }
        waitFor(() -> reply.get() != null);
    }

    @After
    public void resetStaticState() {
        // Static fields outlive a test in the same runner, so the animation switch that show turns
        // on is put back off and the home-card reload flag is cleared.
        AppConfig.reloadHomeCards = false;
        ShadowView.setUseRealViewAnimations(false);
    }
}
