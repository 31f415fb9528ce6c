/*
 * Shows the scale's operation guide as a web page inside a Cordova web view and swaps to a
 * no-network panel when loading fails. onCreate builds the web engine, asks BalanceHttp for the
 * guide URL in the current language, starts a ChatServiceClient bound to a GuideHandler, and loads
 * the page. The clients installed in onResume feed page start, finish and error events back to
 * that loader and to the shared pageVisible flag. Any error path, whether a WebView error, a
 * Cordova error or a message from the loader, ends in showNoNetworkView, whose retry text restarts
 * the loader and reloads the same URL.
 */
package com.quarinor.phicare.ui.balance;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.balance.wfc.ChatServiceClient;
import com.quarinor.phicare.util.BalanceHttp;
import com.quarinor.phicare.util.LocationHelper;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.ui.BaseCordovaActivity;
import com.quarinor.widgets.PhiTitleBar;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class BalanceOperationGuide extends BaseCordovaActivity {

    private PhiTitleBar titleBar;
    private ProgressBar progressBar;
    private LinearLayout noNetworkLayout;
    private TextView noNetworkText;
    private SystemWebViewEngine webEngine;
    private ChatServiceClient loader;
    /**
     * Receives messages from the loader; every message it gets is treated as a failed load.
     */
    private Handler mHandler;
    private String guideUrl;
    private static final String TAG = "BalanceOperationGuide";
    private static final String CLASS_NAME = "BalanceOperationGuide";

    /**
     * Set false by any error and true again by a retry, so a page that finishes after an error
     * does not bring the web view back over the no-network panel.
     */
    private boolean pageVisible = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_operation_guide);

        mHandler = new GuideHandler(this);
        progressBar = findViewById(R.id.operationprogressbar);
        // systemWebView is not declared here and is inherited from the base activity; it must be
        // assigned before the engine at the next steps wraps it.
        systemWebView = findViewById(R.id.cordovaWebView);
        titleBar = findViewById(R.id.balance_operation_title_bar);
        noNetworkLayout = findViewById(R.id.no_network_ll);
        noNetworkText = findViewById(R.id.tv_no_network);

        initTitleBar();

        // The engine has to exist before loadUrl runs, because makeWebView builds the Cordova web
        // view from this same engine.
        webEngine = new SystemWebViewEngine(systemWebView);
        // The URL is fetched once and kept in guideUrl so a retry reloads exactly the same
        // address.
        guideUrl = BalanceHttp.getOperationGuideUrl(LocationHelper.getLanguage());
        loader = new ChatServiceClient(this, mHandler, guideUrl);
        loader.startLoading();

        systemWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        systemWebView.getSettings().setJavaScriptEnabled(true);
        systemWebView.getSettings().setUseWideViewPort(true);
        systemWebView.getSettings().setSupportZoom(true);

        loadUrl(guideUrl);

    }

    private void initTitleBar() {
        if (titleBar != null) {
            TitleBarUtils.setupTitleBarWithResId(this, titleBar,
                    R.string.balance_operation_guide);
            titleBar.setLeftImageResource(R.drawable.button_back);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web and chrome clients are set again on every resume, replacing any earlier ones,
        // and they call into the engine through their super methods.
        systemWebView.setWebViewClient(new SystemWebViewClient(webEngine) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link that Cordova's allow-list lets through opens inside this web view; the
                // allow-list handles or blocks the others.
                if (!super.shouldOverrideUrlLoading(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself shows the panel; a failed image or script
                // inside the page is ignored.
                if (request.isForMainFrame()) {
                    showNoNetworkView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Below Android M only this older callback exists, so it shows the panel there; on
                // M and later the request-based overload above decides instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showNoNetworkView();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start cancels the loader's pending timeout and starts a new one, so
                // redirects and link clicks restart it rather than adding a second one.
                loader.cancelPendingTimeout();
                loader.startPageTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loader.onPageLoaded();
                // When pageVisible is false an error has already replaced the page, so the
                // progress bar and web view stay hidden.
                if (pageVisible) {
                    progressBar.setVisibility(View.GONE);
                    systemWebView.setVisibility(View.VISIBLE);
                }
            }
        });
        systemWebView.setWebChromeClient(new SystemWebChromeClient(webEngine) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
    }

    /**
     * Cordova-level errors take the same path as WebView errors.
     */
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        showNoNetworkView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.onDestroy();

    }

    @Override
    protected CordovaWebView makeWebView() {
        // Wraps the engine created in onCreate.
        return (new CordovaWebViewImpl(webEngine));
    }

    @Override
    protected void createViews() {
        // The colour is applied only when the preference is set; otherwise the view keeps its
        // layout background.
        if (preferences.contains("BackgroundColor")) {
            int bgColor = preferences.getInteger("BackgroundColor", Color.WHITE);
            // Background of activity:
            appView.getView().setBackgroundColor(bgColor);
        }

        appView.getView().requestFocusFromTouch();
    }

    private static class GuideHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while messages from the loader are still
         * queued.
         */
        private WeakReference<BalanceOperationGuide> activityRef;

        GuideHandler(BalanceOperationGuide activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BalanceOperationGuide activity = activityRef.get();
            // A message that arrives after the activity is gone is dropped.
            if (activity != null) {
                activity.handleLoadError(msg);
            }
        }
    }

    private void handleLoadError(Message msg) {
        showNoNetworkView();
    }

    private void showNoNetworkView() {
        // Loading stops first so a late onPageFinished for the failed page does not follow.
        systemWebView.stopLoading();
        pageVisible = false;
        progressBar.setVisibility(View.GONE);
        systemWebView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        // The retry listener is set on every call, replacing the one before. A retry hides the web
        // view and shows the progress bar until onPageFinished brings the page back, then starts
        // the loader again before reloading guideUrl.
        noNetworkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageVisible = true;
                noNetworkLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                systemWebView.setVisibility(View.GONE);
                loader.startLoading();
                loadUrl(guideUrl);
            }
        });
    }
}
