/*
 * Connects the landing WebView's events to the owning widget. Page start and finish are forwarded
 * to loadListener, switch the title-bar spinner on or off, and set pageLoading.
 */
package com.belnelia.inner.widget;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnelia.inner.util.MethodUtils;

class LandingWebViewClient extends WebViewClient {
	final AdLandingWidget owner;

	LandingWebViewClient(AdLandingWidget owner) {
		this.owner = owner;
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		super.onPageFinished(view, url);

		if (owner.loadListener != null) {
			owner.loadListener.onPageFinished(url);
		}

		if (owner.progressBar != null) {
			owner.progressBar.setVisibility(View.GONE);
		}
		owner.pageLoading = false;

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		if (owner.loadListener != null) {
			owner.loadListener.onPageStarted(url);
		}

		if (owner.progressBar != null) {
			owner.progressBar.setVisibility(View.VISIBLE);
		}
		owner.pageLoading = true;

	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Every SSL error cancels the load rather than letting it proceed.
		handler.cancel();
	}

	/**
	 * loadListener decides first. If it does not claim the URL, a URL that MethodUtils treats as a
	 * 302 redirect is reloaded through the widget with the ad's headers and reported as handled,
	 * and any other URL is left to the WebView. url must be non-null for toLowerCase.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean bOpt = true;
		if (owner.loadListener == null || !owner.loadListener.shouldOverrideUrl(url)) {
			if (MethodUtils.is302Redirect(view, url.toLowerCase())) {
				owner.loadUrl(url);
			} else {
				bOpt = false;
			}
		}
		return bOpt;
	}

}
