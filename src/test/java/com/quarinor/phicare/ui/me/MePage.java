package com.quarinor.phicare.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.standin.StandIns;

import org.robolectric.Robolectric;

import java.util.Arrays;

/** Reaches the me screens as a user does: the main page's Me tab, then a row of its list. */
final class MePage {

    private MePage() {
    }

    /** Taps the Me tab's row with this text and opens the screen that it starts. */
    static <T extends Activity> T open(String row, Class<T> screen) {
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        ListView list = (ListView) main.findViewById(R.id.lv_me);
        int position = Arrays.asList(main.getResources().getStringArray(R.array.me_list)).indexOf(row);
        list.performItemClick(null, position, 0);
        Intent intent = nextScreen(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen started, past the system's permission requests. */
    static Intent nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Taps the view that shows this text (a title bar action, a dialog's button). */
    static void tap(View root, String text) {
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

    /** The last SMS code that the account stand-in "sent" to the number. */
    static String smsCode(String phone) {
        return StandIns.control("GET", "https://accounts.example/standin/accounts/sms?phone=" + phone)
                .replaceAll(".*\"code\":\"(\\w+)\".*", "$1");
    }
}
