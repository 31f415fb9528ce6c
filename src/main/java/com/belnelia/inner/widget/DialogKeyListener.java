/*
 * Consumes the BACK key by dismissing the owner's dialog without force. Other keys return false,
 * so the dialog handles them as usual.
 */
package com.belnelia.inner.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
	final AdLandingWidget owner;
	DialogKeyListener(AdLandingWidget owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Both the down and the up event of BACK reach the dismiss call.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AdLandingWidget.dismissDialog(owner.dialog, false);
			return true;
		}
		return false;
	}
}
