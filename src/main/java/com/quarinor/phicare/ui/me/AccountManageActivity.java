/*
 * The screen runs a small step machine held in step. onCreate picks STEP_BIND or STEP_VERIFY_OLD
 * from the stored number, and showStep changes which fields are shown. Both buttons go through
 * onClick, which reads the target number and the code: the send button asks for an SMS code, and
 * the submit button hands off to submit, which picks the request by step. A successful request
 * either moves on to STEP_NEW_PHONE or ends the screen with RESULT_OK. Every failure goes through
 * the shared Callback, which can end the session.
 */
package com.quarinor.phicare.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.account.ResultCallback;
import com.quarinor.account.request.PhoneBinder;
import com.quarinor.account.request.PhoneLoginRequester;
import com.quarinor.account.request.SendSmsCodeRequest;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;

/**
 * The account's phone number. Without one (a WeChat or QQ account) the user binds a number with
 * an SMS code and a password for it (PhoneBinder). With one, the user first confirms the current
 * number with an SMS code, then gives the new number and its SMS code (PhoneLoginRequester).
 */
public class AccountManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only STEP_VERIFY_OLD leads on to another step; the other two end with the number saved.
     */
    static final int STEP_BIND = 0;
    static final int STEP_VERIFY_OLD = 1;
    static final int STEP_NEW_PHONE = 2;

    /** Errors of the accounts server. */
    private static final int ERROR_WRONG_CODE = 3;
    private static final int ERROR_PHONE_TAKEN = 4;
    /**
     * Code 5 shows no toast; it ends the session through navigateToLogin.
     */
    private static final int ERROR_TOKEN_EXPIRED = 5;

    /**
     * targetPhone, onClick and submit all read this, so showStep must run before any button press;
     * onCreate makes sure it does.
     */
    private int step;
    private TextView phoneView;
    private TextView stepView;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        TitleBarUtils.setupBackTitleBar(this, R.string.account_manage);
        phoneView = (TextView) findViewById(R.id.tv_account_phone);
        stepView = (TextView) findViewById(R.id.tv_account_step);
        phoneEdit = (EditText) findViewById(R.id.et_account_phone);
        passwordEdit = (EditText) findViewById(R.id.et_account_password);
        codeEdit = (EditText) findViewById(R.id.et_account_code);
        submitButton = (Button) findViewById(R.id.btn_account_submit);
        findViewById(R.id.btn_account_send_code).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        String phone = AccountManager.getInstance().getPhoneNumber();
        phoneView.setText(TextUtils.isEmpty(phone) ? getString(R.string.account_phone_none) : phone);
        // An empty or null stored number means no phone is bound yet.
        showStep(TextUtils.isEmpty(phone) ? STEP_BIND : STEP_VERIFY_OLD);
    }

    private void showStep(int newStep) {
        step = newStep;
        // The code field is cleared on each step change, so a code sent to the old number is not
        // submitted again with the new one.
        codeEdit.setText("");
        stepView.setText(step == STEP_BIND ? R.string.account_bind_tip
                : step == STEP_VERIFY_OLD ? R.string.account_verify_tip
                : R.string.account_new_phone_tip);
        // While the current number is being confirmed, targetPhone reads it from AccountManager,
        // so the input field is hidden.
        phoneEdit.setVisibility(step == STEP_VERIFY_OLD ? View.GONE : View.VISIBLE);
        // A password is asked for only when binding, since only PhoneBinder takes one.
        passwordEdit.setVisibility(step == STEP_BIND ? View.VISIBLE : View.GONE);
        submitButton.setText(step == STEP_VERIFY_OLD ? R.string.next : R.string.save);
    }

    /** The number the SMS code goes to: the current one while it is being confirmed. */
    private String targetPhone() {
        // With step STEP_VERIFY_OLD the SMS goes to the stored number, whatever the hidden field
        // holds; in the other steps it goes to the trimmed input.
        return step == STEP_VERIFY_OLD ? AccountManager.getInstance().getPhoneNumber()
                : phoneEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View view) {
        // Both values are read for either button, though the send button uses only the number.
        String phone = targetPhone();
        String code = codeEdit.getText().toString().trim();
        if (view.getId() == R.id.btn_account_send_code) {
            if (TextUtils.isEmpty(phone)) {
                // An empty number gets the same toast as a missing code.
                ToastUtils.showToastFromResId(R.string.account_enter_code);
            } else if (!CommonUtils.isNetworkAvailable(this)) {
                ToastUtils.showToastFromResId(R.string.please_check_net);
            } else {
                // On success the user is only told that the code was sent; failures go through
                // Callback.onFailure.
                mSubscriptions.add(new SendSmsCodeRequest().sendSmsCode(phone, new Callback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.showToastFromResId(R.string.login_code_sent);
                    }
                }));
            }
        } else if (view.getId() == R.id.btn_account_submit) {
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                ToastUtils.showToastFromResId(R.string.account_enter_code);
            } else if (step == STEP_BIND && TextUtils.isEmpty(passwordEdit.getText())) {
                ToastUtils.showToastFromResId(R.string.login_enter_phone_password);
            } else if (!CommonUtils.isNetworkAvailable(this)) {
                ToastUtils.showToastFromResId(R.string.please_check_net);
            } else {
                submit(phone, code);
            }
        }
    }

    private void submit(String phone, String code) {
        // Each step posts its own request with the values checked in onClick.
        if (step == STEP_BIND) {
            mSubscriptions.add(new PhoneBinder().bindPhone(phone, code,
                    passwordEdit.getText().toString(), new Callback() {
                        @Override
                        public void onSuccess() {
                            onPhoneSaved();
                        }
                    }));
        } else if (step == STEP_VERIFY_OLD) {
            mSubscriptions.add(new PhoneLoginRequester().loginByCode(phone, code, new Callback() {
                @Override
                public void onSuccess() {
                    // A code accepted for the current number opens the step for the new number;
                    // nothing is saved yet.
                    showStep(STEP_NEW_PHONE);
                }
            }));
        } else {
            // The requester stores the new number in AccountManager once the server has it.
            mSubscriptions.add(new PhoneLoginRequester().loginByPhoneCode(phone, code,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            onPhoneSaved();
                        }
                    }));
        }
    }

    /**
     * Both saving paths end here, with RESULT_OK for the caller.
     */
    private void onPhoneSaved() {
        ToastUtils.showToastFromResId(R.string.account_phone_saved);
        setResult(RESULT_OK);
        finish();
    }

    /** The session has ended: back to the sign-in page. */
    private void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The extra is filled before clearSession runs, so it holds the number read while the
        // session was still in place.
        intent.putExtra(LoginActivity.EXTRA_PHONE_NUMBER,
                AccountManager.getInstance().getPhoneNumber());
        startActivity(intent);
        CommonUtils.clearSession();
        finish();
    }

    /** Shows the error of a failed request. */
    private abstract class Callback implements ResultCallback {
        /**
         * The failure handling is shared, so each request only has to supply onSuccess.
         */
        @Override
        public void onFailure(int errorCode) {
            if (errorCode == ERROR_WRONG_CODE) {
                ToastUtils.showToastFromResId(R.string.login_error_code);
            } else if (errorCode == ERROR_PHONE_TAKEN) {
                ToastUtils.showToastFromResId(R.string.login_error_phone_taken);
            } else if (errorCode == ERROR_TOKEN_EXPIRED) {
                navigateToLogin();
            } else {
                // Any other code is shown by its number: for example, 7 fills the
                // login_error_failed text with 7.
                ToastUtils.showToastText(getString(R.string.login_error_failed, errorCode));
            }
        }
    }
}
