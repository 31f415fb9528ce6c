/*
 * Touch handler for a native floating ad. On each finger-down it marks the owner clicked, reports
 * CLICKED, records the click on the ad data, then opens the landing page through AdClickUtils with
 * the option's observer and custom title. It returns true for every event, so the layout consumes
 * the whole gesture.
 */
package com.belnelia.inner.widget.ad;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.util.AdClickUtils;
import com.belnelia.inner.widget.ViewOption;

class NativeClickListener implements OnTouchListener {
	final FloatingAdView owner;
	final ViewOption option;
	
	NativeClickListener(FloatingAdView owner,ViewOption option){
		this.owner = owner;
		this.option = option;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			owner.onAdClicked();
			owner.reportLoadState(AdLoadState.CLICKED);
			owner.adData.click(null);
			final AdClickUtils utils = new AdClickUtils(owner.adData);
			utils.setObserver(option.getObserver());
			utils.setCustomLandingTitle(option.getCustomLandingTitle());
			utils.startIntent(owner.context);
		}
		return true;
	}
	
}
