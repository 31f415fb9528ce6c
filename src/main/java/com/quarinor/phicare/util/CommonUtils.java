package com.quarinor.phicare.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quarinor.account.AccountManager;
import com.quarinor.account.AccountUtils;
import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;

import org.joda.time.DateTime;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.Locale;

public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /** The channel the app is published in; "qa" would add HTTP body logging. */
    private static final String APP_CHANNEL = "0YYB";

    private static ProgressDialog loadingDialog;

    /**
     * Ends the signed-in session on this phone: the account's session and profile are forgotten,
     * and so is the scale data kept for that user (members, current member, bound scale).
     */
    public static void clearSession() {
        AccountManager.getInstance().clear();
        MemberManager members = MemberManager.getInstance(PhiCareApp.getContext());
        members.clearCache();
        members.setCurrentMemberId(null);
        DataRepository.getInstance(PhiCareApp.getContext()).getLocalSource().clearBalanceMac();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Resources getResources() {
        return PhiCareApp.getContext().getResources();
    }

    public static String getAppChannel() {
        return APP_CHANNEL;
    }

    /**
     * The offset of the server's clock from the phone's for a server time in ms, as
     * AccountManager keeps it (time offset).
     */
    public static long toServerTime(long serverTime) {
        return AccountUtils.computeTimeOffset(serverTime);
    }

    /** Weight with one decimal, e.g. 65.25f gives "65.3" (a '.' in every locale). */
    public static String formatWeight(float weight) {
        return String.format(Locale.US, "%.1f", weight);
    }

    /** Height in whole centimetres, e.g. 170.4f gives "170". */
    public static String formatHeight(float height) {
        return String.valueOf(Math.round(height));
    }

    public static String formatBmi(float bmi) {
        return String.format(Locale.US, "%.1f", bmi);
    }

    /** A body value (fat %, BMI) with one decimal. */
    public static String formatValue(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /** The date of a measurement, e.g. "2017-07-31". */
    public static String formatDate(DateTime time) {
        return time.toString("yyyy-MM-dd");
    }

    /** The time of day of a measurement, e.g. "08:05". */
    public static String formatTime(DateTime time) {
        return time.toString("HH:mm");
    }

    /** The month's name for Calendar.MONTH (January is 0); "" outside 0..11. */
    public static String formatMonth(int month) {
        String[] months = new DateFormatSymbols(Locale.getDefault()).getMonths();
        return month < 0 || month > 11 ? "" : months[month];
    }

    public static int dipToPx(float dip) {
        return Math.round(dip * getResources().getDisplayMetrics().density);
    }

    public static int dip2px(Context context, int dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    /** A chart text size in dp, scaled by the user's font size setting. */
    public static float scaleTextSize(Context context, int size) {
        return size * context.getResources().getConfiguration().fontScale;
    }

    /** A spinner over the screen until dismissLoadingDialog; the back key also closes it. */
    public static void showLoadingDialog(Context context) {
        dismissLoadingDialog();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // its window has already gone with the activity
            }
            loadingDialog = null;
        }
    }

    /** Readies the screen for a date picker: the keyboard goes away first. */
    public static void showDatePickerDialog(Activity activity) {
        hideKeyboard(activity);
    }

    /** A folder by name under the app's external (else private) files folder, made if missing. */
    public static File getOrCreateDir(String name) {
        Context context = PhiCareApp.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.e(TAG, "cannot make " + dir);
        }
        return dir;
    }

    /** 2 to 20 characters, not counting spaces at the ends. */
    public static boolean isValidNickname(String nickname) {
        int length = nickname == null ? 0 : nickname.trim().length();
        return length >= 2 && length <= 20;
    }

    /** 6 to 20 characters without spaces. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("\\S{6,20}");
    }

    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            int type = Character.getType(codePoint);
            if (codePoint > 0xffff || type == Character.SURROGATE
                    || type == Character.OTHER_SYMBOL
                    || (codePoint >= 0x2600 && codePoint <= 0x27bf)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /** Focus, cursor at the end and the keyboard open. */
    public static void focusEditText(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        moveCursorToEnd(editText);
        InputMethodManager manager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager manager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Window of a form: the keyboard resizes it and does not open by itself. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** Whether a scale is bound on this phone (its MAC is kept). */
    public static boolean isDeviceBound() {
        DataRepository repository = DataRepository.peekInstance();
        String mac = repository == null ? null : repository.getLocalSource().getBalanceMac();
        return mac != null && !mac.isEmpty() && !"empty".equals(mac);
    }

    /** Told when the home's request that makes the user known to the scale service has ended. */
    public static void onTokenRequestCompleted() {
        Logger.d(TAG, "balance user request completed");
    }
}
