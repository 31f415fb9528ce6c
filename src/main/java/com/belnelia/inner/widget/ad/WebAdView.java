/*
 * Renders a banner or floating ad whose resource is web content, in an AdWebView wired to a
 * WebAdCallback. render picks the load path from the resource. A file path claimed by the non-HTTP
 * handler fails at once, and an http(s) URL loads directly. Any other file path loads under a file
 * URL, and anything else loads as inline HTML. The view starts invisible and is shown when a page
 * finishes. stayReported, loadCount and navigated are package state written by the callback and
 * the web view.
 */
package com.belnelia.inner.widget.ad;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.logic.def.Resource;
import com.belnelia.inner.logic.def.Target;
import com.belnelia.inner.logic.vo.BannerAd;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.inner.util.MethodUtils;
import com.belnelia.inner.widget.ViewOption;
import com.belnelia.inner.widget.YtbWebView;
import com.belnelia.inner.widget.AdTouchListener;

public class WebAdView extends BaseAdView {
	
	YtbWebView webView;
	/**
	 * Set by AdWebView on the first scroll.
	 */
	boolean stayReported = false;
	int loadCount = 0;
	/**
	 * Set on the first click navigation; afterwards clicks open the external browser.
	 */
	boolean navigated = false;

	public WebAdView(Context context) {
		super(context);
	}

	@Override
	public void destory() {
		if (webView != null) {
			this.webView.stopLoading();
			this.webView.clearCache(true);
			this.webView.destroy();
			this.webView = null;
		}
	}

	@Override
	public View getContentView() {
		return this.webView;
	}

	@Override
	public void render(ViewOption option) {
		Resource src = getResource();
		String content = src.content;
		this.webView = new AdWebView(this, this.context, this.adData.webSettingsConfig);
		webView.setSourcePlatform(adData.platform);
		webView.setMediaAutoPlay(option.mediaAutoPlay);
		WebAdCallback callback = new WebAdCallback(this, option);
		webView.setLoadStateListener(callback);
		if (hasResource()) {
			AdTouchListener listener = new AdTouchListener(this.context, this.adData);
			listener.setObserver(option.getObserver());
			webView.setOnTouchListener(listener);
		}
		// Lowercased only for the scheme check; the original content is what gets loaded.
		String lowerContent = content.toLowerCase();
		int handleState = 0;
		if (src.isFilepath) {
			handleState = MethodUtils.handleNotHttpProtocal(context, content);
		}

		// Positive marks the ad shown and negative freezes it; either way nothing is loaded and
		// FAILED is reported.
		if (handleState != 0) {
			if (handleState > 0) {
				this.adData.show();
			} else {
				this.adData.frozen();
			}
			reportLoadState(AdLoadState.FAILED);
		} else if (lowerContent.startsWith("https:")
				|| lowerContent.startsWith("http:")) {
			webView.loadUrl(content);
		} else {
			String baseurl;
			if (content.startsWith("/")) {
				baseurl = "file://";
			} else {
				baseurl = "file:///";
			}
			if (src.isFilepath) {
				webView.loadUrl(baseurl + content);
			} else {
				webView.loadDataWithBaseURL(baseurl, content, "text/html",
						"UTF-8", null);
			}
		}
		//设置为自适应
		RelativeLayout.LayoutParams mediaparamsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(mediaparamsLayoutParams);
		// Stays invisible until WebAdCallback.onPageFinished shows it.
		webView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only BannerAd and FloatingAd carry a resource; any other ad type throws.
	 */
	private Resource getResource() {
		if (adData instanceof BannerAd) {
			return ((BannerAd) adData).resource;
		} else if (adData instanceof FloatingAd) {
			return ((FloatingAd) adData).resource;
		} else {
			throw new RuntimeException("wrong ad type");
		}
	}

	private Target getTarget() {
		if (adData instanceof BannerAd) {
			return ((BannerAd) adData).target;
		} else if (adData instanceof FloatingAd) {
			return ((FloatingAd) adData).target;
		} else {
			throw new RuntimeException("wrong ad type");
		}
	}

	protected boolean hasResource() {
		return getResource() != null;
	}

	/**
	 * Every key event reports STAY and steps the page back without being consumed; webView must
	 * not be destroyed yet.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		reportLoadState(AdLoadState.STAY);
		this.webView.goBack();
		return false;
	}

}
