/*
 * Drives the change-password screen through Robolectric. A signed-in account opens the screen from
 * the me page, the three fields are filled, and the button is clicked. The tests then check
 * toasts, whether the screen finishes, and the account singleton. One test follows a successful
 * change to the login screen and a sign-in with the new password. One walks the local input checks
 * in order, and one checks that a server refusal of the current password leaves screen and session
 * in place. The tests type "secret1" as the current password of the account that signIn creates.
 */
package com.quarinor.phicare.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest extends AppTestSupport {

    /**
     * Overwrites all three fields at once, so a loop can reuse one open screen for several cases
     * without clearing it.
     */
    private static void fill(ModifyPasswordActivity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.old_password_modify)).setText(old);
        ((EditText) screen.findViewById(R.id.new_password_modify)).setText(fresh);
        ((EditText) screen.findViewById(R.id.new_password_confirm_modify)).setText(confirm);
    }

    @Test
    public void changeThePasswordThenSignInWithTheNewOne() {
        String phone = signIn();
        ModifyPasswordActivity screen = MePage.open("Change password", ModifyPasswordActivity.class);
        fill(screen, "secret1", "secret2", "secret2");
        screen.findViewById(R.id.modify_password_btn).performClick();
        // The change runs in the background; the screen finishing marks its success, and the toast
        // is checked only after that.
        waitFor(screen::isFinishing);
        assertTrue(ShadowToast.showedToast("The password has been changed"));

        // A successful change ends the session: the next screen is the login and the account id is
        // emptied, so the user must sign in again.
        Intent next = MePage.nextScreen(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountManager.getInstance().getId().isEmpty());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen arrives with the phone number of the account that was signed out, so
        // only the new password has to be typed.
        assertEquals(phone, ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) login.findViewById(R.id.et_password)).setText("secret2");
        login.findViewById(R.id.btn_submit).performClick();
        waitFor(login::isFinishing);
        // The sign-in with "secret2" restores an account with the same phone, which shows the
        // server now holds the new password.
        assertEquals(phone, AccountManager.getInstance().getPhoneNumber());
    }

    @Test
    public void inputIsCheckedInOrderBeforeTheServer() {
        signIn();
        ModifyPasswordActivity screen = MePage.open("Change password", ModifyPasswordActivity.class);
        // The button stays disabled until every field holds text; a single empty field, here the
        // new password, keeps it disabled.
        assertFalse(screen.findViewById(R.id.modify_password_btn).isEnabled());
        fill(screen, "secret1", "", "secret2");
        assertFalse(screen.findViewById(R.id.modify_password_btn).isEnabled());

        // Rows are old, new, confirm and expected toast. Each row fails exactly one check, ordered
        // as the screen applies them: a too-short new password, then two copies that differ, then
        // a new password equal to the old.
        String[][] cases = {
                {"secret1", "short", "short", "Please enter a valid new password"},
                {"secret1", "secret2", "secret3", "The two new passwords do not match"},
                {"secret1", "secret1", "secret1", "The new password is the same as the current one"},
        };
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2]);
            assertTrue(screen.findViewById(R.id.modify_password_btn).isEnabled());
            screen.findViewById(R.id.modify_password_btn).performClick();
            // These refusals happen on the click itself, before any server call, so the latest
            // toast is read without waiting.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the local refusals closes the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aWrongCurrentPasswordKeepsTheScreenAndTheSession() {
        signIn();
        ModifyPasswordActivity screen = MePage.open("Change password", ModifyPasswordActivity.class);
        fill(screen, "wrong1", "secret2", "secret2");
        screen.findViewById(R.id.modify_password_btn).performClick();
        // This refusal comes back from the server, so unlike the local checks it has to be
        // awaited.
        waitFor(() -> ShadowToast.showedToast("The current password is wrong"));
        assertFalse(screen.isFinishing());
        assertFalse(AccountManager.getInstance().getId().isEmpty());
        // The typed new password is kept in its field, so only the current password needs
        // correcting.
        assertEquals("secret2",
                ((EditText) screen.findViewById(R.id.new_password_modify)).getText().toString());
    }
}
