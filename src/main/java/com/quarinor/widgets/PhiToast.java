package com.quarinor.widgets;

import android.content.Context;
import android.widget.Toast;

/**
 * Short message shown over the app, a thin wrapper around a platform Toast.
 */
public class PhiToast {

    private final Toast mToast;

    private PhiToast(Toast toast) {
        mToast = toast;
    }

    /**
     * Same arguments as Toast.makeText: duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG
     * (1). The application context is used so a finishing activity does not leak.
     */
    public static PhiToast makeText(Context context, CharSequence text, int duration) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        return new PhiToast(Toast.makeText(appContext, text, duration));
    }

    public void show() {
        mToast.show();
    }
}
