/*
 * Tests the profile editing screen reached from the me page. Text fields are read and typed
 * directly, the birthday is set in a date picker, and the city comes back as the result of a
 * region list screen. One test saves a full edit, signs in again and finds every value restored
 * from the server. The other sends invalid inputs through Save in the order the screen checks
 * them, then checks the length limits of the nickname and description.
 */
package com.quarinor.phicare.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.me.location.LocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoModifyActivityTest extends AppTestSupport {

    /**
     * Also reads EditText fields, since EditText is a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static PersonInfoModifyActivity openProfile() {
        return MePage.open("My profile", PersonInfoModifyActivity.class);
    }

    /** Taps the city and picks a region on the region screen that it opens. */
    private static void pickCity(PersonInfoModifyActivity screen, String region) {
        // The region screen is started for a result; Robolectric does not run started activities,
        // so it is built from the captured intent.
        screen.findViewById(R.id.city_modify).performClick();
        Intent intent = MePage.nextScreen(screen);
        LocationActivity regions = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        ListView list = (ListView) regions.findViewById(R.id.region_list);
        // populateItems lays out the rows, so the one containing the region's text can be found
        // and clicked.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(shadowOf(list).findIndexOfItemContainingText(region));
        assertTrue(regions.isFinishing());
        // The region screen's code and intent are handed back to the profile screen by hand, which
        // fills in the city as a real return would.
        shadowOf(screen).receiveResult(intent, shadowOf(regions).getResultCode(),
                shadowOf(regions).getResultIntent());
    }

    @Test
    public void editTheProfileAndFindItAfterSigningInAgain() {
        String phone = signIn();
        PersonInfoModifyActivity screen = openProfile();
        assertEquals("Tester", text(screen, R.id.nickname_modify));
        assertEquals("175", text(screen, R.id.height_modify));
        assertEquals("1990-01-01", text(screen, R.id.birthday_modify));

        type(screen, R.id.nickname_modify, "Runner");
        type(screen, R.id.description_modify, "Runs every morning");
        type(screen, R.id.height_modify, "181");
        type(screen, R.id.weight_modify, "72.55");
        screen.findViewById(R.id.birthday_modify).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 is June and the birthday later reads
        // 1985-06-15.
        picker.updateDate(1985, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickCity(screen, "Shanghai");
        assertEquals("Shanghai", text(screen, R.id.city_modify));
        // Save is searched across the whole window, because it sits outside the content view.
        MePage.tap(screen.getWindow().getDecorView(), "Save");
        waitFor(screen::isFinishing);
        // A successful save finishes the screen with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Signing in again with the same password loads the profile afresh, so what follows
        // reflects what the server stored.
        MePage.signInAgain(phone, "secret1");
        screen = openProfile();
        assertEquals("Runner", text(screen, R.id.nickname_modify));
        assertEquals("Runs every morning", text(screen, R.id.description_modify));
        assertEquals("1985-06-15", text(screen, R.id.birthday_modify));
        assertEquals("181", text(screen, R.id.height_modify));
        // The typed 72.55 comes back as 72.5, so the weight is kept with one decimal.
        assertEquals("72.5", text(screen, R.id.weight_modify));
        assertEquals("Shanghai", text(screen, R.id.city_modify));
    }

    @Test
    public void invalidValuesAreRefusedOneAtATimeInOrder() {
        signIn();
        PersonInfoModifyActivity screen = openProfile();
        // Rows are nickname, height, weight, description and expected toast. Each row fixes the
        // field the row before failed on, so the sequence shows the check order: nickname, height,
        // weight, description. The first nickname, a space and a letter, is refused by the length
        // rule.
        String[][] cases = {
                {" a", "250", "2", "Hi", "The nickname must have 2 to 20 characters"},
                {"Runner", "250", "2", "Hi", "Please enter a valid height"},
                {"Runner", ".", "2", "Hi", "Please enter a valid height"},
                {"Runner", "180", "2", "Hi", "Please enter a valid weight"},
                {"Runner", "180", ".", "Hi", "Please enter a valid weight"},
                {"Runner", "180", "70", "Hi \uD83D\uDE00", "Emoji are not supported"},
        };
        for (String[] c : cases) {
            type(screen, R.id.nickname_modify, c[0]);
            type(screen, R.id.height_modify, c[1]);
            type(screen, R.id.weight_modify, c[2]);
            type(screen, R.id.description_modify, c[3]);
            MePage.tap(screen.getWindow().getDecorView(), "Save");
            // Each refusal shows its toast on the click, and the later checks are not reached.
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(screen.isFinishing());
        // The account keeps the nickname from signIn, so none of the refused saves was stored.
        assertEquals("Tester", AccountManager.getInstance().getNickName());

        // Long texts are cut: the nickname to 19 characters, the description to 140.
        type(screen, R.id.nickname_modify, "abcdefghijklmnopqrstuvwxyz");
        // The field drops characters past the nineteenth, so the 26-letter alphabet keeps only a
        // to s.
        assertEquals("abcdefghijklmnopqrs", text(screen, R.id.nickname_modify));
        // A fresh char array holds 150 NUL characters, and replacing them gives 150 'd'
        // characters; the field keeps 140.
        type(screen, R.id.description_modify, new String(new char[150]).replace('\0', 'd'));
        assertEquals(140, text(screen, R.id.description_modify).length());
    }
}
