/*
 * Drives the new-account profile wizard in PersonInfoSettingActivity the way a user would, step by
 * step: nickname and avatar, gender, height, weight and birthday. The helpers type into fields,
 * drag the rulers, tap through the window and press the shared next button. Each helper then idles
 * the main looper, so that posted work and step changes land before the next assertion. One test
 * fills every step, then signs in again to read the saved profile back from the server. The other
 * test walks back through the steps and leaves the wizard, which signs out.
 */
package com.quarinor.phicare.ui.me.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.me.LoginActivity;
import com.quarinor.phicare.ui.me.MePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoSettingActivityTest extends AppTestSupport {

    /**
     * Counter shared by both tests, so that each registers its own phone number within one run.
     */
    private static int phones;

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads the wizard's current step title through MePage; the step assertions below compare
     * against it.
     */
    private static String title(Activity screen) {
        return MePage.title(screen);
    }

    /**
     * Drags a ruler slowly past the touch slop by this many marks towards higher values (down, or
     * to the left), then lets go.
     */
    private static void drag(View ruler, boolean vertical, int marks) {
        // The distance is the touch slop plus eight density-scaled pixels per mark, signed by
        // direction. With density 1 and five marks, that is the slop plus 40 pixels. Adding the
        // slop first makes the ruler treat the gesture as a drag rather than a tap.
        float distance = Math.signum(marks) * (ViewConfiguration.get(ruler.getContext())
                .getScaledTouchSlop() + Math.abs(marks) * 8 * ruler.getResources().getDisplayMetrics().density);
        // Higher values lie to the left on the horizontal ruler and downwards on the vertical one,
        // hence the minus on x only.
        float dx = vertical ? 0 : -distance;
        float dy = vertical ? distance : 0;
        long down = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE,
                100 + dx, 100 + dy, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP,
                100 + dx, 100 + dy, 0));
        // Idling lets the ruler post its new value to the label before the caller reads it.
        shadowMainLooper().idle();
    }

    /** A tap on the screen at the middle of the view, wherever it lies beneath others. */
    private static void tapAt(Activity screen, View view) {
        int[] at = new int[2];
        // Window coordinates are used because the events go to the decor view, which hit-tests
        // them against whatever view is on top at that point.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowMainLooper().idle();
    }

    private static void next(PersonInfoSettingActivity wizard) {
        wizard.findViewById(R.id.info_next).performClick();
        shadowMainLooper().idle();
    }

    @Test
    public void aNewAccountFillsInItsProfileAndReachesTheMainPage() {
        // The counter is padded to four digits and followed by an unpadded time suffix. With the
        // counter at 1 and a time ending in 427, the number is 13600000001427; the length varies
        // with the suffix.
        String phone = "1360000" + String.format("%04d", ++phones) + (System.nanoTime() % 1000);
        // Camera and storage are granted before the avatar is chosen, so the app's permission
        // checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PersonInfoSettingActivity wizard = MePage.registerNewAccount(phone);

        // Nickname and avatar: a photo from the album, cropped.
        type(wizard, R.id.nickname_input, "Newbie");
        wizard.findViewById(R.id.image_avatar).performClick();
        MePage.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from album");
        // Robolectric does not launch the album pick, so the started intent is read back and
        // answered with a photo, as if the user had chosen it.
        Intent album = MePage.nextStarted(wizard);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(wizard).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(MePage.photo()));
        // The upload runs at once here, as a user takes longer than it to go on.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        try {
            MePage.crop(wizard);
            shadowMainLooper().idle();
        } finally {
            RxJavaHooks.reset();
        }
        wizard.findViewById(R.id.nickname_info_next).performClick();
        shadowMainLooper().idle();

        assertEquals("Gender", title(wizard));
        wizard.findViewById(R.id.info_woman_img).performClick();
        next(wizard);
        // Choosing a gender brings up a confirmation dialog; OK moves the wizard on to the height
        // step.
        MePage.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        shadowMainLooper().idle();

        // The height step starts at 160 cm; dragging five marks down raises it one centimetre per
        // mark, to 165.
        assertEquals("160cm", ((TextView) wizard.findViewById(R.id.info_height_tv)).getText().toString());
        drag(wizard.findViewById(R.id.verticalScale), true, 5);
        assertEquals("165cm", ((TextView) wizard.findViewById(R.id.info_height_tv)).getText().toString());
        // The height step covers the steps beneath it: a tap where the nickname's button lies
        // stays on it.
        tapAt(wizard, wizard.findViewById(R.id.nickname_info_next));
        // The title still reading Height proves the tap never reached the nickname button beneath.
        assertEquals("Height", title(wizard));
        next(wizard);

        // Four marks to the left on the weight ruler; the sign-in below reads the weight back as
        // 54.
        drag(wizard.findViewById(R.id.horizontalScale), false, 4);
        next(wizard);

        View spinner = wizard.findViewById(R.id.spinnerView);
        ((NumberPicker) ((ViewGroup) spinner).getChildAt(0)).setValue(1992);
        // On the last step the shared button reads Save, and pressing it ends the wizard.
        assertEquals("Save", ((TextView) wizard.findViewById(R.id.info_next)).getText().toString());
        next(wizard);
        // Saving is asynchronous, so the test waits for the activity to finish before reading
        // which screen it started.
        waitFor(wizard::isFinishing);
        assertEquals(MainPageActivity.class.getName(),
                MePage.nextScreen(wizard).getComponent().getClassName());

        // Signed in again, the account's profile comes from the server, complete.
        LoginActivity login = MePage.signInAgain(phone, "secret1");
        assertEquals(MainPageActivity.class.getName(),
                MePage.nextScreen(login).getComponent().getClassName());
        AccountManager account = AccountManager.getInstance();
        assertEquals("Newbie", account.getNickName());
        // The woman chosen earlier is stored as gender "0".
        assertEquals("0", account.getGender());
        assertEquals(165f, Float.parseFloat(account.getHeight()), 0.01f);
        assertEquals(54f, Float.parseFloat(account.getWeight()), 0.01f);
        assertTrue(account.getBirthday(), account.getBirthday().startsWith("1992-01-01"));
        // The avatar URL points into the file service path, which shows that the cropped photo was
        // uploaded.
        assertTrue(account.getHeadPictureUrl(), account.getHeadPictureUrl().contains("/hermes/file/"));
    }

    @Test
    public void stepsGoBackAndLeavingTheWizardSignsOut() {
        String phone = "1360000" + String.format("%04d", ++phones) + (System.nanoTime() % 1000);
        PersonInfoSettingActivity wizard = MePage.registerNewAccount(phone);
        // The shared next button is hidden on the nickname step, which has its own button.
        assertEquals(View.GONE, wizard.findViewById(R.id.info_next).getVisibility());

        // An input of a leading space and one letter still gets the length toast.
        type(wizard, R.id.nickname_input, " a");
        wizard.findViewById(R.id.nickname_info_next).performClick();
        assertEquals("The nickname must have 2 to 20 characters", ShadowToast.getTextOfLatestToast());
        type(wizard, R.id.nickname_input, "Newbie");
        wizard.findViewById(R.id.nickname_info_next).performClick();
        shadowMainLooper().idle();
        assertEquals("Gender", title(wizard));

        // The gender is asked to be confirmed; Cancel stays on it.
        next(wizard);
        MePage.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
        assertEquals("Gender", title(wizard));
        next(wizard);
        MePage.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        shadowMainLooper().idle();
        assertEquals("Height", title(wizard));

        // Back by the title bar, step by step.
        MePage.tapBack(wizard);
        shadowMainLooper().idle();
        assertEquals("Gender", title(wizard));
        MePage.tapBack(wizard);
        shadowMainLooper().idle();
        assertEquals("Nickname and avatar", title(wizard));
        assertEquals(View.GONE, wizard.findViewById(R.id.info_next).getVisibility());
        // After two backs, one entry remains on the fragment back stack at the first step. So each
        // later step pushes one entry, and title-bar back pops it.
        assertEquals(1, wizard.getFragmentManager().getBackStackEntryCount());

        // The back key at the first step asks whether to leave: leaving signs out.
        wizard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MePage.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertTrue(wizard.isFinishing());
        // An empty account id shows that leaving signed out, and the next screen is the login.
        assertTrue(AccountManager.getInstance().getId().isEmpty());
        assertEquals(LoginActivity.class.getName(),
                MePage.nextScreen(wizard).getComponent().getClassName());
    }
}
