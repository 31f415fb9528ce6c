/*
 * Drives the K-code activation screen through Robolectric, with an account signed in and a scale
 * bound by the shared test support. The first test starts at the Me page row and goes through the
 * one-time reminder, the details page, typed input and submission. It then reads back the scale
 * state the service recorded and follows the success dialog to the partner's download address. The
 * second feeds scanned codes in as activity results and checks a rejected scan and a refused
 * second activation. The third checks the dialogs shown when the phone number or the scale is
 * missing, and where each button leads.
 */
package com.quarinor.phicare.ui.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.balance.zxing.activity.CaptureActivity;
import com.quarinor.phicare.ui.guide.GuideActivity;
import com.quarinor.phicare.ui.me.AccountManageActivity;
import com.quarinor.phicare.ui.me.MePage;
import com.quarinor.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;



@RunWith(RobolectricTestRunner.class)
public class ActivateKcodeActivityTest extends AppTestSupport {

    private static int scales;

    /**
     * Runs before every test, so each screen starts with both location permissions already granted
     * on the application.
     */
    @Before
    public void grantTheLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Builds a serial from the clock: the remainder of nanoTime by 10^12, zero-padded to twelve
     * digits after "phc". For example, a remainder of 42 gives "phc000000000042".
     */
    private static String sn() {
        return String.format("phc%012d", System.nanoTime() % 1_000_000_000_000L);
    }

