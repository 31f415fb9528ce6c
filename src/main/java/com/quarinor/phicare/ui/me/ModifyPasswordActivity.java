/*
 * Lets the user change their password through three masked fields: old, new and confirmation. Each
 * field has its own PasswordTextWatcher, which tracks whether the field is empty, enables its
 * show/hide icon and sets its text size. The submit button is enabled only while all three fields
 * hold text. A click checks the inputs locally, then the network, and only then passes the old and
 * new passwords to the presenter. The presenter answers through showResult or navigateToLogin,
 * while the activity's own onClick handles only the three show/hide icons.
 */
package com.quarinor.phicare.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.R;
import com.quarinor.phicare.presenter.me.ModifyPasswordPresenter;
import com.quarinor.phicare.presenter.me.PasswordContract;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.ui.BaseActivity;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener, PasswordContract.PasswordView {
    /**
     * Sizes passed to setTextSize: the large size once a field has text, and the medium or small
     * size while it is empty.
     */
    private static final int LARGE_TEXT_SIZE = 16;
    private static final int MEDIUM_TEXT_SIZE = 13;
    private static final int SMALL_TEXT_SIZE = 10;
    /**
     * Created and attached in onCreate; it reports back through the PasswordView methods
     * showResult and navigateToLogin.
     */
    PasswordContract.PasswordPresenter presenter;
    EditText oldPasswordView;
    EditText newPasswordView;
    EditText confirmPasswordView;
    Button submitButton;
    ImageView confirmDisplayImage;
    ImageView newDisplayImage;
    ImageView oldDisplayImage;
    /**
     * Per-field show/hide state flipped by onClick; false means the field is masked.
     */
    boolean oldPasswordVisible = false;
    boolean newPasswordVisible = false;
    boolean confirmPasswordVisible = false;
    /**
     * Emptiness flags kept by the watchers; they start true, so submit stays disabled until all
     * three fields have received text.
     */
    boolean oldPasswordEmpty = true;
    boolean newPasswordEmpty = true;
    boolean confirmPasswordEmpty = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);
        TitleBarUtils.setupBackTitleBar(this, R.string.modify_password);
        presenter = new ModifyPasswordPresenter(this);
        // Attached to the activity lifecycle before any click can reach modifyPassword.
        presenter.attach(activityLifecycle);
        oldPasswordView = (EditText) findViewById(R.id.old_password_modify);
        // Each field gets its own watcher holding that field, so afterTextChanged can tell by view
        // id which flags and icon to update.
        oldPasswordView.addTextChangedListener(new PasswordTextWatcher(oldPasswordView));

        newPasswordView = (EditText) findViewById(R.id.new_password_modify);
        newPasswordView.addTextChangedListener(new PasswordTextWatcher(newPasswordView));

        confirmPasswordView = (EditText) findViewById(R.id.new_password_confirm_modify);
        confirmPasswordView.addTextChangedListener(new PasswordTextWatcher(confirmPasswordView));

        submitButton = (Button) findViewById(R.id.modify_password_btn);
        // An anonymous listener is used because the activity's own onClick handles only the
        // show/hide icons.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordView.getText().toString();
                String newPassword = newPasswordView.getText().toString();
                String confirmPwd = confirmPasswordView.getText().toString();
                // Input errors are reported first, even when offline; the network check runs only
                // for inputs that passed validation.
                if (validateInputs(oldPassword, newPassword, confirmPwd)) {
                    if (!CommonUtils.isNetworkAvailable(ModifyPasswordActivity.this)) {
                        ToastUtils.showToastFromResId(R.string.please_check_net);
                    } else {
                        presenter.modifyPassword(oldPassword, newPassword);
                    }
                }
            }
        });
        oldDisplayImage = (ImageView) findViewById(R.id.old_pwd_display_img);
        newDisplayImage = (ImageView) findViewById(R.id.new_pwd_display_img);
        confirmDisplayImage = (ImageView) findViewById(R.id.new_pwd_display_con_img);

        oldDisplayImage.setOnClickListener(this);
        newDisplayImage.setOnClickListener(this);
        confirmDisplayImage.setOnClickListener(this);
        // The icons start disabled and a watcher enables each one once its field has text, so an
        // empty field cannot be toggled.
        confirmDisplayImage.setEnabled(false);
        newDisplayImage.setEnabled(false);
        oldDisplayImage.setEnabled(false);
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears: if the new
     * password fails isValidPassword, the length message shows even when the confirmation also
     * differs. The old password is never format-checked, only compared with the new one.
     */
    private boolean validateInputs(String oldPassword, String newPassword, String confirmPwd) {
        if (!CommonUtils.isValidPassword(newPassword)) {
            ToastUtils.showToastFromResId(R.string.password_length_error);
            return false;
        }
        if (!newPassword.equals(confirmPwd)) {
            ToastUtils.showToastFromResId(R.string.password_confirm_error);
            return false;
        }
        if (oldPassword.equals(newPassword)) {
            ToastUtils.showToastFromResId(R.string.password_same);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each case flips one field between plain text and masked input, swaps its icon to match,
        // and puts the cursor after the last character once the input type has changed.
        switch (v.getId()) {
            case R.id.old_pwd_display_img:
                if (!oldPasswordVisible) {
                    oldPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    oldPasswordVisible = true;
                    oldDisplayImage.setImageDrawable(getResources().getDrawable(R.drawable.display_password));
                } else {
                    // Masking needs both the text class and the password variation, whereas the
                    // visible branch sets only the visible-password variation.
                    oldPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    oldPasswordVisible = false;
                    oldDisplayImage.setImageDrawable(getResources().getDrawable(R.drawable.display_password_disable));
                }
                CommonUtils.moveCursorToEnd(oldPasswordView);
                break;
            case R.id.new_pwd_display_img:
                if (!newPasswordVisible) {
                    newPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPasswordVisible = true;
                    newDisplayImage.setImageDrawable(getResources().getDrawable(R.drawable.display_password));
                } else {
                    newPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordVisible = false;
                    newDisplayImage.setImageDrawable(getResources().getDrawable(R.drawable.display_password_disable));
                }
                CommonUtils.moveCursorToEnd(newPasswordView);
                break;
            case R.id.new_pwd_display_con_img:
                if (!confirmPasswordVisible) {
                    confirmPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmPasswordVisible = true;
                    confirmDisplayImage.setImageDrawable(getResources().getDrawable(R.drawable.display_password));
                } else {
                    confirmPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPasswordVisible = false;
                    confirmDisplayImage.setImageDrawable(getResources().getDrawable(R.drawable.display_password_disable));
                }
                CommonUtils.moveCursorToEnd(confirmPasswordView);
                break;
            default:
                break;
        }
    }

    /**
     * Every result id is shown as a toast, but only the success string closes the screen; any
     * other result leaves the fields in place for another try.
     */
    @Override
    public void showResult(int stringId) {
        ToastUtils.showToastFromResId(stringId);
        if (stringId == R.string.modify_password_success) {
            finish();
        }
    }

    /**
     * Opens LoginActivity with the stored phone number as the "phone_number" extra; the number is
     * read before CommonUtils.clearSession runs, and the activity then finishes.
     */
    @Override
    public void navigateToLogin() {
        // login
        Intent intent =  new Intent(this, LoginActivity.class);
        intent.putExtra("phone_number", AccountManager.getInstance().getPhoneNumber());
        startActivity(intent);
        CommonUtils.clearSession();
        finish();
    }

    /**
     * Bound to one field; the same class serves all three by comparing targetView's id with the
     * three field ids.
     */
    class PasswordTextWatcher implements TextWatcher {
        View targetView;

        public PasswordTextWatcher(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // changing 改变前
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // changed 改变中
        }

        @Override
        public void afterTextChanged(Editable s) {
            // changed 改变后
            if (s.toString().length() > 0) {
                // A non-empty field enables its icon and switches to the large text size.
                if (targetView.getId() == R.id.old_password_modify) {
                    oldPasswordEmpty = false;
                    oldDisplayImage.setEnabled(true);
                    oldPasswordView.setTextSize(LARGE_TEXT_SIZE);
                } else if (targetView.getId() == R.id.new_password_modify) {
                    newPasswordEmpty = false;
                    newDisplayImage.setEnabled(true);
                    newPasswordView.setTextSize(LARGE_TEXT_SIZE);
                } else if (targetView.getId() == R.id.new_password_confirm_modify) {
                    confirmPasswordEmpty = false;
                    confirmDisplayImage.setEnabled(true);
                    confirmPasswordView.setTextSize(LARGE_TEXT_SIZE);
                }
            } else {
                // An empty field disables its icon; the new-password field uses the small size
                // here, while the other two use the medium size.
                if (targetView.getId() == R.id.old_password_modify) {
                    oldPasswordEmpty = true;
                    oldDisplayImage.setEnabled(false);
                    oldPasswordView.setTextSize(MEDIUM_TEXT_SIZE);
                } else if (targetView.getId() == R.id.new_password_modify) {
                    newPasswordEmpty = true;
                    newDisplayImage.setEnabled(false);
                    newPasswordView.setTextSize(SMALL_TEXT_SIZE);
                } else if (targetView.getId() == R.id.new_password_confirm_modify) {
                    confirmPasswordEmpty = true;
                    confirmDisplayImage.setEnabled(false);
                    confirmPasswordView.setTextSize(MEDIUM_TEXT_SIZE);
                }
            }
            // Recomputed after every change from all three flags, so clearing any one field
            // disables submit again.
            if (oldPasswordEmpty || newPasswordEmpty || confirmPasswordEmpty) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    }
}
