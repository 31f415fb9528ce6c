/*
 * Handles landing URL overrides like DownloadLoadListener, but announces START_DOWNLOAD before an
 * APK download and reports the first successful page finish as a click.
 */
package com.belnelia.inner.widget;

import android.net.Uri;

import com.belnelia.inner.logic.AdManager;
import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.util.MethodUtils;

class TrackingLoadListener implements WebViewEventListener {
	final AdLandingWidget owner;
	TrackingLoadListener(AdLandingWidget owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrl(String url) {
		boolean bHasOverrided = false;
		int ret = MethodUtils.handleNotHttpProtocal(
				AdManager.getIt().getContext(), url);
		// A positive result means the handler took the URL, the ad is frozen and the dialog
		// hidden. A negative result leaves the URL to the WebView. Zero goes on to the APK check.
		if (ret != 0) {
			if (ret > 0) {
				owner.ad.frozen();
				owner.hideAd();
			}
			bHasOverrided = (ret > 0);
		} else if(MethodUtils.isApkUri(null, url)) {
      owner.observable.notifyObservers(AdLoadState.START_DOWNLOAD);
			MethodUtils.excuteMethodDownload(AdManager.getIt().getContext(),
					Uri.parse(url), owner.ad);
			owner.hideAd();
			bHasOverrided = true;
		}
		return bHasOverrided;
	}

	@Override
	public void onPageStarted(String url) {
		
	}

	@Override
	public void onPageFinished(String url) {
		// landingClicked makes this run at most once per widget. The first finished page that is
		// not an error page sends CLICKED to observers and records the click, with its URL, on the
		// ad.
		if (!owner.landingClicked && !MethodUtils.isWebviewErrorPage(owner.webView)) {
            owner.landingClicked = true;
            owner.observable.notifyObservers(AdLoadState.CLICKED);
            owner.ad.eClick(url);
        }
	}

	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {
		
	}
}
