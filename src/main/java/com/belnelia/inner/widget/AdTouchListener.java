package com.belnelia.inner.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.logic.def.Resource;
import com.belnelia.inner.logic.vo.Ad;
import com.belnelia.inner.logic.vo.BannerAd;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.inner.util.AdClickUtils;

import java.util.Observer;

/**
 * Takes a tap on a web ad that shows a bare image (no links of its own) as a click on the ad:
 * CLICKED, click tracking, then the ad's target. HTML ads' links are left to the page. The touch
 * always goes on to the web view.
 */
public class AdTouchListener implements View.OnTouchListener {

    private final Context context;
    private final Ad ad;
    private final int touchSlop;
    private Observer observer;
    private float downX;
    private float downY;
    private long downTime;

    public AdTouchListener(Context context, Ad ad) {
        this.context = context;
        this.ad = ad;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downTime = event.getEventTime();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) <= touchSlop
                && Math.abs(event.getY() - downY) <= touchSlop
                && event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()
                && showsBareImage()) {
            if (observer != null) {
                observer.update(null, AdLoadState.CLICKED);
            }
            ad.click(null);
            AdClickUtils click = new AdClickUtils(ad);
            click.setObserver(observer);
            click.startIntent(context);
        }
        return false;
    }

    private boolean showsBareImage() {
        Resource resource = ad instanceof FloatingAd ? ((FloatingAd) ad).resource
                : ad instanceof BannerAd ? ((BannerAd) ad).resource : null;
        return resource != null && resource.isFilepath && ad.target != null;
    }
}
