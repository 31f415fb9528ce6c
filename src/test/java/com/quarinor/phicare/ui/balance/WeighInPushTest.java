/*
 * Checks how the app reacts to a weigh-in push delivered through the push library's custom-message
 * path. The push helpers pull the "push" string out of a weigh-in reply and deliver it, joining so
 * the delivery is complete before the test polls. Which app screen is in front is set through the
 * ActivityManager shadow's task and process lists. AppConfig.reloadHomeCards and the
 * real-view-animation switch are static, so @After resets both after each test.
 */
package com.quarinor.phicare.ui.balance;

import static com.quarinor.phicare.ui.balance.Weighing.scaleLocked;
import static com.quarinor.phicare.ui.balance.Weighing.show;
import static com.quarinor.phicare.ui.balance.Weighing.tapWeighIcon;
import static com.quarinor.phicare.ui.balance.Weighing.weighIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.google.gson.JsonParser;
import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.ui.MainPageActivity;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A weigh-in push: while the scale is locked it leads the waiting screen on; unassigned, it
 * reloads the home in front, or notifies while the app is not in front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class WeighInPushTest extends AppTestSupport {

    @After
    public void resetStaticState() {
        // Static values outlive a test; resetting them keeps one test's notified state from
        // leaking into the next.
        AppConfig.reloadHomeCards = false;
        ShadowView.setUseRealViewAnimations(false);
    }

    /** The service pushes what the scale's weigh-in gave (the stand-in answers the message). */
    private static void push(String mac, String values) throws InterruptedException {
        push(weighIn(mac, values));
    }

    private static void push(String weighInReply) throws InterruptedException {
        // The weigh-in reply is JSON whose "push" member holds the message text; getAsString
        // throws if that member is missing or is not a primitive.
        String message =
                JsonParser.parseString(weighInReply).getAsJsonObject().get("push").getAsString();
        // join blocks until the delivery completes, so the push has been handled before the test
        // starts polling.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverCustomMessage(message)
                .join();
    }

    /** Runs the main looper for a second, for the replies still on their way. */
    private static void settle() {
        // The deadline is one second ahead in real time, and waitFor is polled until it has
        // passed.
        long end = System.nanoTime() + 1_000_000_000L;
        waitFor(() -> System.nanoTime() > end);
    }

    /** The activity on top of the front task, as the system reports it. */
    private static void inFront(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        // A null class leaves the task list empty, meaning that no app task is in front.
        List<ActivityManager.RunningTaskInfo> tasks = Collections.emptyList();
        if (activity != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(app, activity);
            tasks = Collections.singletonList(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** The app goes to the background; its task keeps the main page on top. */
    private static void toBackground() {
        inFront(MainPageActivity.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        // IMPORTANCE_CACHED for this process's pid marks the app as not in front, while the task
        // list still shows MainPageActivity on top.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aLockedPushLeadsTheWaitingScreenToDataCollected() throws Exception {
        signIn();
        String mac = bindScale();
        WeighUpOneActivity one = show(WeighUpOneActivity.class, tapWeighIcon(openHome("Body shape")));

        push(mac, "&weight=65.4&bfr=20");
        // peek leaves the intent queued, so the get on the next line still returns it.
        waitFor(() -> shadowOf(one).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult collected = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(WeighUpTwoActivity.class.getName(),
                collected.intent.getComponent().getClassName());
        assertEquals(AppConfig.weighRequestCode, collected.requestCode);
        // The waiting screen stays open underneath step two.
        assertFalse(one.isFinishing());

        // Step two unlocks and answers; the waiting screen closes with the same answer.
        WeighUpTwoActivity two = show(WeighUpTwoActivity.class, collected.intent);
        waitFor(two::isFinishing);
        // Robolectric does not deliver activity results by itself; receiveResult feeds step two's
        // result code back into step one.
        shadowOf(one).receiveResult(collected.intent, shadowOf(two).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertTrue(one.isFinishing());
        // The waiting screen closes with weighRequestCode as its own result code.
        assertEquals(AppConfig.weighRequestCode, shadowOf(one).getResultCode());
        assertFalse(scaleLocked());
    }

    @Test
    public void aLockedWeightOnlyPushShowsTheFailureScreenAndStopsTheTimeout() throws Exception {
        signIn();
        String mac = bindScale();
        WeighUpOneActivity one = show(WeighUpOneActivity.class, tapWeighIcon(openHome("Body shape")));

        // This push carries a weight with electrodeNumber=0 and no body fat value.
        push(mac, "&weight=65.4&electrodeNumber=0");
        waitFor(() -> shadowOf(one).peekNextStartedActivityForResult() != null);
        Intent failed = shadowOf(one).getNextStartedActivityForResult().intent;
        assertEquals(WeighUpFailureActivity.class.getName(), failed.getComponent().getClassName());
        // The default of 0 means a missing weight extra fails the check.
        assertEquals(65.4, failed.getDoubleExtra("weight", 0), 0.001);
        assertTrue(texts(show(WeighUpFailureActivity.class, failed)).contains("[65.4]"));

        // The push stopped the one-minute timeout.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Intent next;
        // Drains every intent started so far; none of them may be the disconnected screen.
        while ((next = shadowOf(one).getNextStartedActivity()) != null) {
            assertNotEquals(WeighUpDisconnectedActivity.class.getName(),
                    next.getComponent().getClassName());
        }
    }

    @Test
    public void anUnassignedPushReloadsTheHomeInFront() throws Exception {
        signIn();
        String mac = bindScale();
        MainPageActivity home = openHome("Body shape");
        // The main page is reported as the top of the front task before the push arrives.
        inFront(MainPageActivity.class);
        // Lets replies still pending land before the weigh-in is recorded, and again afterwards.
        settle();
        String weighedIn = weighIn(mac, "&weight=65.4&bfr=20");
        settle();
        // The home must not show the weight before the push, so the reload is what brings it in.
        assertFalse(texts(home).contains("65.4"));

        // The reply saved earlier is pushed now, keeping the weigh-in and its push as separate
        // steps.
        push(weighedIn);
        waitFor(() -> texts(home).contains("65.4"));
        assertTrue(notifications().isEmpty());
        // With the home in front, nothing is posted and the reload flag stays false.
        assertFalse(AppConfig.reloadHomeCards);

        // A payload that is not JSON, or names no push type, is passed over.
        for (String message : new String[] {"not json", "{}"}) {
            // No assertion follows: each payload only has to be delivered and handled without
            // throwing.
            PushAgent.getInstance(RuntimeEnvironment.getApplication())
                    .deliverCustomMessage(message).join();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void anUnassignedPushNotifiesWhileTheAppIsNotInFront() throws Exception {
        signIn();
        String mac = bindScale();
        // An empty task list means the app is not in front.
        inFront(null);

        push(mac, "&weight=65.4&bfr=20");
        waitFor(() -> !notifications().isEmpty());
        Notification notification = notifications().get(0);
        // The weight is printed with two decimals, so 65.4 appears as 65.40kg.
        assertEquals("Weight 65.40kg, this weigh-in needs to be claimed",
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(AppConfig.reloadHomeCards);

        // Its tap opens the main page, whose home shows the weigh-in to claim.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the one the tap lands on; any earlier ones form the stack
        // beneath it.
        Intent tap = opened[opened.length - 1];
        assertEquals(MainPageActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(AppConfig.notificationKey, false));
        MainPageActivity home =
                Robolectric.buildActivity(MainPageActivity.class, tap).setup().visible().get();
        waitFor(() -> texts(home).contains("65.4"));

        // Sent to the background from the main page: the next weigh-in is notified too.
        ((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll just above empties the list, so the wait below passes only on the new
        // weigh-in's notification.
        toBackground();
        // A second weigh-in of 66.2 kg, sent while the process is cached with the main page on
        // top.
        push(mac, "&weight=66.2&bfr=20");
        waitFor(() -> !notifications().isEmpty());
    }
}
