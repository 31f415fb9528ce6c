package com.belnelia.inner.widget.ad;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.util.AdClickUtils;
import com.belnelia.inner.widget.ViewOption;

class NativeClickListener implements OnTouchListener {
	final FloatingAdView owner;
	final ViewOption ad;
	
	NativeClickListener(FloatingAdView owner,ViewOption ad){
		this.owner = owner;
		this.ad = ad;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			owner.onAdClicked();
			owner.reportLoadState(AdLoadState.CLICKED);
			owner.adData.click(null);
			final AdClickUtils utils = new AdClickUtils(owner.adData);
			utils.setObserver(ad.getObserver());
			utils.setCustomLandingTitle(ad.getCustomLandingTitle());
			utils.startIntent(owner.context);
		}
		return true;
	}
	
}
