/*
 * Shows short toasts from any thread: the resource-id and text methods use the application context
 * with LENGTH_SHORT and pass to showToast, which shows at once on the main thread.
 */
package com.quarinor.phicare.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quarinor.phicare.PhiCareApp;

/**
 * Short toasts from anywhere: a call off the main thread is posted to it.
 */
public class ToastUtils {

    /**
     * One handler on the main looper, made when the class loads and shared by every posted toast.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToastFromResId(int resId) {
        Context context = PhiCareApp.getContext();
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastText(String text) {
        showToast(PhiCareApp.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final String text, final int duration) {
        // A null context or text drops the call without a toast.
        if (context == null || text == null) {
            return;
        }
        // Toast.makeText needs a thread with a Looper, so any other thread hands the same toast to
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
