/*
 * Shows a fixed activity-details web page in a Cordova web view under a title bar whose back icon
 * finishes the activity. onCreate creates a weak-reference handler, binds the views and wraps the
 * layout's SystemWebView in an engine. It then starts a ChatServiceClient for the page URL and
 * loads the page. onResume installs the web clients that drive the progress bar and the helper's
 * page timeout. Handler messages, main-frame errors and Cordova errors show a no-network panel
 * whose text retries the same URL.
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
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.ui.BaseCordovaActivity;
import com.quarinor.widgets.PhiTitleBar;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class KcodeActivityDetailsActivity extends BaseCordovaActivity{

    private PhiTitleBar titleBar;
    private ProgressBar progressBar;
    /**
     * The layout's SystemWebView, kept in this class's own field and wrapped by webViewEngine.
     */
    private SystemWebView webView;
    /**
     * Fixed in onCreate; it is also reused by every retry.
     */
    private String url;
    private ChatServiceClient webHelper;
    private LinearLayout noNetworkLayout;
    private TextView noNetworkText;

    private static final String TAG = "KcodeActivityDetailsActivity";

    private static final String SIMPLE_CLASS_NAME = "KcodeActivityDetailsActivity";
    /**
     * Must exist before loadUrl makes the Cordova base call makeWebView.
     */
    private SystemWebViewEngine webViewEngine;
    /**
     * Passed to webHelper; any message it receives shows the no-network panel.
     */
    private Handler mHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_operation_guide);
        // Created before webHelper, which is given this handler.
        mHandler = new KcodeDetailsHandler(this);
        progressBar = (ProgressBar) findViewById(R.id.operationprogressbar);
        webView = (SystemWebView) findViewById(R.id.cordovaWebView);
        titleBar = (PhiTitleBar) findViewById(R.id.balance_operation_title_bar);
        noNetworkLayout = (LinearLayout) findViewById(R.id.no_network_ll);
        noNetworkText = (TextView) findViewById(R.id.tv_no_network);
        setupTitleBar();
        // Built before loadUrl, so makeWebView can wrap it.
        webViewEngine = new SystemWebViewEngine(webView);
        url = "https://www.partner-finance.example/activity/regularDetails/index.html";
        webHelper = new ChatServiceClient(this,mHandler, url);
        // The helper is started just before the load, and again on each retry.
        webHelper.startLoading();
        loadUrl(url);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
    }

    /**
     * The null check skips setup when the layout lacks the title bar; the back icon finishes the
     * activity.
     */
    private void setupTitleBar() {
        if (titleBar != null) {
            TitleBarUtils.setupTitleBarWithResId(this, titleBar, R.string.kcode_activate_activity_details);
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
        // The web clients below are replaced with fresh instances on every resume.
        super.onResume();

        /***
         * 在webview点击超链接依然回到自己的view
         */
        webView.setWebViewClient(new SystemWebViewClient(webViewEngine) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // If the Cordova client does not take the URL, it loads here, and returning true
                // keeps navigation in this view.
                if (!super.shouldOverrideUrlLoading(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view,request,error);
                // Only main-frame failures show the panel; failed subresources are ignored.
                if(request.isForMainFrame()){
                    showNoNetworkView();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode,description,failingUrl);
                // Runs only below M; on later versions the request-based callback handles
                // main-frame errors, so the panel is not shown twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showNoNetworkView();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start cancels any pending timeout and then starts a single new one.
                webHelper.cancelPendingTimeout();
                webHelper.startPageTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webHelper.onPageLoaded();
                progressBar.setVisibility(View.GONE);
                // The web view is revealed only once a page finishes.
                webView.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new SystemWebChromeClient(webViewEngine){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        }
        );
    }

    /**
     * Static with a weak reference, so queued messages do not keep the activity alive; they are
     * dropped once it is collected.
     */
    private static class KcodeDetailsHandler extends Handler {

        private WeakReference<KcodeActivityDetailsActivity> activityRef;

        KcodeDetailsHandler(KcodeActivityDetailsActivity activity) {
            activityRef = new WeakReference<KcodeActivityDetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            KcodeActivityDetailsActivity a=activityRef.get();
            if(a!=null){
                // Every message, whatever its contents, counts as a load failure.
                a.handleLoadError(msg);
            }

        }
    }

    private void handleLoadError(Message msg){
        showNoNetworkView();
    }
    /**
     * Cordova's error callback, sent to the same panel.
     */
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        showNoNetworkView();
    }

    private void showNoNetworkView() {
        webView.stopLoading();
        webView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        // The listener is replaced on each call. A retry shows the progress bar, keeps the web
        // view hidden until onPageFinished, restarts the helper and reloads url.
        noNetworkText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.GONE);
                webHelper.startLoading();
                loadUrl(url);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webHelper.onDestroy();
    }

    @Override
    protected CordovaWebView makeWebView() {
        // Backs Cordova's web view with the layout's SystemWebView.
        return new CordovaWebViewImpl(webViewEngine);
    }

    @Override
    protected void createViews() {

        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.WHITE);
            // Background of activity:
            appView.getView().setBackgroundColor(backgroundColor);
        }
        appView.getView().requestFocusFromTouch();
    }
}
