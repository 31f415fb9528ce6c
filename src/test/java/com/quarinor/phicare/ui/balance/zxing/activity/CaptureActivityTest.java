/*
 * Drives binding a scale by QR code through Robolectric activities and checks which scanned images
 * bind and which are refused. The helpers follow each started intent into the next activity, read
 * view text, and read two records: the user's scale state from the StandIns control endpoint and
 * the MAC that DataRepository keeps locally. The first test runs from the home page through the
 * guide, the choice of way, the camera permission and the scanner, then back to the Scale tab and
 * its QR screen. The second binds an address to one account, signs in again, and feeds the scanner
 * three kinds of image.
 */
package com.quarinor.phicare.ui.balance.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.balance.ChoiceWfcWayActivity;
import com.quarinor.phicare.ui.balance.QrCodeActivity;
import com.quarinor.phicare.ui.guide.GuideActivity;
import com.quarinor.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;


/** Job 17: binding a scale by scanning its QR code, from the Scale tab's bind entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest extends AppTestSupport {

    /**
     * Takes the next intent the source activity started and asserts that it targets the given
     * class. It then builds that activity from the same intent with setup(), so the intent's
     * extras reach the new screen as they would on a device.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the raw JSON text for the signed-in user's id. The tests only search it for
     * substrings such as "confirmed":true or "scale".
     */
    private static String scaleState() {
        return StandIns.control("GET", "https://app-api.example:20011/standin/scale/state?userId="
                + AccountManager.getInstance().getId());
    }

    /**
     * The address the local source keeps after a bind; the refusal test expects the text empty
     * while nothing is bound.
     */
    private static String keptMac() {
        return DataRepository.peekInstance().getLocalSource().getBalanceMac();
    }

    /**
     * Polls rather than asserting at once, because this toast appears only after the bind reply
     * comes back.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void scanningTheScalesCodeBindsItAndTheScalePageShowsItsCode() {
        signIn();
        ActivityController<MainPageActivity> home =
                Robolectric.buildActivity(MainPageActivity.class).setup().visible();
        home.get().findViewById(R.id.tab_balance).performClick();
        // Runs the work the tab click posted, so the Scale tab's views exist before the bind entry
        // is tapped.
        shadowMainLooper().idle();
        home.get().findViewById(R.id.balance_set_unbind_top).performClick();
        GuideActivity guide = follow(home.get(), GuideActivity.class);
        guide.findViewById(R.id.guide_skip).performClick();
        ChoiceWfcWayActivity choice = follow(guide, ChoiceWfcWayActivity.class);

        // The camera is asked for; granted, the scanner opens in place of the choice.
        choice.findViewById(R.id.wfc_cho_qrcode).performClick();
        // Robolectric does not answer permission dialogs. So the test grants CAMERA at the
        // application level and calls onRequestPermissionsResult itself, with the request code the
        // activity used.
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(choice).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choice.onRequestPermissionsResult(shadowOf(choice).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        CaptureActivity capture = follow(choice, CaptureActivity.class);
        assertTrue(choice.isFinishing());

        // Hands a 300-pixel QR bitmap of the upper-case address straight to decodeImage, skipping
        // the camera. The bind completes asynchronously, so the test waits for the scanner to
        // finish.
        capture.decodeImage(QrCodeActivity.encode("18:FE:34:C0:DE:01", 300));
        waitFor(capture::isFinishing);
        assertEquals("The scale has been bound", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The kept address is lower-case although the scanned text was upper-case; the Scale tab
        // later shows it upper-case again.
        assertEquals("18:fe:34:c0:de:01", keptMac());
        // The account's scale is confirmed by a separate asynchronous step, so this waits instead
        // of asserting.
        waitFor(() -> scaleState().contains("\"confirmed\":true"));

        // Back on the Scale tab: the scale, and its code for another phone.
        home.pause().resume();
        // Runs whatever the pause and resume posted before the displayed MAC is read.
        shadowMainLooper().idle();
        assertEquals("18:FE:34:C0:DE:01", text(home.get(), R.id.mac_address));
        ListView settings = (ListView) home.get().findViewById(R.id.balance_settings_list);
        // A Robolectric ListView has no child rows until populateItems, so getChildAt(0) would be
        // null without it.
        shadowOf(settings).populateItems();
        settings.performItemClick(settings.getChildAt(0), 0, 0);
        QrCodeActivity code = follow(home.get(), QrCodeActivity.class);
        assertEquals("18:FE:34:C0:DE:01", text(code, R.id.qr_code_mac));
        Bitmap shown = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.qr_code_image))
                .getDrawable()).getBitmap();
        // Decodes the bitmap QrCodeActivity shows. The code offered to another phone carries the
        // lower-case address, not the upper-case text displayed beside it.
        assertEquals("18:fe:34:c0:de:01", CaptureActivity.decode(shown));
    }

    @Test
    public void imagesWithoutAScaleCodeOrWithAnotherAccountsScaleDoNotBind() {
        signIn();
        AtomicReference<Object> reply = new AtomicReference<>();
        // Binds the second address to the first account through DataRepository directly; reply
        // stays null until the callback answers, which the wait below relies on.
        DataRepository.peekInstance().bindBalance("{\"userId\":\""
                + AccountManager.getInstance().getId() + "\",\"mac\":\"18:fe:34:c0:de:02\"}",
                new Reply(reply));
        waitFor(() -> reply.get() != null);
        // A second sign-in switches AccountManager to another account, so the scale bound above
        // now belongs to someone else.
        signIn();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        // A plain white 300 by 300 bitmap holds no code, so decoding finds nothing.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        capture.decodeImage(blank);
        assertEquals("No code was found", ShadowToast.getTextOfLatestToast());

        // A URL decodes as a QR code but is not an address of a scale.
        capture.decodeImage(QrCodeActivity.encode("https://example.org/18fe34", 300));
        assertEquals("This is not the code of a scale", ShadowToast.getTextOfLatestToast());

        capture.decodeImage(QrCodeActivity.encode("18:fe:34:c0:de:02", 300));
        waitForToast("This scale is bound to another account");
        // The refusal leaves the scanner open, stores no address locally, and adds no scale to
        // this account's state.
        assertFalse(capture.isFinishing());
        assertEquals("empty", keptMac());
        assertFalse(scaleState().contains("\"scale\""));
    }
}
