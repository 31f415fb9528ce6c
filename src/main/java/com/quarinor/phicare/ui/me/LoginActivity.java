/*
 * Switches one form among sign-in, register and reset-password modes by showing or hiding the SMS
 * code row and relabelling the title, submit button and toggle link; submit branches on the
 * current mode. Every route to being signed in ends in signIn(UserAccount): phone and password, a
 * successful registration, or the WeChat or QQ profile that the Umeng share API hands to
 * authListener. That method chains loginManager.login and submitLogin. Only after both succeed
 * does it open the screen picked by signedInScreen and close this page. Request failures from
 * every path become toasts through the shared Callback class.
 */
package com.quarinor.phicare.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import com.quarinor.account.AccountConfig;
import com.quarinor.account.AccountManager;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.data.model.UserAccount;
import com.quarinor.account.request.LoginManager;
import com.quarinor.account.request.RegisterRequest;
import com.quarinor.account.request.ResetPasswordRequest;
import com.quarinor.account.request.SendSmsCodeRequest;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.util.UmengUtils;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.me.info.PersonInfoSettingActivity;

/**
 * Sign-in page: signs in with phone and password or with WeChat or QQ, registers with an SMS
 * code, resets a forgotten password with an SMS code. Started with the extra "phone_number" it fills the number in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_PHONE_NUMBER = "phone_number";

    private static final int MODE_LOGIN = 0;
    private static final int MODE_REGISTER = 1;
    private static final int MODE_RESET = 2;

    /**
     * Read by submit and the register link to decide what a tap does; changed only through
     * showMode.
     */
    private int mode = MODE_LOGIN;

    private TextView titleView;
    private EditText phoneEdit;
    private View codeLayout;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button submitButton;
    private TextView registerView;
    private TextView forgetPasswordView;

    /**
     * One manager serves every sign-in attempt, both its login and its submitLogin step.
     */
    private final LoginManager loginManager = new LoginManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        titleView = (TextView) findViewById(R.id.tv_title);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeLayout = findViewById(R.id.ll_code);
        codeEdit = (EditText) findViewById(R.id.et_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        submitButton = (Button) findViewById(R.id.btn_submit);
        registerView = (TextView) findViewById(R.id.tv_register);
        forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
        findViewById(R.id.btn_send_code).setOnClickListener(this);
        findViewById(R.id.btn_wechat).setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        String phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        if (phoneNumber != null) {
            phoneEdit.setText(phoneNumber);
        }
        // Sets the mode-dependent texts and visibility, replacing whatever the layout declares.
        showMode(MODE_LOGIN);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_submit) {
            submit();
        } else if (id == R.id.btn_send_code) {
            // Sends to the trimmed phone field as it is. Success only toasts, and failures go
            // through Callback.onFailure.
            new SendSmsCodeRequest().sendSmsCode(text(phoneEdit), new Callback() {
                @Override
                public void onSuccess() {
                    toast(R.string.login_code_sent);
                }
            });
        } else if (id == R.id.btn_wechat || id == R.id.btn_qq) {
            // The platform's answer arrives in authListener, not here.
            UMShareAPI.get(this).getPlatformInfo(this,
                    id == R.id.btn_wechat ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.QQ, authListener);
        } else if (id == R.id.tv_register) {
            // Acts as a toggle: from sign-in it opens registration, and from register or reset it
            // returns to sign-in, where showMode labels it as back.
            showMode(mode == MODE_LOGIN ? MODE_REGISTER : MODE_LOGIN);
        } else if (id == R.id.tv_forget_password) {
            showMode(MODE_RESET);
        }
    }

    private void showMode(int newMode) {
        mode = newMode;
        titleView.setText(mode == MODE_LOGIN ? R.string.login_title
                : mode == MODE_REGISTER ? R.string.login_register : R.string.login_forget_password);
        submitButton.setText(mode == MODE_LOGIN ? R.string.login_sign_in
                : mode == MODE_REGISTER ? R.string.login_register : R.string.login_reset_password);
        registerView.setText(mode == MODE_LOGIN ? R.string.login_register : R.string.login_back);
        // The code row is needed by both register and reset, so it is hidden only when signing in.
        codeLayout.setVisibility(mode == MODE_LOGIN ? View.GONE : View.VISIBLE);
        forgetPasswordView.setVisibility(mode == MODE_LOGIN ? View.VISIBLE : View.GONE);
    }

    private void submit() {
        final String phone = text(phoneEdit);
        final String password = text(passwordEdit);
        // In sign-in mode the emptiness check is left to signIn, which shows the same prompt when
        // login returns no request.
        if (mode == MODE_LOGIN) {
            signIn(phone, password);
        } else if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            toast(R.string.login_enter_phone_password);
        } else if (mode == MODE_REGISTER) {
            // Argument order here is phone, password, code. A successful registration signs in at
            // once with the same credentials.
            new RegisterRequest().register(phone, password, text(codeEdit), new Callback() {
                @Override
                public void onSuccess() {
                    signIn(phone, password);
                }
            });
        } else {
            // Argument order here is phone, code, password, unlike register.
            new ResetPasswordRequest().resetPassword(phone, text(codeEdit), password,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            toast(R.string.login_password_reset);
                            // Clears the field so the new password must be typed to sign in.
                            passwordEdit.setText("");
                            showMode(MODE_LOGIN);
                        }
                    });
        }
    }

    /**
     * Signs in with the WeChat or QQ account that the platform's sign-in handed over.
     */
    private final UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Any platform other than WEIXIN is treated as QQ, matching the two buttons that start
            // this flow.
            boolean wechat = platform == SHARE_MEDIA.WEIXIN;
            UserAccount account = new UserAccount(wechat ? "wechat" : "qq");
            if (wechat) {
                account.setWechatAppId(UmengUtils.WECHAT_APP_ID);
                // Keys come from the map the platform returned; a missing key gives null.
                account.setWechatOpenId(data.get("openid"));
                account.setUnionId(data.get("unionid"));
            } else {
                account.setQqAppId(UmengUtils.QQ_APP_ID);
                account.setQqOpenId(data.get("openid"));
            }
            account.setAccessToken(data.get("accessToken"));
            account.setNickname(data.get("name"));
            // Only the string "1" maps to 1; any other value, including null, maps to 0.
            account.setGender("1".equals(data.get("gender")) ? 1 : 0);
            account.setHeadPicture(data.get("iconurl"));
            account.setCity(data.get("city"));
            account.setProvince(data.get("province"));
            account.setCountry(data.get("country"));
            signIn(account);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            toast(R.string.login_third_party_failed);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    private void signIn(String phone, String password) {
        UserAccount account = new UserAccount("phone");
        account.setPhoneNumber(phone);
        account.setPassword(password);
        signIn(account);
    }

    /**
     * Signs in at the accounts server, then opens the session at the user-account server, which
     * answers the profile.
     */
    void signIn(final UserAccount account) {
        // Device id and app id are added here, so every route sends them.
        account.setDeviceId(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID));
        account.setAppId(AccountConfig.getAppId());
        // submitLogin runs only after login succeeds, and onSignedIn only after both do. A failure
        // at either step toasts through Callback and keeps the page open.
        Object request = loginManager.login(account, true, new Callback() {
            @Override
            public void onSuccess() {
                loginManager.submitLogin(account, new Callback() {
                    @Override
                    public void onSuccess() {
                        onSignedIn();
                    }
                });
            }
        });
        // A null request is taken to mean the input was not accepted, so no call was made.
        if (request == null) {
            toast(R.string.login_enter_phone_password);
        }
    }

    private void onSignedIn() {
        toast(R.string.login_signed_in);
        // Finishing after starting the next screen means Back from there does not return to
        // sign-in.
        startActivity(signedInScreen(this));
        finish();
    }

    /**
     * Where a signed-in user goes: the profile wizard while the profile is incomplete, else the
     * main page.
     */
    public static Intent signedInScreen(Context context) {
        // Decides from the profile state at the time of the call, so the caller should call it
        // after signing in.
        return new Intent(context, AccountManager.getInstance().isInfoComplete()
                ? MainPageActivity.class : PersonInfoSettingActivity.class);
    }

    private static String text(EditText edit) {
        // Trimmed, so a field holding only spaces counts as empty.
        return edit.getText().toString().trim();
    }

    private void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the error of a failed request: the accounts server's codes 6 and 7 (no such account,
     * wrong password), 3 (wrong SMS code), 4 (number already registered), else the code itself.
     */
    private abstract class Callback implements ResultCallback {
        /**
         * Each use supplies its own onSuccess; all of them share this failure handling.
         */
        @Override
        public void onFailure(int errorCode) {
            switch (errorCode) {
                case 6:
                case 7:
                    toast(R.string.login_error_password);
                    break;
                case 3:
                    toast(R.string.login_error_code);
                    break;
                case 4:
                    toast(R.string.login_error_phone_taken);
                    break;
                default:
                    // Any other code, for example 5, is passed as the format argument of
                    // login_error_failed.
                    Toast.makeText(LoginActivity.this,
                            getString(R.string.login_error_failed, errorCode),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
