/*
 * Collects a device serial and a K-code, typed or scanned, and submits them for activation. Each
 * submit also sends the account phone number, the stored balance MAC and the current location to
 * the repository. onResume checks that a phone number and a balance are bound, and opens a bind
 * dialog or a one-time remind screen. Two text watchers enable submit only when both fields hold
 * text, and a submitting flag that the observer clears stops duplicate requests. A global layout
 * listener and the button's layout-change callback react to the soft keyboard, and results come
 * back as toasts or dialogs.
 */
package com.quarinor.phicare.ui.balance;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.util.AppInstallChecker;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.LocationHelper;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.data.remote.http.entry.KCodeActivation;
import com.quarinor.phicare.data.remote.http.entry.KCodeActivationResponse;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.ui.balance.zxing.activity.CaptureActivity;
import com.quarinor.phicare.ui.guide.GuideActivity;
import com.quarinor.phicare.ui.me.AccountManageActivity;
import com.quarinor.widgets.alertdialog.AlertDialog2;

import rx.Subscription;
import rx.Observer;

/**
 * Listens for its own view clicks and for layout changes of the submit button, which it uses to
 * tell when the keyboard opens or closes.
 */
public class ActivateKcodeActivity extends BaseActivity implements View.OnClickListener,
        View.OnLayoutChangeListener {
    private static final String TAG = "ActivateKcodeActivity";
    /**
     * Read in onResume and reused when submitting, so a request always carries the values from the
     * latest resume.
     */
    private String phoneNumber;
    private String macAddress;
    /**
     * Snapshots of the two input fields, taken at the moment submit is tapped.
     */
    private String snCode;
    private String kcodeValue;
    private EditText snContent;
    private EditText kcodeContent;
    private ImageView snQrView;
    private ImageView kcodeQrView;
    private TextView detailsIntroduce;
    private TextView submitButton;
    private TextView phoneView;

    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them to pick the
     * field to fill and the format to check.
     */
    private static final int SN_SCAN_REQUEST = 1;
    private static final int KCODE_SCAN_REQUEST = 2;

    /**
     * Set the first time onResume finds both bindings present, so the remind screen opens once per
     * activity instance and not again when the user comes back from it.
     */
    private boolean balanceChecked = false;
    /**
     * True while an activation request is pending; onClick ignores submit taps until an observer
     * callback resets it.
     */
    private boolean submitting = false;
    ScrollView scrollView;
    private View decorView;
    /**
     * Runs on every global layout of the decor view and sets the scroll view's bottom margin to
     * the screen height minus the bottom of the visible frame, which is the height the keyboard
     * covers. Example: a 1920 px screen with a visible bottom of 1100 gives a margin of 820, and
     * when the keyboard closes the bottom returns to 1920 and the margin to 0.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.
            OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);// 拿到屏幕的真实高度
            int allHeight = point.y;
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);// 拿到窗口显示的那部分在屏幕的坐标位置
            int visibleHeight = rect.bottom; // 获取该坐标的底部高度
            int diffHeight = allHeight - visibleHeight;
            Logger.d(TAG, "allHeight=" + allHeight + ",visibleHeight=" + visibleHeight + ",diffHeight=" + diffHeight);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            // Returning early when the margin already matches avoids calling requestLayout, which
            // would cause another global layout and call this listener again without end.
            if (layoutParams.bottomMargin == diffHeight) {
                return;
            }
            // Only the bottom margin changes; the other three are copied from the current params.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, diffHeight);
            scrollView.requestLayout();//设置Layout
        }
    };
    /**
     * Kept so onDestroy can unsubscribe from a pending request, which stops the observer from
     * touching views after the activity is gone.
     */
    private Subscription activationSubscription;
    /**
     * onCompleted and onError reset the submitting flag and restore the button's full opacity.
     * onNext does the same after handling a response, so the next submit is accepted.
     */
    Observer<KCodeActivationResponse> activationObserver = new Observer<KCodeActivationResponse>() {
        @Override
        public void onCompleted() {
            Logger.e(TAG, "onCompleted()");
            submitting = false;
            submitButton.setAlpha(1f);
        }

        @Override
        public void onError(Throwable e) {
            Logger.e(TAG, "onError()" + e.toString());
            ToastUtils.showToastFromResId(R.string.please_check_net);
            submitting = false;
            submitButton.setAlpha(1f);
        }

        @Override
        public void onNext(KCodeActivationResponse response) {
            // A status other than "0" gets the same network toast as onError. With status "0", the
            // code chooses the outcome: "0000" opens the success dialog, the four listed codes
            // show the server message as a toast, and any other code opens the error dialog.
            if (response.getStatus().equals("0")) {
                String code = response.getCode();
                // A null code returns before the flag reset at the end of this method, leaving
                // onCompleted to reset it.
                if (code == null) {
                    return;
                }
                if (code.equals("0000")) {
                    showActivationSuccess(response.getMessage());
                } else if (code.equals("1001")
                        || code.equals("1002")
                        || code.equals("2000")
                        || code.equals("3000")) {
                    ToastUtils.showToastText(response.getMessage());
                } else {
                    showActivationError(response.getMessage());
                }
            } else {
                ToastUtils.showToastFromResId(R.string.please_check_net);
            }
            submitting = false;
            submitButton.setAlpha(1f);
        }
    };

    /**
     * Binds the views and starts the submit button disabled at half opacity until both watchers
     * see text. It also registers the two listeners that track the keyboard.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kcode_activate);

        TitleBarUtils.setupBackTitleBar(this, R.string.kcode_activate);
        phoneView = (TextView) findViewById(R.id.kCode_phone_view);
        snContent = (EditText) findViewById(R.id.kCode_sn_content);
        snContent.addTextChangedListener(snWatcher);
        kcodeContent = (EditText) findViewById(R.id.kCode_kcode_content);
        kcodeContent.addTextChangedListener(kcodeWatcher);
        snQrView = (ImageView) findViewById(R.id.kCode_sn_qr);
        snQrView.setOnClickListener(this);
        kcodeQrView = (ImageView) findViewById(R.id.kCode_kcode_qr);
        kcodeQrView.setOnClickListener(this);
        detailsIntroduce = (TextView) findViewById(R.id.kCode_activity_details_introduce);
        detailsIntroduce.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        detailsIntroduce.setOnClickListener(this);
        submitButton = (TextView) findViewById(R.id.kCode_submit_button);
        submitButton.setOnClickListener(this);
        submitButton.setAlpha(0.5f);
        submitButton.setEnabled(false);
        // The button's own layout changes are what onLayoutChange uses to detect the keyboard.
        submitButton.addOnLayoutChangeListener(this);
        scrollView = (ScrollView) findViewById(R.id.kCode_scrollview);
        decorView = getWindow().getDecorView();
        // The global listener is added only on API 21 and later; onDestroy removes it under the
        // same check, so adding and removing stay paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
        LocationHelper.requestLocation(this, null, true);
    }

    /**
     * Activation needs a bound phone number and a bound balance; otherwise a dialog leads to binding them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so the binding checks run each time the activity comes back
        // to the foreground.
        AccountManager tokenManager = AccountManager.getInstance(this);
        phoneNumber = tokenManager.getPhoneNumber();
        if (phoneNumber.equals("")) {
            showBindPhoneDialog();
        } else {
            phoneView.setText(phoneNumber);
            macAddress = DataRepository.peekInstance().getLocalSource().getBalanceMac();
            // A stored MAC equal to the literal "empty" leads to the bind-balance dialog instead
            // of the remind screen.
            if (macAddress.equals("empty")) {
                showBindBalanceDialog();
            } else {
                if (!balanceChecked) {
                    balanceChecked = true;
                    startRemindActivity();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending activation request before the views are torn down.
        if (activationSubscription != null && !activationSubscription.isUnsubscribed()) {
            activationSubscription.unsubscribe();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        super.onDestroy();
    }

    /**
     * Moves the cursor to the end after each change. After each edit it enables submit only when
     * both fields hold text; for example, clearing the K-code while the serial is filled dims and
     * disables the button.
     */
    private TextWatcher kcodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s instanceof Spannable) {
                Spannable text = (Spannable) s;
                Selection.setSelection(text, text.length());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (snContent.getText().length() > 0 && kcodeContent.getText().length() > 0) {
                submitButton.setAlpha(1f);
                submitButton.setEnabled(true);
            } else {
                submitButton.setAlpha(0.5f);
                submitButton.setEnabled(false);
            }
        }
    };
    /**
     * Forces the serial field to upper case. The watcher removes itself before setText and adds
     * itself back afterwards, because setText fires the watchers again and would otherwise recurse
     * without end.
     */
    private TextWatcher snWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            snContent.removeTextChangedListener(this);
            snContent.setText(s.toString().toUpperCase());
            // setText resets the cursor, so it is placed at the end using the length of the text
            // before upper-casing.
            snContent.setSelection(s.toString().length());
            snContent.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Uses the same both-fields-filled rule as the K-code watcher, so editing either field
            // keeps the button state consistent.
            if (snContent.getText().length() > 0 && kcodeContent.getText().length() > 0) {
                submitButton.setAlpha(1f);
                submitButton.setEnabled(true);
            } else {
                submitButton.setAlpha(0.5f);
                submitButton.setEnabled(false);
            }
        }
    };

    /**
     * Handles clicks from the four views registered in onCreate: the details link, submit and the
     * two scan icons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.kCode_activity_details_introduce:
                Intent startActivityIntent = new Intent(this, KcodeActivityDetailsActivity.class);
                startActivity(startActivityIntent);
                break;
            case R.id.kCode_submit_button:
                // The location is fetched from the transaction service on every submit tap, even
                // while a request is pending.
                LocationInfo location = PhiCareApp.getTransactionService().getLocation();
                // The flag is what blocks repeats: the button is dimmed to half opacity here but
                // stays enabled.
                if (!submitting) {
                    submitting = true;
                    submitButton.setAlpha(0.5f);
                    snCode = snContent.getText().toString();
                    kcodeValue = kcodeContent.getText().toString();
                    KCodeActivation activation = new KCodeActivation();
                    activation.setPhoneNumber(phoneNumber);
                    activation.setkCode(kcodeValue);
                    activation.setMac(macAddress);
                    activation.setSn(snCode);
                    activation.setLocation(location);
                    // The activation body is serialized to JSON. The returned subscription is kept
                    // for onDestroy, and results arrive in activationObserver.
                    activationSubscription = DataRepository.peekInstance().activateKCode(JsonUtils.toJson(activation), activationObserver);
                }
                break;
            case R.id.kCode_sn_qr:
                Intent snIntent = new Intent(this, CaptureActivity.class);
                // Each scan passes a distinct boolean extra, "sncode" or "kcode", to the scanner;
                // the request code decides which field the result fills.
                snIntent.putExtra("sncode", true);
                startActivityForResult(snIntent, SN_SCAN_REQUEST);
                break;
            case R.id.kCode_kcode_qr:
                Intent kcodeIntent = new Intent(this, CaptureActivity.class);
                kcodeIntent.putExtra("kcode", true);
                startActivityForResult(kcodeIntent, KCODE_SCAN_REQUEST);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the submit button when its bottom edge moves up, as when the keyboard opens and the
     * scroll view's margin grows, and shows it again when the bottom moves down. An oldBottom of 0
     * marks the first layout, which is skipped so the button is not changed then.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        if (submitButton != null) {
            Logger.d(TAG, "mSubmitButton onLayoutChange() called with: v = [" + v + "], left = [" + left + "], top = [" + top + "], right = [" + right + "], bottom = [" + bottom + "], oldLeft = [" + oldLeft + "], oldTop = [" + oldTop + "], oldRight = [" + oldRight + "], oldBottom = [" + oldBottom + "]");
            // 判断键盘是否弹出
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // isActive is only logged; visibility is decided from the bounds alone.
            Logger.d(TAG, "onLayoutChange   inputMethodManager.isActive() : " + inputMethodManager.isActive());
            if (bottom < oldBottom) {
                submitButton.setVisibility(View.INVISIBLE);
            } else if (bottom > oldBottom && oldBottom != 0) {
                submitButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private Activity getActivity() {
        return this;
    }

    /**
     * On API 23 and later without CALL_PHONE, it only requests the permission with request code 2
     * and does not dial. Otherwise it opens the dialer with the hotline string resource.
     */
    private void callHotline() {
        String hotLine = getString(R.string.quarinor_hotline);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);
        } else {
            dialPhone(hotLine);
        }
    }

    private void dialPhone(final String number) {
        Intent intent = new Intent();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    private void startRemindActivity() {
        Intent remindIntent = new Intent(this, KCodeRemindActivity.class);
        startActivity(remindIntent);
    }

    /**
     * The message is built in two colored parts: the reminder in the normal text color and the
     * bind hint in yellow. The dialog cannot be cancelled, so either button finishes this
     * activity, and going to bind opens the account screen first.
     */
    private void showBindPhoneDialog() {
        SpannableString message = buildColorSpannable(new String[]{getString(R.string.kcode_activate_phone_remind),
                        getString(R.string.kcode_activate_phone_bind)},
                new int[]{getResources().getColor(R.color.text_color),
                        getResources().getColor(R.color.kcode_activate_yellow)});
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.kcode_activate_go_bind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent phoneIntent = new Intent(getActivity(), AccountManageActivity.class);
                startActivity(phoneIntent);
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                getActivity().finish();
            }
        });
        AlertDialog2 dialog = builder.create();
        dialog.show();
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setTextColor(getResources().getColor(R.color.phi_orange));
    }

    /**
     * Built like the phone dialog, but going to bind opens ChoiceWfcWayActivity. On the first tap
     * it opens the guide instead and records that the guide was shown, so later taps go straight
     * to ChoiceWfcWayActivity.
     */
    private void showBindBalanceDialog() {
        SpannableString message = buildColorSpannable(new String[]{getString(R.string.kcode_activate_balance_remind),
                getString(R.string.kcode_activate_balance_bind)}, new int[]{getResources().getColor(R.color.text_color),
                getResources().getColor(R.color.kcode_activate_yellow)});
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.kcode_activate_go_bind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent wfcIntent = new Intent(getActivity(), ChoiceWfcWayActivity.class);
                DataRepository dataRepository = DataRepository.getInstance(PhiCareApp.getInstance());
                if (!dataRepository.isGuideShowed()) {
                    wfcIntent = new Intent(getActivity(), GuideActivity.class);
                    dataRepository.setGuideShowed(true);
                }
                startActivity(wfcIntent);
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                getActivity().finish();
            }
        });
        AlertDialog2 dialog = builder.create();
        dialog.show();
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setTextColor(getResources().getColor(R.color.phi_orange));
    }

    private void showActivationError(String message) {
        // Server messages may contain <br> tags, which become line breaks, and the added newlines
        // pad the text inside the dialog.
        String errorInfo = "\n" + message.replace("<br>", "\n") + "\n";
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this);
        builder.setMessage(errorInfo);
        builder.setCancelable(false);
        // This button opens the customer contact screen without finishing this activity, so the
        // user can come back to the form.
        builder.setPositiveButton(R.string.kcode_activate_go_hotline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent wfcIntent = new Intent(getActivity(), KcodeContactCustomerActivity.class);
                startActivity(wfcIntent);
            }
        });
        // Retry only closes the dialog and leaves both fields as entered for another submit.
        builder.setNegativeButton(R.string.kcode_activate_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog2 dialog = builder.create();
        dialog.show();
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setTextColor(getResources().getColor(R.color.phi_orange));

    }

    /**
     * Colors the whole padded message yellow with a single-span buildColorSpannable call; the only
     * button opens the partner app.
     */
    private void showActivationSuccess(String message) {
        SpannableString successInfo = buildColorSpannable(new String[]{"\n" + message + "\n"}, new
                int[]{getResources().getColor(R.color.kcode_activate_yellow)});
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this);
        builder.setMessage(successInfo);
        builder.setPositiveButton(R.string.kcode_activate_go_lincomb, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openLincombApp();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful scans are handled; a cancelled scan leaves both fields untouched.
        if (resultCode == RESULT_OK) {
            String reg = data.getExtras().getString("result");
            switch (requestCode) {
                case SN_SCAN_REQUEST:
                    // A serial is accepted only if it is exactly 15 digits or upper-case letters;
                    // "A1B2C3D4E5F6G7H" passes, but the same text with one lower-case letter
                    // fails. A rejected scan shows the scan-failed toast and leaves the field as
                    // it was.
                    if (reg.matches("[0-9A-Z]+") && reg.length() == 15) {
                        // Setting the text runs the field's watchers, so the upper-casing and the
                        // submit button state behave as they do for typed text.
                        snContent.setText(data.getExtras().getString("result"));
                    } else {
                        ToastUtils.showToastFromResId(R.string.k_code_scan_failed);
                    }
                    break;
                case KCODE_SCAN_REQUEST:
                    // A K-code must be exactly 10 letters or digits in either case; a 9-character
                    // or punctuated result gets the scan-failed toast.
                    if (reg.matches("[0-9a-zA-Z]+") && reg.length() == 10) {
                        kcodeContent.setText(data.getExtras().getString("result"));
                    } else {
                        ToastUtils.showToastFromResId(R.string.k_code_scan_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When the install check passes, starts the partner app through the package manager's launch
     * intent. Otherwise it opens the app's store page with an ACTION_VIEW intent.
     */
    private void openLincombApp() {
        boolean isInstalled = AppInstallChecker.isPartnerAppInstalled(this);
        if (isInstalled) {
            PackageManager packageManager = getPackageManager();
            startActivity(packageManager.getLaunchIntentForPackage("com.lincomb.licai"));
        } else {
            Uri uri = Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.lincomb.licai");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Joins the texts and gives each piece its own foreground color span, moving the start offset
     * forward by each piece's length. Example: ["Bind ", "now"] with colors [c1, c2] gives c1 over
     * 0 to 5 and c2 over 5 to 8. Null arrays or arrays of different lengths are logged and return
     * null.
     */
    private SpannableString buildColorSpannable(String texts[], int colors[]) {
        SpannableString result = null;
        if (texts != null && colors != null && texts.length == colors.length) {
            String content = TextUtils.join("", texts);
            result = new SpannableString(content);
            int position = 0;
            for (int i = 0; i < texts.length; i++) {
                result.setSpan(new ForegroundColorSpan(colors[i]), position, position + texts[i].length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                position += texts[i].length();
            }
        } else {
            Logger.d(TAG, "parameter illegal in getColorSpannableString");
        }
        return result;
    }

}
