/*
 * Dismisses the owning landing widget's dialog, without force, when the title-bar close icon is
 * clicked.
 */
package com.belnelia.inner.widget;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final AdLandingWidget owner;
	CloseClickListener(AdLandingWidget owner) {
		this.owner = owner;
	}

	@Override
    public void onClick(View v) {
        AdLandingWidget.dismissDialog(owner.dialog, false);
    }
}
