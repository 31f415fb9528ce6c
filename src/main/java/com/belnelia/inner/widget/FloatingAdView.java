/*
 * A floating ad container that chooses a content view by the ad's resource type and stacks a logo
 * overlay, a logo and an optional close button over it. It draws a rounded border only while
 * focused, and only for ads with a target. Visibility is decided once in the constructor. Close
 * requests from the close button or the BACK key go out as REQUEST_CLOSE through notifyLoadState.
 * The first update with a positive forceShowTime, on a view that is visible and not hidden, posts
 * ContentShowRunnable after that delay to show the close button.
 */
package com.belnelia.inner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belnelia.inner.logic.CloseIconProvider;
import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.logic.def.Resource;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.inner.util.MethodUtils;
import com.belnelia.inner.widget.ad.BaseAdView;
import com.belnelia.inner.widget.ad.ImageAdView;
import com.belnelia.inner.widget.ad.WebAdView;

import java.util.Observable;

public class FloatingAdView extends AdContainer {

    /**
     * Lets addContentView place views to the right of the logo overlay.
     */
    private static final int ID_LOGO_OVERLAY = 10;
    private static final int ID_CONTENT = 11;
    private FloatingAd ad;
    private Context context;
    private boolean completed;
    BaseAdView contentWidget;
    ViewOption adSettings;
    

    View closeButton;

    boolean hidden;
    private View logoView;
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * In opt mode the ad area is always hidden. Otherwise it is hidden when shouldThrow is true,
     * and that choice is kept in hidden for update. settings, and for non-opt settings also ad,
     * must be non-null here, before init runs.
     */
    public FloatingAdView(Context context, FloatingAd ad, ViewOption settings) {
        super(context);
        setVisibility(View.VISIBLE);
        this.ad = ad;
        this.context = context;
        this.adSettings = settings;
        if (!settings.isOpt()) {
            hidden = this.ad.shouldThrow();
            setAdVisibility(hidden ? View.GONE : View.VISIBLE);
        } else {
            setAdVisibility(View.GONE);
        }
        super.addObserver(settings.observer);
        init();
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Black at alpha 0x50 (80 of 255, about 31% opaque) behind the content.
        setBackgroundColor(0x50000000);

    }

    private boolean hasTarget() {
        return ad.target != null;
    }

    /**
     * contentWidget must be set by one of the three type branches before the calls below. The
     * content view gets ID_CONTENT and is added first, so the close button, overlay and logo sit
     * above it in the child order. The method always returns true.
     */
    private boolean bindContent() {
        String path = ad.resource.content;
        Resource.Type type = ad.resource.type;
        if (type == Resource.Type.h5) {
            contentWidget = new WebAdView(context);
        } else if (type == Resource.Type.image) {
            contentWidget = new ImageAdView(context);
        } else if (type == Resource.Type.imageAndText) {
            // A different class with the same simple name from the ad package, hence the full
            // name.
            contentWidget = new com.belnelia.inner.widget.ad.FloatingAdView(context);
        }
        contentWidget.setAd(ad);
        contentWidget.setSettings(adSettings);
        contentWidget.getContentView().setId(ID_CONTENT);
        addView(contentWidget.getContentView());
        if (adSettings.hasCloseBtn) {
            addCloseButton(contentWidget.getContentView());
        }
        addLogoOverlay(contentWidget.getContentView());
        addLogo(type);
        return true;
    }

    /**
     * Strokes a hairline rounded rectangle, since stroke width 0 means one pixel. Without focus
     * the path is reset to empty, so the draw call paints nothing.
     */
    private void drawBorder(Canvas canvas, Rect borders) {
    	int color = 0xffee7f27;
        final Paint borderPaint = new Paint();
        final Path p = new Path();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(0);
        CornerPathEffect e = new CornerPathEffect(1.0f);
        borderPaint.setPathEffect(e);
        RectF rf = new RectF(borders);
        p.addRoundRect(rf, 1, 1, Path.Direction.CW);
        // the border is only drawn while focused
        if (!hasFocus) {
            p.reset();
        }
        canvas.drawPath(p, borderPaint);
    }

    /**
     * Set only for ads with a target, so ads without a target never draw a border.
     */
    private boolean hasFocus = false;
    private Runnable showCloseRunnable = new ContentShowRunnable(this);

    private void addCloseButton(View container) {
        closeButton = MethodUtils.drawCloseButton(context, CloseIconProvider.get(), hasTarget(),
                container);
        closeButton.setOnClickListener(new CloseButtonClickListener(this));
        addView(closeButton);

    }

    /**
     * Falls back to an empty FloatingAd when ad is null, then records bindContent's result as
     * completed.
     */
    private void init() {
        if (ad == null) {
            ad = new FloatingAd();
        }
        setFocusable(true);
        completed = bindContent();
    }

    public void addLogo(Resource.Type type) {
        logoView = BannerAdWidget.createLogoView(context, contentWidget.getContentView(), ad.getAdLogoPath());
        // A null view from createLogoView adds nothing.
        if (logoView != null) {
            addView(logoView);
        }
    }

    public void onAfterShow() {
    }

    /**
     * Places view to the right of the logo overlay, which must already be added under
     * ID_LOGO_OVERLAY for the rule to resolve.
     */
    public void addContentView(View view) {
        RelativeLayout.LayoutParams contentViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentViewLP.addRule(RelativeLayout.RIGHT_OF, ID_LOGO_OVERLAY);
        view.setLayoutParams(contentViewLP);
        addView(view);
    }

    public void addLogoOverlay(View contentView) {
        View logoOverlay = BannerAdWidget.createLogoOverlay(context, contentView);
        logoOverlay.setId(ID_LOGO_OVERLAY);
        addView(logoOverlay);
    }

    @Override
    public void destory() {
        contentWidget.destory();
        removeAllViews();
        super.destory();
    }

    /**
     * The border is drawn after the children, so it sits on top of them. Its right edge is the
     * width minus both side paddings: for example, a width of 200 with side paddings of 10 and 10
     * gives 180.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        this.drawBorder(
                canvas,
                new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingLeft()
                        - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /**
     * Only the down event of BACK sends REQUEST_CLOSE. Every event, BACK included, still goes on
     * to the parent's dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_DOWN) {
                    notifyLoadState(AdLoadState.REQUEST_CLOSE);
                }
                break;

            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    public long getContentDuration() {
        return contentWidget.getDuration();
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (hasTarget()) {
            this.hasFocus = gainFocus;
        }
    }

    /**
     * Ensures the close-button delay is posted at most once per view, even when the first update
     * finds the view hidden or not visible.
     */
    private boolean delayScheduled = false;
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (!delayScheduled && adSettings.forceShowTime > 0) {
            delayScheduled = true;
            if (!hidden) {
                if (getVisibility() == View.VISIBLE) {
                    // postDelayed takes milliseconds, so forceShowTime is the number of
                    // milliseconds before the close button appears.
                    handler.postDelayed(showCloseRunnable, adSettings.forceShowTime);
                }
            }
        }
    }



}
