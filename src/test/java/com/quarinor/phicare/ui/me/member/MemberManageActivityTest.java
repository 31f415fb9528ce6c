/*
 * Tests the family member list in MemberManageActivity together with its MemberInfoFormActivity.
 * It covers adding, editing and deleting members, the fallback of the current member, the profile
 * carried over from the sign-up wizard, form validation and the family's size limit. The list is
 * read as laid-out child rows, each named by its my_member_name view, with the add row last;
 * list() populates the rows first, and the tall screen qualifier leaves room for ten. Forms are
 * built from the intent the list starts, and their result is handed back to the list by hand.
 * kept() reads the member state the scale service holds for the signed-in user, so each test
 * checks what was saved, not only what the screen shows.
 */
package com.quarinor.phicare.ui.me.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.me.MePage;
import com.quarinor.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 30: the family members, listed, added, changed and deleted at the scale stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MemberManageActivityTest extends AppTestSupport {

    private MemberManageActivity manage;
    private Intent manageIntent;
    /**
     * The last form request, kept so that returnToList answers the matching one.
     */
    private ShadowActivity.IntentForResult request;

    /** Signs in and opens the family members from the me page. */
    private void openMembers() {
        signIn();
        MainPageActivity home = openHome("No scale connected");
        home.findViewById(R.id.tab_me).performClick();
        ListView list = (ListView) home.findViewById(R.id.lv_me);
        list.performItemClick(null, Arrays.asList(home.getResources()
                .getStringArray(R.array.me_list)).indexOf("Family members"), 0);
        manageIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(MemberManageActivity.class.getName(),
                manageIntent.getComponent().getClassName());
        reopen();
        // At the start there are two rows: the user's own member and the add row.
        waitFor(() -> rows().size() == 2);
    }

    private void reopen() {
        // Rebuilding from the saved intent gives a fresh list screen, which fetches the members
        // again.
        manage = Robolectric.buildActivity(MemberManageActivity.class, manageIntent).setup()
                .visible().get();
    }

    private ListView list() {
        ListView list = (ListView) manage.findViewById(R.id.member_manage_list);
        // populateItems lays out the adapter's rows as child views, which rows() and row() read.
        shadowOf(list).populateItems();
        return list;
    }

    /** The rows' names; the add row last, as "+". */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.my_member_name);
            // Only member rows carry a name view, so the add row reads as "+".
            names.add(name == null ? "+" : name.getText().toString());
        }
        return names;
    }

    private View row(String name) {
        // The index among the names is also the child index, since rows() reads the children in
        // order; the name must be on screen.
        return list().getChildAt(rows().indexOf(name));
    }

    /** Opens the form that the tapped view starts. */
    private MemberInfoFormActivity openForm(View tapped) {
        tapped.performClick();
        request = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(MemberInfoFormActivity.class.getName(),
                request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(MemberInfoFormActivity.class, request.intent).setup()
                .visible().get();
    }

    /** Hands the finished form's result back to the list. */
    private void returnToList(MemberInfoFormActivity form) {
        // Saving runs asynchronously, so the test waits for the form to finish before reading its
        // result.
        waitFor(form::isFinishing);
        shadowOf(manage).receiveResult(request.intent, shadowOf(form).getResultCode(),
                shadowOf(form).getResultIntent());
    }

    private static void type(MemberInfoFormActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void pickBirthday(MemberInfoFormActivity form, int year, int month, int day) {
        form.findViewById(R.id.member_form_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The helper takes months counted from 1, while DatePickerDialog counts from 0: month 5 is
        // set as 4.
        picker.updateDate(year, month - 1, day);
        // The positive button writes the picked day into the birthday field; idling lets the text
        // appear.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
    }

    private static void tapDone(MemberInfoFormActivity form) {
        MePage.tap(form.findViewById(R.id.phiTitleBar), "Done");
    }

    /** The member of this name as the scale stand-in keeps it, or null. */
    private static JsonObject kept(String nickname) {
        // Queries the member state held for the current account id and scans its members array by
        // nickname. The first match wins, and null means no member has that name.
        JsonObject state = new JsonParser().parse(StandIns.control("GET",
                "https://app-api.example:20011/standin/scale/state?userId="
                        + AccountManager.getInstance().getId())).getAsJsonObject();
        for (JsonElement member : state.getAsJsonArray("members")) {
            if (nickname.equals(member.getAsJsonObject().get("nickname").getAsString())) {
                return member.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void addChangeAndDeleteAFamilyMember() {
        openMembers();

        // Add: the form, the gender confirmation, the avatar to the file service.
        MemberInfoFormActivity form = openForm(list().findViewById(R.id.my_member_add));
        type(form, R.id.member_form_name, "Kid");
        form.findViewById(R.id.member_form_female).performClick();
        type(form, R.id.member_form_height, "120");
        type(form, R.id.member_form_weight, "25.5");
        pickBirthday(form, 2015, 5, 5);
        assertEquals("2015-05-05",
                ((TextView) form.findViewById(R.id.member_form_birthday)).getText().toString());
        tapDone(form);
        // Saving a new member first asks to confirm the gender; the dialog's right button accepts,
        // and the save goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_confirm_right).performClick();
        returnToList(form);
        assertEquals("The member has been added", ShadowToast.getTextOfLatestToast());
        waitFor(() -> rows().contains("Kid"));
        assertEquals(3, rows().size());
        JsonObject kid = kept("Kid");
        // Female is kept as sex 0, just as the wizard keeps a woman's gender as "0".
        assertEquals(0, kid.get("sex").getAsInt());
        assertEquals(120f, kid.get("height").getAsFloat(), 0f);
        // The typed weight is kept multiplied by 1000: 25.5 becomes 25500.
        assertEquals(25500f, kid.get("weight").getAsFloat(), 0f);
        // The picked day is kept with a midnight time appended.
        assertEquals("2015-05-05 00:00:00", kid.get("birthday").getAsString());
        // The avatar goes to the file service, and the member keeps its https address.
        assertTrue(kid.get("headPicture").getAsString(),
                kid.get("headPicture").getAsString().startsWith("https://"));

        // Change: the form shows the member, its gender cannot change.
        form = openForm(row("Kid").findViewById(R.id.my_member_area));
        assertEquals("Kid", ((TextView) form.findViewById(R.id.member_form_name)).getText().toString());
        assertEquals("25.5", ((TextView) form.findViewById(R.id.member_form_weight)).getText().toString());
        // Editing shows the member's values but disables the gender choice.
        assertFalse(form.findViewById(R.id.member_form_female).isEnabled());
        type(form, R.id.member_form_name, "Kiddo");
        type(form, R.id.member_form_weight, "26");
        tapDone(form);
        returnToList(form);
        assertEquals("The member has been updated", ShadowToast.getTextOfLatestToast());
        waitFor(() -> rows().contains("Kiddo"));
        assertEquals(26000f, kept("Kiddo").get("weight").getAsFloat(), 0f);
        // The same memberId before and after shows the edit changed the member in place rather
        // than adding a new one.
        assertEquals(kid.get("memberId").getAsString(), kept("Kiddo").get("memberId").getAsString());

        // Delete.
        row("Kiddo").findViewById(R.id.my_member_remove).performClick();
        waitFor(() -> rows().size() == 2);
        assertFalse(rows().contains("Kiddo"));
        // Null means the service no longer holds the member.
        assertNull(kept("Kiddo"));
    }

    @Test
    public void deletingTheCurrentMemberFallsBackToTheOwnOneWhichStays() {
        openMembers();
        MemberManager members = MemberManager.getInstance(manage);
        String own = members.getCurrentMemberId();
        // addMember adds Kid through the service and returns its id, which is made current; reopen
        // then lets the list show it.
        members.setCurrentMemberId(addMember("Kid"));

        reopen();
        waitFor(() -> rows().contains("Kid"));
        row("Kid").findViewById(R.id.my_member_remove).performClick();
        waitFor(() -> !rows().contains("Kid"));
        // Deleting the current member puts the user's own member back as current.
        assertEquals(own, members.getCurrentMemberId());

        // The user's own member is refused by the service: the list is fetched again and keeps it.
        AtomicReference<List<MemberInfo>> fetched = new AtomicReference<>();
        // The listener receives each members list fetched, so the refetch that follows the refusal
        // can be awaited.
        members.addListener(fetched::set);
        list().getChildAt(0).findViewById(R.id.my_member_remove).performClick();
        waitFor(() -> fetched.get() != null);
        // The refetched list holds only the own member, and the screen keeps its two rows.
        assertEquals(1, fetched.get().size());
        assertEquals(2, rows().size());
        assertEquals(own, members.getCurrentMember().getMemberId());
        // "Tester" is the own member's nickname as the service keeps it, and its id is unchanged.
        assertEquals(own, kept("Tester").get("memberId").getAsString());
    }

    @Test
    public void theOwnRowIsTheProfileOfANewUsersWizard() {
        MePage.signUpAsAWoman("Tess");
        manage = MePage.open("Family members", MemberManageActivity.class);
        waitFor(() -> rows().size() == 2);
        assertEquals("Tess", rows().get(0));
        MemberInfoFormActivity form = openForm(list().getChildAt(0).findViewById(R.id.my_member_area));
        assertTrue(((CompoundButton) form.findViewById(R.id.member_form_female)).isChecked());
        // The own member's height matches the 160 that the wizard's height step starts at.
        assertEquals("160", ((TextView) form.findViewById(R.id.member_form_height)).getText().toString());
    }

    @Test
    public void aFullFamilyOrAnIncompleteFormAddsNoMember() {
        openMembers();
        MemberInfoFormActivity form = openForm(list().findViewById(R.id.my_member_add));
        // Each fix below exposes the next error, so the form checks nickname, then weight, then
        // height, then birthday, and toasts only the first failing check.
        type(form, R.id.member_form_name, "K");
        tapDone(form);
        assertEquals("The nickname must have 2 to 20 characters", ShadowToast.getTextOfLatestToast());
        type(form, R.id.member_form_name, "Kid");
        type(form, R.id.member_form_weight, "2");
        tapDone(form);
        assertEquals("Please enter a valid weight", ShadowToast.getTextOfLatestToast());
        type(form, R.id.member_form_weight, "25");
        type(form, R.id.member_form_height, "300");
        tapDone(form);
        assertEquals("Please enter a valid height", ShadowToast.getTextOfLatestToast());
        type(form, R.id.member_form_height, "120");
        tapDone(form);
        assertEquals("Please choose a valid birthday", ShadowToast.getTextOfLatestToast());
        // A refused form stays open and sends nothing to the service.
        assertFalse(form.isFinishing());
        assertNull(kept("Kid"));

        // Nine members fill the family: the add row then only says so.
        for (int i = 1; i <= 8; i++) {
            addMember("Member " + i);
        }
        reopen();
        waitFor(() -> rows().size() == 10);
        // Cleared so that the null check below sees only what the full add row starts.
        shadowOf(manage).clearNextStartedActivities();
        list().getChildAt(9).findViewById(R.id.my_member_add).performClick();
        assertEquals("The family is full: no more members can be added",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manage).getNextStartedActivity());
    }
}
