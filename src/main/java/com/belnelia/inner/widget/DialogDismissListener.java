/*
 * On dismissal, stops and destroys the landing WebView, then tells observers that the browser
 * closed.
 */
package com.belnelia.inner.widget;

import android.content.DialogInterface;

import com.belnelia.inner.logic.def.AdLoadState;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final AdLandingWidget owner;
	DialogDismissListener(AdLandingWidget owner) {
		this.owner = owner;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.webView.stopLoading();
		owner.webView.destroy();
		// From here on, owner.webView and getWebView return null.
		owner.webView = null;
		owner.observable.notifyObservers(AdLoadState.BROWSER_CLOSED);
	}
}
