/*
 * A web view for web-rendered ads that tells its owning WebAdView the STAY state on the first
 * scroll. The owner's stayReported flag makes that report happen once per owner, and the scroll is
 * then passed on unchanged.
 */
package com.belnelia.inner.widget.ad;

import android.content.Context;

import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.logic.vo.WebSettingsConfig;
import com.belnelia.inner.widget.YtbWebView;

class AdWebView extends YtbWebView {
	
	final WebAdView owner;
	
	AdWebView(WebAdView owner,Context context, WebSettingsConfig config) {
		super(context, config);
		this.owner = owner;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (!owner.stayReported) {
			owner.reportLoadState(AdLoadState.STAY);
			owner.stayReported = true;
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
