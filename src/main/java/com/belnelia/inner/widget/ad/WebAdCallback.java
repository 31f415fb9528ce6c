/*
 * Turns a WebAdView's web view events into load-state reports and click handling. Navigations that
 * MethodUtils judges to be redirects are left to the web view. Any other navigation counts as a
 * click and goes to a non-HTTP handler, an APK download, an in-view load or an external browser.
 * Page finish reveals the view and sizes floating ads to their content. It also counts loads, so
 * the first good load reports FIRST_URL_LOADED and the second records an eClick.
 */
package com.belnelia.inner.widget.ad;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.belnelia.inner.logic.AdManager;
import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.inner.util.MethodUtils;
import com.belnelia.inner.widget.ViewOption;
import com.belnelia.inner.widget.WebViewEventListener;

import java.util.HashMap;
import java.util.Map;

class WebAdCallback implements WebViewEventListener {
	final WebAdView owner;
	final ViewOption option;
	
	WebAdCallback(WebAdView owner,ViewOption option){
		this.owner = owner;
		this.option = option;
	}
	

	@Override
	public void onReceivedError(int errorCode, String description, String url) {
		owner.reportLoadState(AdLoadState.FAILED);
	}

	@Override
	public boolean shouldOverrideUrl(String url) {
		boolean is302Redirect = MethodUtils.is302Redirect(owner.webView, url.toLowerCase());
		if (is302Redirect) {
			return false;
		}
		owner.reportLoadState(AdLoadState.CLICKED);
		owner.adData.click(url);// 跳转时
		// Read before it is set below, so only the first non-redirect navigation can load inside
		// the ad view.
		boolean navigated = owner.navigated;
		int handleState = MethodUtils.handleNotHttpProtocal(AdManager.getIt().getContext(), url);
		// Positive means consume the URL and freeze the ad, negative lets the web view load it,
		// and zero falls through as an ordinary URL.
		if (handleState != 0) {
			if(handleState > 0){
				owner.adData.frozen();
				return true;
			}else{
				return false;
			}
		}else{
			if (MethodUtils.isApkUri(owner.context, url)) {
				MethodUtils.excuteMethodDownload(owner.context, Uri.parse(url), owner.adData);
				owner.adData.eClick(url);// 点击下载
				owner.reportLoadState(AdLoadState.START_DOWNLOAD);
			} else {
				owner.navigated = true;// 标记已经跳转了
				// Only on the first navigation, an ad with a bundle extra is reloaded in place
				// with that value as the X-Requested-With header; later clicks go to the browser.
				if (!navigated && owner.adData.ext.containsKey("bundle")) {
					final Map<String, String> extraHeaders = new HashMap<String, String>();
					owner.webView.setOptBundle(owner.adData.ext.get("bundle"));
					extraHeaders.put("X-Requested-With", owner.adData.ext.get("bundle"));
					owner.webView.loadUrl(url, extraHeaders);
				} else {
					MethodUtils.excuteMethodBrowser(owner.context, url, owner.adData, option.getObserver(),option.getCustomLandingTitle());
				}
				owner.onAdClicked(); 
			}
			owner.reportLoadState(AdLoadState.URL_CHANGED);
			return true;
		}
	}

	@Override
	public void onPageStarted(String url) {
		
	}

	@Override
	public void onPageFinished(String url) {
		int height = owner.webView.getContentHeight();
		if(owner.adData instanceof FloatingAd){
			// Floating ads grow to the content height only above 100; shorter pages keep the
			// full-size params set in render.
			if(height > 100){
				RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
				owner.webView.setLayoutParams(relativeLayoutParams);
			}	
		}
		owner.webView.setVisibility(View.VISIBLE);
		if(MethodUtils.isWebviewErrorPage(owner.webView)){
			owner.reportLoadState(AdLoadState.FAILED);
		}else{
			// Error pages are not counted, so loadCount tracks good loads only.
			if (owner.loadCount == 0) {
				owner.reportLoadState(AdLoadState.FIRST_URL_LOADED);
			}else if(owner.loadCount == 1){
				owner.adData.eClick(url);
			}
			owner.loadCount++;
	}
		
	}

}
