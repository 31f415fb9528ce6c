package com.belnelia.inner.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.belnelia.inner.logic.utils.LogUtils;
import com.belnelia.inner.logic.vo.WebSettingsConfig;
import com.belnelia.inner.util.MethodUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The web view of ads and landing pages. Its own client reports loading to the load-state
 * listener and notes error pages; a bundle set for it goes with each address it loads as
 * X-Requested-With.
 */
public class YtbWebView extends WebView {

    WebViewEventListener loadStateListener;
    String optBundle;
    String sourcePlatform;
    boolean errorPage;

    /** Forwards the page events to the view's load-state listener. */
    private static final class LoadStateClient extends WebViewClient {
        private final YtbWebView owner;

        LoadStateClient(YtbWebView owner) {
            this.owner = owner;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            owner.errorPage = false;
            if (owner.loadStateListener != null) {
                owner.loadStateListener.onPageStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (owner.loadStateListener != null) {
                owner.loadStateListener.onPageFinished(url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return owner.loadStateListener != null && owner.loadStateListener.shouldOverrideUrl(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            owner.errorPage = true;
            LogUtils.info("[" + owner.sourcePlatform + "] page error " + errorCode + " " + failingUrl);
            if (owner.loadStateListener != null) {
                owner.loadStateListener.onReceivedError(errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    public YtbWebView(Context context) {
        this(context, null);
    }

    public YtbWebView(Context context, WebSettingsConfig config) {
        super(context);
        WebSettingsConfig settings = config != null ? config : new WebSettingsConfig();
        getSettings().setJavaScriptEnabled(settings.javaScriptEnabled);
        getSettings().setDomStorageEnabled(settings.domStorageEnabled);
        setWebViewClient(new LoadStateClient(this));
    }

    public void setLoadStateListener(WebViewEventListener listener) {
        this.loadStateListener = listener;
    }

    /** The bundle sent as X-Requested-With with the addresses this view loads. */
    public void setOptBundle(String bundle) {
        this.optBundle = bundle;
    }

    /** The alias of the platform whose ad this view shows (for the log). */
    public void setSourcePlatform(String platform) {
        this.sourcePlatform = platform;
    }

    /** Whether media in the page plays without a user gesture. */
    public void setMediaAutoPlay(boolean autoPlay) {
        MethodUtils.reflectMediaPlaybackRequiresUserGesture(this, !autoPlay);
    }

    /** True while the page shown is the web view's error page. */
    public boolean isErrorPage() {
        return errorPage;
    }

    @Override
    public void loadUrl(String url) {
        if (optBundle != null) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("X-Requested-With", optBundle);
            super.loadUrl(url, headers);
        } else {
            super.loadUrl(url);
        }
    }
}
