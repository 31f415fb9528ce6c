/*
 * Tests the sign-in page against account endpoints controlled through StandIns. It covers
 * registering and resetting a password by SMS code, password sign-in and its errors, WeChat and QQ
 * sign-in, and three session events: a logout push, ended sessions and expired access tokens.
 * register opens a new LoginActivity, switches it to the register form and submits it through
 * fillWithCode. fillWithCode waits for the sent-code toast before reading the code back. Several
 * tests register first, clear AccountManager to sign out, then act on a new activity.
 */
package com.quarinor.phicare.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quarinor.account.AccountManager;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.request.ChangePasswordRequest;
import com.quarinor.account.request.PersonInfoLoader;
import com.quarinor.phicare.AppTestSupport;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.me.info.PersonInfoSettingActivity;
import com.quarinor.standin.StandIns;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

    /**
     * Counter shared by every test in this class, so each generated number differs within one run.
     */
    private static int phones;

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String newPhone() {
        // Same scheme as the phone screen's test but with another prefix, so the two classes'
        // numbers cannot clash.
        return "1380000" + String.format("%04d", ++phones) + (System.nanoTime() % 1000);
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(LoginActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String smsCode(String phone) {
        String json = StandIns.control("GET",
                "https://accounts.example/standin/accounts/sms?phone=" + phone);
        // Keeps only the captured value of the "code" field from the JSON text. For example,
        // {"phone":"1","code":"123456"} gives 123456. With several code fields, the greedy leading
        // .* picks the last.
        return json.replaceAll(".*\"code\":\"(\\w+)\".*", "$1");
    }

    /** Fills the register or reset form with a code that the stand-in "sent". */
    private static void fillWithCode(LoginActivity activity, String phone, String password) {
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.btn_send_code);
        // The code exists only once sending has succeeded, so reading it before this toast could
        // return nothing useful.
        waitForToast("The SMS code has been sent");
        type(activity, R.id.et_code, smsCode(phone));
        type(activity, R.id.et_password, password);
        click(activity, R.id.btn_submit);
    }

    private String register(String phone, String password) {
        LoginActivity activity = open();
        click(activity, R.id.tv_register);
        fillWithCode(activity, phone, password);
        waitFor(activity::isFinishing);
        // Read after the page finishes, when AccountManager holds the new account.
        return AccountManager.getInstance().getId();
    }

    @Test
    public void registerWithSmsCodeSignsIn() {
        String phone = newPhone();
        String id = register(phone, "secret1");
        assertFalse(id.isEmpty());
        assertEquals(phone, AccountManager.getInstance().getPhoneNumber());
        assertFalse(AccountManager.getInstance().getToken().isEmpty());
    }

    @Test
    public void signInWithPhoneAndPassword() {
        String phone = newPhone();
        String id = register(phone, "secret1");
        // Signs out locally so the next page starts with no account.
        AccountManager.getInstance().clear();

        LoginActivity activity = open();
        type(activity, R.id.et_phone, phone);
        type(activity, R.id.et_password, "secret1");
        click(activity, R.id.btn_submit);
        waitFor(activity::isFinishing);
        assertEquals(id, AccountManager.getInstance().getId());
    }

    @Test
    public void wrongPasswordAndBlankFieldsShowTheirErrors() {
        String phone = newPhone();
        register(phone, "secret1");
        AccountManager.getInstance().clear();

        LoginActivity activity = open();
        type(activity, R.id.et_phone, phone);
        click(activity, R.id.btn_submit);
        // The blank password is caught on the page itself, so the toast is asserted without
        // waiting.
        assertEquals("Enter the phone number and the password", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_password, "wrong");
        click(activity, R.id.btn_submit);
        waitForToast("Wrong phone number or password");
        assertFalse(activity.isFinishing());
        // A wrong password keeps the page open and leaves AccountManager signed out.
        assertTrue(AccountManager.getInstance().getId().isEmpty());
    }

    @Test
    public void resetForgottenPasswordWithSmsCode() {
        String phone = newPhone();
        register(phone, "secret1");
        AccountManager.getInstance().clear();

        LoginActivity activity = open();
        click(activity, R.id.tv_forget_password);
        fillWithCode(activity, phone, "secret2");
        // After the reset the same page stays open, so the new password is used on it directly.
        waitForToast("The password has been reset");

        type(activity, R.id.et_password, "secret2");
        click(activity, R.id.btn_submit);
        waitFor(activity::isFinishing);
        assertEquals(phone, AccountManager.getInstance().getPhoneNumber());
    }

    @Test
    public void weChatSignInOpensTheProfileWizardOfANewAccount() {
        LoginActivity activity = open();
        click(activity, R.id.btn_wechat);
        waitFor(activity::isFinishing);
        assertFalse(AccountManager.getInstance().getId().isEmpty());
        assertEquals("WeChat user", AccountManager.getInstance().getNickName());
        // A new WeChat account is sent on to the profile wizard after signing in.
        assertEquals(PersonInfoSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qqSignInSignsInTheQqAccount() {
        LoginActivity activity = open();
        click(activity, R.id.btn_qq);
        waitFor(activity::isFinishing);
        assertFalse(AccountManager.getInstance().getId().isEmpty());
        assertEquals("QQ user", AccountManager.getInstance().getNickName());
    }

    @Test
    public void logoutPushLeadsToSignIn() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        PushAgent.getInstance(RuntimeEnvironment.getApplication())
                .deliverCustomMessage("{\"type\":\"logout\"}").join();
        waitFor(() -> AccountManager.getInstance().getId().isEmpty());
        // The login screen is started from the application rather than from an activity, so it is
        // read from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void endedSessionLeadsToSignIn() {
        String phone = newPhone();
        register(phone, "secret1");
        StandIns.control("POST", "https://accounts.example/standin/accounts/expire-sessions");

        // Any authenticated call, here loading the person info, runs into the ended session.
        new PersonInfoLoader().loadPersonInfo(new Result());
        waitFor(() -> AccountManager.getInstance().getId().isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen opened after the session ends gets the signed-out phone number as an
        // extra.
        assertEquals(phone, next.getStringExtra(LoginActivity.EXTRA_PHONE_NUMBER));
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() {
        register(newPhone(), "secret1");
        StandIns.control("POST", "https://accounts.example/standin/accounts/expire-access-tokens");

        Result result = new Result();
        new ChangePasswordRequest().changePassword("secret2", "secret1", result);
        waitFor(() -> result.outcome.get() != null);
        // The call succeeds only if the expired token was refreshed and the request retried;
        // otherwise it would report a failure code.
        assertEquals("ok", result.outcome.get());
    }

    /**
     * Records the callback's outcome as ok or as failed followed by the error code. The
     * AtomicReference lets the polling test see the value once the callback sets it.
     */
    private static class Result implements ResultCallback {
        final AtomicReference<String> outcome = new AtomicReference<>();

        @Override
        public void onSuccess() {
            outcome.set("ok");
        }

        @Override
        public void onFailure(int errorCode) {
            outcome.set("failed " + errorCode);
        }
    }
}
