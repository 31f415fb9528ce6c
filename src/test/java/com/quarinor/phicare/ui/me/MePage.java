package com.quarinor.phicare.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.me.info.PersonInfoSettingActivity;
import com.quarinor.standin.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.Arrays;

/** Reaches the me screens as a user does: the main page's Me tab, then a row of its list. */
public final class MePage {

    private MePage() {
    }

    /** Taps the Me tab's row with this text and opens the screen that it starts. */
    public static <T extends Activity> T open(String row, Class<T> screen) {
        return Robolectric.buildActivity(screen, tapRow(row, screen)).setup().get();
    }

    /** Taps the Me tab's row with this text; answers the intent of the screen that it starts. */
    public static Intent tapRow(String row, Class<? extends Activity> screen) {
        MainPageActivity main = AppTestSupport.openHome();
        main.findViewById(R.id.tab_me).performClick();
        ListView list = (ListView) main.findViewById(R.id.lv_me);
        int position = Arrays.asList(main.getResources().getStringArray(R.array.me_list)).indexOf(row);
        list.performItemClick(null, position, 0);
        Intent intent = nextScreen(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next screen started, past the system's permission requests. */
    public static Intent nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Any next activity started (the camera, the album), past the system's permission requests. */
    public static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** The title that the screen's title bar shows. */
    public static String title(Activity screen) {
        ViewGroup bar = (ViewGroup) screen.findViewById(R.id.phiTitleBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                return ((TextView) bar.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** Taps the back button of the screen's title bar. */
    public static void tapBack(Activity screen) {
        ViewGroup bar = (ViewGroup) screen.findViewById(R.id.phiTitleBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageView) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no back button");
    }

    /** Taps the view that shows this text (a title bar action, a dialog's button). */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A photo as the album gives it: a picture file that the test writes. */
    public static Uri photo() {
        return photo(new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "photo" + System.nanoTime() + ".jpg"));
    }

    /** Writes a photo where the camera was told to, as the camera would. */
    public static Uri photo(File file) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file);
    }

    /**
     * Follows the screen to the crop screen that it started, taps "Done" there and hands the
     * crop's result back; answers the path of the cropped picture.
     */
    public static String crop(Activity screen) {
        Intent intent = nextScreen(screen);
        assertEquals(ClipImageActivity.class.getName(), intent.getComponent().getClassName());
        ClipImageActivity clip =
                Robolectric.buildActivity(ClipImageActivity.class, intent).setup().visible().get();
        tap(clip.getWindow().getDecorView(), "Done");
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent result = shadowOf(clip).getResultIntent();
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, result);
        return result.getStringExtra(ClipImageActivity.EXTRA_PATH);
    }

    /** Signs out, then signs in at the sign-in page, as the user would next time. */
    public static LoginActivity signInAgain(String phone, String password) {
        AccountManager.getInstance().clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.waitFor(login::isFinishing);
        return login;
    }

    /** Registers a new phone account on the sign-in page and opens the screen it leads to. */
    public static PersonInfoSettingActivity registerNewAccount(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_send_code).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.showedToast("The SMS code has been sent"));
        ((EditText) login.findViewById(R.id.et_code)).setText(smsCode(phone));
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.waitFor(login::isFinishing);
        Intent next = nextScreen(login);
        assertEquals(PersonInfoSettingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PersonInfoSettingActivity.class, next).setup().get();
    }

    /**
     * A new user: registers a phone account and completes the profile wizard as a woman, with
     * the height (160 cm), weight and birthday that the wizard offers her.
     */
    public static void signUpAsAWoman(String nickname) {
        PersonInfoSettingActivity wizard =
                registerNewAccount(String.format("137%08d", System.nanoTime() % 100_000_000L));
        ((EditText) wizard.findViewById(R.id.nickname_input)).setText(nickname);
        wizard.findViewById(R.id.nickname_info_next).performClick();
        shadowMainLooper().idle();
        wizard.findViewById(R.id.info_woman_img).performClick();
        wizard.findViewById(R.id.info_next).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        for (int step = 0; step < 3; step++) {
            shadowMainLooper().idle();
            wizard.findViewById(R.id.info_next).performClick();
        }
        AppTestSupport.waitFor(wizard::isFinishing);
    }

    /** The last SMS code that the account stand-in "sent" to the number. */
    public static String smsCode(String phone) {
        return StandIns.control("GET", "https://accounts.example/standin/accounts/sms?phone=" + phone)
                .replaceAll(".*\"code\":\"(\\w+)\".*", "$1");
    }
}
