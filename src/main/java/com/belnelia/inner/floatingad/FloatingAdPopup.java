/*
 * Shows a floating ad as a full-screen PopupWindow over a dimmed backdrop. Calls must come in
 * order: loadAd builds the container and ad view and reports load or failure, then show wraps the
 * container in a focusable window sized to the screen minus the status bar. The container starts
 * invisible, and AdStateObserver reveals it once the first URL loads. The observer also clears the
 * container on close.
 */
package com.belnelia.inner.floatingad;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belnelia.inner.logic.def.Resource;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.inner.util.MethodUtils;
import com.belnelia.inner.util.ScreenUtils;
import com.belnelia.inner.widget.FloatingAdView;
import com.belnelia.inner.widget.ViewOption;
import com.belnelia.logic.external.AdSize;
import com.belnelia.logic.external.CustomLandingTitle;
import com.belnelia.logic.interfaces.AdInterstitialListener;

public class FloatingAdPopup extends AdPopup {

    Activity context;
    RelativeLayout container;
    AdInterstitialListener listener;
    FloatingAd floatingAd;
    CustomLandingTitle landingTitle;
    PopupWindow popupWindow;

    public FloatingAdPopup(AdInterstitialListener listener, Activity context) {
        this.context = context;
        this.listener  = listener;
    }

    View createAdView(FloatingAd floatingAd, AdInterstitialListener listener) {
        Resource res = floatingAd.resource;
        Resource.Type type = res.type;
        FloatingAdView mView = null;
        // A view is built unless MethodUtils.shouldPreventAjax holds for this ad, and image
        // resources are built regardless; a null result makes loadAd report failure.
        if (!MethodUtils.shouldPreventAjax(floatingAd) || type == Resource.Type.image) {
            AdStateObserver observer = new AdStateObserver(this, listener);
            ScreenUtils.Size size = ScreenUtils.getBannerAdSize(context, 0, AdSize.full);
            ViewOption option = new ViewOption();
            option.setAdWidth(size.width);
            option.setAdHeight(size.height);
            option.setObserver(observer);
            option.setMediaAutoPlay(true);
            option.setHasCloseBtn(false);
            option.setCustomLandingTitle(landingTitle);
            option.setHasCloseBtn(true);
            mView = new FloatingAdView(context, floatingAd, option);
        }
        return mView;
    }

    public void loadAd(FloatingAd floatingAd) {
        this.floatingAd = floatingAd;
        // Each call replaces any earlier container, which stays invisible until the observer sees
        // FIRST_URL_LOADED.
        container = new RelativeLayout(context);
        container.setVisibility(View.INVISIBLE);
        View adView = createAdView(floatingAd, listener);
        if (adView == null) {
            // Failure code 3 is reported whenever no ad view could be built.
            if (listener != null) listener.onAdFailedToLoad(3);
        } else {
            container.setFocusableInTouchMode(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(params);
            // ARGB black at alpha 0x60 (96 of 255, about 38%) gives a translucent dim backdrop.
            container.setBackgroundColor(0x60000000);
            RelativeLayout.LayoutParams avp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            avp.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(adView, avp);
            if (listener != null)  listener.onAdLoaded();
            // This press-triggered handler is swapped for a release-triggered one when show runs.
            container.setOnKeyListener(new BackKeyListener(this));
        }
    }


    @Override
    public void destory() {
        // The window is closed before references are dropped; show must not follow, since it uses
        // the now-null container unguarded.
        dismiss();
        popupWindow = null;
        floatingAd = null;
        container = null;
    }

    @Override
    public void dismiss() {
        // Does nothing before show, or if the window is already closed.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    int getStatusBarHeight(Context context) {
        // The fallback of 20 raw pixels applies when getIdentifier returns 0 because the platform
        // dimension is absent.
        int statusBarHeight = 20;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public void setCustomLandingTitle(CustomLandingTitle landingTitle) {
        this.landingTitle = landingTitle;
    }

    @Override
    public void show() {
        // Requires loadAd first. For example, a 1920-pixel screen with a 63-pixel status bar gives
        // a 1857-pixel-high window.
        popupWindow= new PopupWindow(container, ScreenUtils.getWidthPixels(context), ScreenUtils.getHeightPixels(context) - getStatusBarHeight(context));
        // Focus lets the window receive key events, so Back reaches the container's listener.
        popupWindow.setFocusable(true);
        container.setOnKeyListener(new BackKeyUpListener(this));
        Window win = context.getWindow();
        // Anchoring at the bottom with no offset leaves the shortened height's gap at the top,
        // under the status bar.
        popupWindow.showAtLocation(win.getDecorView(), Gravity.BOTTOM, 0, 0);
        // Skipped when loadAd never ran or destory has cleared the ad.
        if (floatingAd != null) floatingAd.show();
    }
}
