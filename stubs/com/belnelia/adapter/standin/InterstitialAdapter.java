/*
 * loadAd keeps the activity, the listener and the placement id from an InterstitialParam and
 * returns 1, or returns 0 and keeps nothing when the argument is not one or has no activity.
 * show() builds its dialog from that state, so it needs a successful loadAd first; destory()
 * dismisses the dialog and drops the state.
 */
package com.belnelia.adapter.standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belnelia.logic.external.adapter.BaseInterstitialAdapter;
import com.belnelia.logic.external.adapter.InterstitialParam;
import com.belnelia.logic.interfaces.AdInterstitialListener;

/**
 * Plain stand-in of a third-party platform's interstitial adapter (platform alias "standin"):
 * no third-party SDK is here, so it "loads" at once and shows a dialog naming the placement from
 * the space mapping. Showing reports exposure, a tap a click, closing the close.
 */
public class InterstitialAdapter extends BaseInterstitialAdapter {

    private Activity activity;
    private AdInterstitialListener listener;
    private String placement;
    private Dialog dialog;

    @Override
    public int loadAd(Object param) {
        if (!(param instanceof InterstitialParam)) {
            return 0;
        }
        InterstitialParam p = (InterstitialParam) param;
        if (p.activity == null) {
            return 0;
        }
        activity = p.activity;
        listener = p.listener;
        placement = p.spaceMapping != null ? p.spaceMapping.optString("placementId", "") : "";
        return 1;
    }

    /** Shows the stand-in ad; call on the main thread. */
    @Override
    public void show() {
        final AdInterstitialListener listener = this.listener;
        TextView content = new TextView(activity);
        content.setText("Stand-in interstitial " + placement);
        content.setTextColor(Color.WHITE);
        content.setBackgroundColor(0xFF444444);
        content.setGravity(Gravity.CENTER);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdExposure();
        }
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void destory() {
        dismiss();
        dialog = null;
        activity = null;
        listener = null;
    }
}
