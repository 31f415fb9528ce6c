package com.belnelia.inner.widget.ad;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.logic.vo.Ad;
import com.belnelia.inner.widget.ViewOption;

/**
 * The content of an ad view. It renders itself once it has both its ad and its view option, and
 * reports its states to the option's observer; FIRST_URL_LOADED (the exposure) once the content
 * is on a window.
 */
public abstract class BaseAdView<T extends Ad> {

    protected final Context context;
    protected T adData;
    protected ViewOption settings;
    private boolean rendered;

    public BaseAdView(Context context) {
        this.context = context;
    }

    public void setAd(T ad) {
        this.adData = ad;
        renderWhenReady();
    }

    public void setSettings(ViewOption settings) {
        this.settings = settings;
        renderWhenReady();
    }

    private void renderWhenReady() {
        if (!rendered && adData != null && settings != null) {
            rendered = true;
            render(settings);
        }
    }

    /** The content's view; null before it is rendered. */
    public abstract View getContentView();

    public abstract void render(ViewOption option);

    public abstract void destory();

    /** How long timed content plays, in milliseconds; 0 for content that is not timed. */
    public long getDuration() {
        return 0;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    protected void reportLoadState(final AdLoadState state) {
        View view = getContentView();
        if (state == AdLoadState.FIRST_URL_LOADED && view != null && !view.isAttachedToWindow()) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    notifyObserver(state);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            return;
        }
        notifyObserver(state);
    }

    private void notifyObserver(AdLoadState state) {
        if (settings != null && settings.observer != null) {
            settings.observer.update(null, state);
        }
    }

    /** A click took the user from the ad to where it leads: reports LEFT_APPLICATION. */
    protected void onAdClicked() {
        reportLoadState(AdLoadState.LEFT_APPLICATION);
    }
}
