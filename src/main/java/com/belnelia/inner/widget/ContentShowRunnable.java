package com.belnelia.inner.widget;

import android.view.View;

/**
 * Shows the close button once the forced display time has passed.
 */
class ContentShowRunnable implements Runnable {
	final FloatingAdView owner;
	ContentShowRunnable(FloatingAdView owner) {
		this.owner = owner;
	}
    @Override
    public void run() {
        // Posted on the main looper, so the view is changed on the UI thread. Without a close
        // button there is nothing to show.
        if (owner.closeButton != null) {
            owner.closeButton.setVisibility(View.VISIBLE);
        }
    }
}
