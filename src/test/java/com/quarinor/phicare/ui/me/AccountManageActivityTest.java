/*
 * Tests the phone-number screen opened from the Me tab in three cases. A number is changed after
 * the current one is confirmed by SMS code. A first number and password are bound to a WeChat
 * account. A wrong code, or a number another account already has, is refused. The helpers reset
 * the toast record before each click, so a wait matches only the toast from that click. The SMS
 * codes are read back per number through MePage.smsCode.
 */
package com.quarinor.phicare.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountManageActivityTest extends AppTestSupport {

    /**
     * Shared by every test of this class in one JVM, so each call gets a new counter value.
     */
    private static int phones;

    private static String newPhone() {
        // Joins a fixed prefix, a four-digit counter and the nanosecond clock modulo 1000, which
        // is not zero-padded. Example: the first call with nanoTime ending in 042 gives
        // 1370000000142. The clock part makes repeat runs against the same account server unlikely
        // to reuse a number.
        return "1370000" + String.format("%04d", ++phones) + (System.nanoTime() % 1000);
    }

    /**
     * Takes any root view, so the tests can pass the window's decor view.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(AccountManageActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Asks for a code (to the number typed, or the current one) and types what the stand-in sent. */
    private static void typeCodeSentTo(AccountManageActivity screen, String phone) {
        // Without this reset a sent-code toast from an earlier request would end the wait at once.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_account_send_code).performClick();
        waitFor(() -> ShadowToast.showedToast("The SMS code has been sent"));
        type(screen.getWindow().getDecorView(), R.id.et_account_code, MePage.smsCode(phone));
    }

    private static void submitAndWaitFor(AccountManageActivity screen, String toast) {
        ShadowToast.reset();
        screen.findViewById(R.id.btn_account_submit).performClick();
        waitFor(() -> ShadowToast.showedToast(toast));
    }

    @Test
    public void changeThePhoneNumberAfterConfirmingTheCurrentOne() {
        String old = signIn();
        AccountManageActivity screen = MePage.open("Phone number", AccountManageActivity.class);
        assertEquals(old, text(screen, R.id.tv_account_phone));
        // While the current number is being confirmed, the field for a new number stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.et_account_phone).getVisibility());

        typeCodeSentTo(screen, old);
        screen.findViewById(R.id.btn_account_submit).performClick();
        // The new-number field appearing shows that the confirmation step passed and the second
        // step began.
        waitFor(() -> screen.findViewById(R.id.et_account_phone).getVisibility() == View.VISIBLE);
        assertEquals("Now enter the new number and its SMS code.", text(screen, R.id.tv_account_step));

        String fresh = newPhone();
        type(screen.getWindow().getDecorView(), R.id.et_account_phone, fresh);
        typeCodeSentTo(screen, fresh);
        submitAndWaitFor(screen, "The phone number has been saved");
        assertTrue(screen.isFinishing());
        assertEquals(fresh, AccountManager.getInstance().getPhoneNumber());
        // Signing in again with the new number checks that the server holds it, not only
        // AccountManager's local copy.
        MePage.signInAgain(fresh, "secret1");
        assertEquals(fresh, AccountManager.getInstance().getPhoneNumber());
    }

    @Test
    public void bindANumberToAWeChatAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wechat).performClick();
        // WeChat sign-in creates an account with no phone number and closes the sign-in page.
        waitFor(login::isFinishing);
        AccountManageActivity screen = MePage.open("Phone number", AccountManageActivity.class);
        assertEquals("No phone number bound", text(screen, R.id.tv_account_phone));
        // With no number yet, the screen skips confirmation and asks for a password along with the
        // number.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_account_password).getVisibility());

        String phone = newPhone();
        type(screen.getWindow().getDecorView(), R.id.et_account_phone, phone);
        typeCodeSentTo(screen, phone);
        type(screen.getWindow().getDecorView(), R.id.et_account_password, "secret3");
        submitAndWaitFor(screen, "The phone number has been saved");
        assertEquals(phone, AccountManager.getInstance().getPhoneNumber());
        MePage.signInAgain(phone, "secret3");
        assertEquals(phone, AccountManager.getInstance().getPhoneNumber());
    }

    @Test
    public void aWrongCodeOrATakenNumberIsRefused() {
        String taken = signIn();
        // The first sign-in's number becomes the taken one; the second account is the one whose
        // number is edited.
        String old = signIn();
        AccountManageActivity screen = MePage.open("Phone number", AccountManageActivity.class);
        // Submitting with no number and no code is rejected before any request.
        submitAndWaitFor(screen, "Please enter the phone number and the SMS code");

        typeCodeSentTo(screen, old);
        String code = text(screen, R.id.et_account_code);
        type(screen.getWindow().getDecorView(), R.id.et_account_code,
                code.equals("000000") ? "111111" : "000000");
        submitAndWaitFor(screen, "Wrong SMS code");
        // A wrong code keeps the screen on the confirmation step.
        assertEquals(View.GONE, screen.findViewById(R.id.et_account_phone).getVisibility());

        type(screen.getWindow().getDecorView(), R.id.et_account_code, code);
        screen.findViewById(R.id.btn_account_submit).performClick();
        waitFor(() -> screen.findViewById(R.id.et_account_phone).getVisibility() == View.VISIBLE);
        type(screen.getWindow().getDecorView(), R.id.et_account_phone, taken);
        typeCodeSentTo(screen, taken);
        submitAndWaitFor(screen, "This phone number is already registered");
        assertFalse(screen.isFinishing());
        // The refused change leaves the screen open and the account's number unchanged.
        assertEquals(old, AccountManager.getInstance().getPhoneNumber());
    }
}
