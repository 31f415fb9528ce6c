/*
 * Shows an ad's landing page in a dimmed, translucent dialog that holds a title bar (spinner, page
 * title, close icon) above a WebView. show builds the dialog and its views on the first call,
 * registers the dialog as the single current one in AdPlaybackController, and loads the URL with
 * headers and user agent taken from the ad's ext map. The helper classes work on the
 * package-visible fields here: the web clients update progressBar, pageTitle and pageLoading, the
 * load listener reports states through observable, and the dismiss listener destroys webView and
 * sets it to null.
 */
package com.belnelia.inner.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.belnelia.inner.config.LandingConfig;
import com.belnelia.inner.logic.AdManager;
import com.belnelia.inner.logic.CloseIconProvider;
import com.belnelia.inner.logic.ad.AdPlaybackController;
import com.belnelia.inner.logic.vo.Ad;
import com.belnelia.inner.util.MethodUtils;
import com.belnelia.logic.external.CustomLandingTitle;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class AdLandingWidget {

    public static interface CloseCallback {
        public void onClose();
    }

    Context context;
    protected WebViewEventListener loadListener;
    boolean landingClicked;
    Ad ad;
    AdDialog dialog;
    YtbWebView webView;
    TextView pageTitle;
    ImageView imageView;
    ProgressBar progressBar;
    ImageView iconView;
    ImageView closeIcon;
    ImageView bannerView;
    CustomLandingTitle customTitle;
    boolean pageLoading = false;
    String currentUrl;
    float density = 1.0f;
    /**
     * java.util.Observable notifies observers only after its protected setChanged has been called,
     * so whether the states sent here arrive depends on the instance given to setObservable.
     */
    Observable observable = new Observable();

    /**
     * Chains to the three-argument constructor, which installs a TrackingLoadListener, and then
     * swaps in a DownloadLoadListener, so widgets built this way send no load states from their
     * listener.
     */
    public AdLandingWidget(Context context, Ad ad) {
        this(context, ad, null);
        loadListener = new DownloadLoadListener(this);
    }

    /**
     * A null listener falls back to TrackingLoadListener. Density is read once here and scales
     * every dp size in the title bar.
     */
    public AdLandingWidget(Context context, Ad ad, WebViewEventListener listener) {
        this.context = context;
        this.ad = ad;
        this.density = context.getResources().getDisplayMetrics().density;
        loadListener = listener != null ? listener : new TrackingLoadListener(this);
    }

    /**
     * Only type 1 changes the URL: it adds s=param after ? or &, depending on whether a query is
     * already present. For example, "page" with "x" gives "page?s=x", and "page?k=1" gives
     * "page?k=1&s=x". Any other type returns strUrl unchanged.
     */
    private String appendParam(String strUrl, int type, String param) {
        if (type == 1) {
            StringBuffer sb = new StringBuffer(256);
            if (strUrl.indexOf('?') == -1) {
                sb.append('?');
            }
            else {
                sb.append('&');
            }

            sb.append("s=").append(param);
            strUrl += sb;
        }

        return strUrl;
    }

    public static void dismissDialog(AdDialog dialog) {
        dismissDialog(dialog, true);
    }

    public static void dismissDialog(AdDialog dialog, boolean force) {
        if (dialog != null) {
            dialog.dismissAnimated(force);
        }
    }

    /**
     * A "User-Agent" entry in ext replaces the WebView's user agent before loading. With a
     * "bundle" entry, the request carries only an X-Requested-With header set to that value, and
     * the bundle is also handed to the WebView. Otherwise the whole ext map is sent as request
     * headers. ad.ext must not be null.
     */
    private void loadUrlWithExt(String url, Ad ad) {
        if(ad.ext.containsKey("User-Agent")) {
            webView.getSettings().setUserAgentString(ad.ext.get("User-Agent"));
        }
        if (ad.ext.containsKey("bundle")) {
            final Map<String, String> extraHeaders = new HashMap<String, String>();
            String bundle = ad.ext.get("bundle");
            extraHeaders.put("X-Requested-With", bundle);
            webView.setOptBundle(bundle);
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url, ad.ext);
        }
    }

    /**
     * The close icon comes from customTitle's resource when that resource is positive, and is
     * placed left for placement 1 and right otherwise. Without it, a drawn default icon goes on
     * the right, the same side as the spinner. Clicking the icon dismisses the dialog without
     * force.
     */
    private ViewGroup initTitle() {
        RelativeLayout container = new RelativeLayout(context);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        
        int progressBarID = 10;
        progressBar.setId(progressBarID);
        int pbSize = Math.round(25 * density);
        RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(pbSize, pbSize);
        pbParams.addRule(RelativeLayout.CENTER_VERTICAL);
        pbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pbParams.setMargins(0, 0, 2, 0);
        container.addView(progressBar, pbParams);

        pageTitle = new TextView(context);
        pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        pageTitle.setEllipsize(TextUtils.TruncateAt.END);
        pageTitle.setSingleLine(true);
        pageTitle.setGravity(Gravity.CENTER);

        pageTitle.setTextColor(Color.WHITE);
        int titlePadding = Math.round(20 * density);
        pageTitle.setPadding(titlePadding, 0, titlePadding, 0);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Overrides the white set above when a custom title supplies its own colour.
        if (customTitle != null) {
            pageTitle.setTextColor(customTitle.getTitleColor());
        } else {
            pageTitle.setTextColor(Color.WHITE);
        }
        container.addView(pageTitle, titleParams);

        RelativeLayout.LayoutParams closeIconRL = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeIconRL.addRule(RelativeLayout.CENTER_VERTICAL);
        View closeIcon = null;
        if (customTitle != null && customTitle.getCloseViewRes() > 0) {
            closeIcon = new ImageView(context);
            ((ImageView) closeIcon).setImageResource(customTitle.getCloseViewRes());
            // placement 1 puts the close button on the left
            if (customTitle.getCloseViewPlacement() == 1) {
                closeIconRL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                closeIconRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        } else {
            closeIcon = MethodUtils.drawCloseButton(context, CloseIconProvider.get(), false, null);
            closeIconRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        container.addView(closeIcon, closeIconRL);
        closeIcon.setOnClickListener(new CloseClickListener(this));

        return container;

    }

    /**
     * Takes customTitle from LandingConfig when none was set. It gives the title bar id 1 and puts
     * the WebView below it. A custom title gets a fixed 52 dp bar in its own background colour;
     * otherwise the system dark_header drawable sets the background, and its intrinsic height sets
     * the bar height.
     */
    private ViewGroup initView() {
        RelativeLayout contentContainer = new RelativeLayout(context);

        if (customTitle == null) {
            customTitle = LandingConfig.customLandingTitle;
        }

        ViewGroup titleContainer = initTitle();
        titleContainer.setId(1);

        if (customTitle != null) {
            titleContainer.setBackgroundColor(customTitle.getTitleBarBgColor());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int)(52 * density));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentContainer.addView(titleContainer, params);
        } else {
            Drawable d = context.getResources().getDrawable(android.R.drawable.dark_header);
            titleContainer.setBackgroundDrawable(d);
            // When the drawable is null the title bar is left out of the layout.
            if (d != null) {
                // For example, an intrinsic height of 60 at density 2.0 gives round(60 / 1.5 *
                // 2.0) = 80 px.
                int height = Math.round(d.getIntrinsicHeight() / 1.5f * density);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, height);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                contentContainer.addView(titleContainer, params);
            }

        }

        webView = new YtbWebView(context);
        // loadListener is handed to the WebView here and is also reached through
        // LandingWebViewClient on page start, page finish and URL overrides.
        webView.setLoadStateListener(loadListener);

        webView.setWebViewClient(new LandingWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        
        MethodUtils.reflectMediaPlaybackRequiresUserGesture(webView, true);

        webView.setWebChromeClient(new LandingChromeClient(this));
        webView.setDownloadListener(new LandingDownloadListener(this));
        
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewParams.addRule(RelativeLayout.BELOW, titleContainer.getId());
        contentContainer.addView(webView, webViewParams);
        return contentContainer;
    }

    final void loadUrl(String url) {
        loadUrlWithExt(url, ad);
    }

    /**
     * Null is ignored, so observable is never null. Observers added earlier stay on the replaced
     * instance, so call this before addObserver.
     */
    public void setObservable(Observable observable) {
        if (observable != null) {
            this.observable = observable;
        }
    }

    public void removeObserver(Observer observer) {
        if (observer != null) {
            this.observable.deleteObserver(observer);
        }
    }

    public void addObserver(Observer observer) {
        if (observer != null) {
            this.observable.addObserver(observer);
        }
    }

    public void hideAd() {
        dismissDialog(dialog, false);
    }

    /**
     * Clears the shared current-dialog slot before dismissing, so a later show does not try to
     * close this dialog again.
     */
    public void closeDialog(AdDialog dialog) {
        AdPlaybackController.currentDialog = null;
        dialog.dismiss();
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The dialog registered as current is closed first, which leaves at most one landing dialog in
     * that slot. Only the first call builds the dialog. Alias "1" or "2" sets the ad type and
     * takes the minimum display time from the banner or floating settings; other aliases leave
     * both unset.
     */
    public void show(String url) {

        if (AdPlaybackController.currentDialog != null) {
            closeDialog(AdPlaybackController.currentDialog);
        }

        if (dialog == null) {
        	dialog = new AdDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().dimAmount = 0.5f;
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            dialog.setContentContainer(initView());
            if ("1".equals(ad.getAlias())) {
                dialog.setAdType("1");
                dialog.setMinDisplayTime(AdManager.getIt().getSettings().bannerAd.minDisplayTime);
            } else if ("2".equals(ad.getAlias())) {
                dialog.setAdType("2");
                dialog.setMinDisplayTime(AdManager.getIt().getSettings().floatingAd.minDisplayTime);
            }
            dialog.setOnDismissListener(new DialogDismissListener(this));
            dialog.showWithAnimation();
            dialog.setOnKeyListener(new DialogKeyListener(this));
        }

        AdPlaybackController.currentDialog = dialog;
        // The URL is loaded only when the dialog is not already showing, so calling this again on
        // a visible dialog neither reloads the page nor changes currentUrl.
        if (!dialog.isShowing()) {
            dialog.show();
            loadUrl(url);
            currentUrl = url;
        }

    }

    /**
     * Takes effect only if called before the first show, because the title bar is built once along
     * with the dialog.
     */
    public void setCustomLandingTitle(CustomLandingTitle title) {
        this.customTitle = title;
    }
}
