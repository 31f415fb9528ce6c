/*
 * Back-key handler that loadAd installs on the container. It dismisses the popup when Back is
 * pressed down and consumes both the press and the release, so no other handler sees them.
 */
package com.belnelia.inner.floatingad;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    final FloatingAdPopup popup;

    BackKeyListener(FloatingAdPopup popup) {
        this.popup = popup;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                popup.dismiss();
            }
            return true;
        }
        return false;
    }
}
