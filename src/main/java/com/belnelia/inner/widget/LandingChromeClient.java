/*
 * Copies each title the landing page reports into the widget's title bar, and skips it when the
 * title view has not been built.
 */
package com.belnelia.inner.widget;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

class LandingChromeClient extends WebChromeClient {
	final AdLandingWidget owner;
	LandingChromeClient(AdLandingWidget owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (owner.pageTitle != null) {
			owner.pageTitle.setText(title);
		}

	}
}
