package com.quarinor.phicare.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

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

    /** The last SMS code that the account stand-in "sent" to the number. */
    static String smsCode(String phone) {
        return StandIns.control("GET", "https://accounts.example/standin/accounts/sms?phone=" + phone)
                .replaceAll(".*\"code\":\"(\\w+)\".*", "$1");
    }
}
