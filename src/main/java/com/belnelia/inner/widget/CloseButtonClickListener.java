/*
 * Turns a click on a floating ad's close button into a REQUEST_CLOSE load state on its owner view.
 */
package com.belnelia.inner.widget;

import android.view.View;

import com.belnelia.inner.logic.def.AdLoadState;

class CloseButtonClickListener implements View.OnClickListener {
	final FloatingAdView owner;
	CloseButtonClickListener(FloatingAdView owner) {
		this.owner = owner;
	}
    @Override
    public void onClick(View v) {
        owner.notifyLoadState(AdLoadState.REQUEST_CLOSE);
    }
}
