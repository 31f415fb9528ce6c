package com.belnelia.inner.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

/**
 * The full-screen dialog of the landing-page browser: it animates in and out, and a dismiss that
 * is not forced waits until the ad type's minimum display time has passed.
 */
public class AdDialog extends Dialog {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissLater = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };
    private String adType;
    private long minDisplayTime;
    private long shownAt;

    public AdDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setContentContainer(ViewGroup container) {
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** "1" banner, "2" floating: whose minimum display time holds. */
    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }

    /** Milliseconds the page stays up before a dismiss that is not forced closes it. */
    public void setMinDisplayTime(long millis) {
        this.minDisplayTime = millis;
    }

    /** The dialog slides in and out when it is shown and dismissed. */
    public void showWithAnimation() {
        if (getWindow() != null) {
            getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        shownAt = SystemClock.uptimeMillis();
    }

    /**
     * Dismisses the dialog; when not forced, not before the minimum display time has passed since
     * it was shown.
     */
    public void dismissAnimated(boolean force) {
        if (!isShowing()) {
            return;
        }
        long left = minDisplayTime - (SystemClock.uptimeMillis() - shownAt);
        handler.removeCallbacks(dismissLater);
        if (force || left <= 0) {
            dismiss();
        } else {
            handler.postDelayed(dismissLater, left);
        }
    }
}
