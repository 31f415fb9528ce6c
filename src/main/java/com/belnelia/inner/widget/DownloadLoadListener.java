/*
 * Decides whether a landing URL is taken away from the WebView, and reports no page events or
 * errors. Non-http schemes go to a MethodUtils handler, and APK links start a download for the ad
 * and hide the dialog.
 */
package com.belnelia.inner.widget;

import android.net.Uri;

import com.belnelia.inner.logic.AdManager;
import com.belnelia.inner.util.MethodUtils;

class DownloadLoadListener implements WebViewEventListener {
	final AdLandingWidget owner;
	DownloadLoadListener(AdLandingWidget owner) {
		this.owner = owner;
	}
	
	@Override
	public void onPageStarted(String url) {
		
	}

	@Override
	public void onPageFinished(String url) {
		
	}

	@Override
	public boolean shouldOverrideUrl(String url) {
		boolean bHasOverrided = false;
		int ret = MethodUtils.handleNotHttpProtocal(
				AdManager.getIt().getContext(), url);
		// A positive result freezes the ad, hides the dialog and claims the URL. A negative result
		// leaves the URL to the WebView. Zero falls through to the APK check.
		if (ret != 0) {
			if (ret > 0) {
				owner.ad.frozen();
				owner.hideAd();
			}
			bHasOverrided = (ret > 0);
		} else if(MethodUtils.isApkUri(null, url)) {
              
			MethodUtils.excuteMethodDownload(AdManager.getIt().getContext(),
					Uri.parse(url), owner.ad);
			owner.hideAd();
			bHasOverrided = true;
		}
		return bHasOverrided;
	}

	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {
		
	}

}