    /**
     * The cast fails if the view with this id is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the shadow's queue and returns its target class name. It
     * throws when nothing was started, because the intent is then null.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The most recent AlertDialog shown, or null before any. Tests poll it because the result
     * dialog appears only after the request returns.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the latest dialog; its listener runs from the main looper. */
    private static void tap(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void activateAKcodeAfterItsReminderWithPhoneAndScaleBound() {
        String phone = signIn();
        String mac = bindScale();
        // The screen is opened with the intent that tapping the Me page row produces, and setup()
        // takes it through create, start and resume.
        ActivityController<ActivateKcodeActivity> controller = Robolectric.buildActivity(
                ActivateKcodeActivity.class, MePage.tapRow("K-code activation", ActivateKcodeActivity.class))
                .setup();
        ActivateKcodeActivity activity = controller.get();
        // The phone number bound to the account fills the phone field.
        assertEquals(phone, text(activity, R.id.kCode_phone_view));

        // The reminder of the partner's promotion comes first, once.
        Intent remind = shadowOf(activity).getNextStartedActivity();
        assertEquals(KCodeRemindActivity.class.getName(), remind.getComponent().getClassName());
        // After a pause and resume the started-activity queue must stay empty, so the reminder is
        // not started a second time.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The reminder is built from the intent the screen started, so it gets the same extras.
        KCodeRemindActivity reminder =
                Robolectric.buildActivity(KCodeRemindActivity.class, remind).setup().get();
        // Nothing serves the partner's pages here: the reminder shows its no-network page.
        waitFor(() -> ServicePagesTest.noNetworkShown(reminder));
        WebView remindPage = (WebView) reminder.findViewById(R.id.k_code_systemview);
        // Only the scheme of the loaded address is checked here. The page is then handed to
        // ServicePagesTest.outsideLinkIsNotLoaded.
        assertTrue(shadowOf(remindPage).getLastLoadedUrl().startsWith("https://"));
        ServicePagesTest.outsideLinkIsNotLoaded(remindPage);
        // The OK button is expected to close the reminder.
        reminder.findViewById(R.id.remind_button_ok).performClick();
        assertTrue(reminder.isFinishing());

        // The introduction link starts the details screen, which is built from that intent and
        // given the same page checks as the reminder.
        activity.findViewById(R.id.kCode_activity_details_introduce).performClick();
        KcodeActivityDetailsActivity details = Robolectric.buildActivity(
                KcodeActivityDetailsActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        waitFor(() -> ServicePagesTest.noNetworkShown(details));
        WebView detailsPage = (WebView) details.findViewById(R.id.cordovaWebView);
        assertTrue(shadowOf(detailsPage).getLastLoadedUrl().startsWith("https://"));
        ServicePagesTest.outsideLinkIsNotLoaded(detailsPage);

        // Submit stays disabled with both fields empty and with only the serial typed. The serial
        // field shows typed text upper-cased, so "phc000000000042" reads "PHC000000000042".
        assertFalse(activity.findViewById(R.id.kCode_submit_button).isEnabled());
        String sn = sn();
        type(activity, R.id.kCode_sn_content, sn);
        assertEquals(sn.toUpperCase(), text(activity, R.id.kCode_sn_content));
        assertFalse(activity.findViewById(R.id.kCode_submit_button).isEnabled());
        // With the K-code typed too, the tap sends the request. The test then polls until a dialog
        // whose message contains "Activated" is shown.
        type(activity, R.id.kCode_kcode_content, "K7a9Q2m4Z1");
        activity.findViewById(R.id.kCode_submit_button).performClick();
        waitFor(() -> dialog() != null && message(dialog()).contains("Activated"));

        // The recorded state for this user must hold the upper-cased serial, the K-code, the bound
        // MAC and the phone number as JSON string fields. The whole state is the assertion
        // message, so a failure shows it.
        String state = StandIns.control("GET", "https://app-api.example:20011/standin/scale/state?userId="
                + AccountManager.getInstance().getId());
        assertTrue(state, state.contains("\"sn\":\"" + sn.toUpperCase() + "\""));
        assertTrue(state, state.contains("\"kCode\":\"K7a9Q2m4Z1\""));
        assertTrue(state, state.contains("\"mac\":\"" + mac + "\""));
        assertTrue(state, state.contains("\"phoneNumber\":\"" + phone + "\""));

        // The positive button of the success dialog opens the partner's download address with an
        // ACTION_VIEW intent.
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent partner = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        assertEquals(KCodeRemindActivity.DOWNLOAD_URL, partner.getDataString());
    }

    @Test
    public void scannedCodesAreCheckedAndTheServicesRefusalIsShown() {
        signIn();
        bindScale();
        ActivateKcodeActivity activity =
                Robolectric.buildActivity(ActivateKcodeActivity.class).setup().get();
        // The reminder this screen starts is taken off the queue unchecked, so the next intent
        // read below is the scanner's.
        shadowOf(activity).getNextStartedActivity();

        // Upper-cased in advance, so the comparison below holds whether or not the screen changes
        // the case of scanned text.
        String sn = sn().toUpperCase();
        activity.findViewById(R.id.kCode_sn_qr).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's answer arrives as RESULT_OK with the code in the "result" extra.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", sn));
        assertEquals(sn, text(activity, R.id.kCode_sn_content));

        activity.findViewById(R.id.kCode_kcode_qr).performClick();
        scan = shadowOf(activity).getNextStartedActivity();
        // A scanned value that is not a valid K-code shows a toast and leaves the field empty.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "not-a-k-code"));
        assertEquals("The scanned code is not valid", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.kCode_kcode_content));

        type(activity, R.id.kCode_kcode_content, "A1b2C3d4E5");
        activity.findViewById(R.id.kCode_submit_button).performClick();
        waitFor(() -> dialog() != null && message(dialog()).contains("Activated"));
        // A second activation of the same scale is refused with a toast. The button stays fully
        // opaque and the screen stays open.
        activity.findViewById(R.id.kCode_submit_button).performClick();
        waitFor(() -> "This scale has been activated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1f, activity.findViewById(R.id.kCode_submit_button).getAlpha(), 0f);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutPhoneOrScaleTheDialogsLeadToBindingThem() {
        // No one is signed in yet, so no phone is bound, and the screen asks for one at once.
        ActivateKcodeActivity noPhone =
                Robolectric.buildActivity(ActivateKcodeActivity.class).setup().get();
        assertTrue(message(dialog()).startsWith("A bound phone number is needed"));
        // Confirming leads to account management and closes this screen.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AccountManageActivity.class.getName(), nextStarted(noPhone));
        assertTrue(noPhone.isFinishing());

        // After sign-in the phone check passes, but no scale is bound yet.
        signIn();
        ActivateKcodeActivity noScale =
                Robolectric.buildActivity(ActivateKcodeActivity.class).setup().get();
        assertTrue(message(dialog()).startsWith("A bound scale is needed"));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(GuideActivity.class.getName(), nextStarted(noScale));
        assertTrue(noScale.isFinishing());
        // A fresh screen each time. The negative button only closes it and starts nothing.
        noScale = Robolectric.buildActivity(ActivateKcodeActivity.class).setup().get();
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(noScale.isFinishing());
        assertNull(shadowOf(noScale).getNextStartedActivity());
        // After the guide has been offered once, a later positive tap is expected to lead to
        // ChoiceWfcWayActivity instead.
        noScale = Robolectric.buildActivity(ActivateKcodeActivity.class).setup().get();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ChoiceWfcWayActivity.class.getName(), nextStarted(noScale));
    }

}
