package com.quarinor.phicare;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.ui.me.LoginActivity;
import com.quarinor.phicare.util.CommonUtils;

/**
 * Told by the HTTP clients when a server answers status 1006 (the session has ended): ends the
 * session here too and opens the sign-in page with the number that was signed in.
 */
public class TimeoutHandler extends Handler {

    public static final int SESSION_ENDED = 10000;

    public TimeoutHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        AccountManager accountManager = AccountManager.getInstance();
        if (msg.what != SESSION_ENDED || TextUtils.isEmpty(accountManager.getId())) {
            return;
        }
        Context context = PhiCareApp.getContext();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("phone_number", accountManager.getPhoneNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CommonUtils.clearSession();
        context.startActivity(intent);
    }
}
