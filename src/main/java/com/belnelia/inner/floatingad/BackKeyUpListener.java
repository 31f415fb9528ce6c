/*
 * Back-key handler that show puts on the container in place of the loadAd one. It dismisses on the
 * Back release instead of the press, and consumes every Back event.
 */
package com.belnelia.inner.floatingad;

import android.view.KeyEvent;
import android.view.View;

class BackKeyUpListener implements View.OnKeyListener {
    final FloatingAdPopup popup;

    BackKeyUpListener(FloatingAdPopup popup) {
        this.popup = popup;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                popup.dismiss();
            }
            return true;
        }
        return false;
    }
}
