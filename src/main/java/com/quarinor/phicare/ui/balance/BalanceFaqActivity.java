/*
 * Shows a web page in a Cordova web view, either the help page or the problem page for the current
 * language, with a progress bar and a no-network panel. A ChatServiceClient is started with the
 * page URL and the activity's handler. The web view client restarts its page timeout when each
 * page starts and reports when each page finishes. Any message reaching the handler, or a
 * main-frame load error, swaps the web view for the no-network panel; tapping the panel text
 * restarts the client and reloads. The back key and the title-bar arrow step back through web
 * history before finishing.
 */
package com.quarinor.phicare.ui.balance;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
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
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class BalanceFaqActivity extends BaseCordovaActivity {
    private static final String TAG = "BalanceFaqActivity";
    /**
     * A boolean extra; true selects the help URL and title, and when it is absent the problem page
     * is used.
     */
    public static final String HELP_QUESTION_EXTRA = "help question";
    private static final String LOG_TAG = "BalanceFaqActivity";
    private ChatServiceClient faqLoader;
    private PhiTitleBar titleBar;

    private Handler mHandler;
    private SystemWebViewEngine webViewEngine;
    private String faqUrl;
    private ProgressBar progressBar;
    private LinearLayout noNetworkLayout;
    private TextView noNetworkText;
    /**
     * Cleared by showNoNetworkView so a later onPageFinished cannot put the web view back over the
     * panel; set again on retry.
     */
    private boolean showWebView = true;
    private boolean isHelpQuestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.balance_faq);
        Intent intent = getIntent();
        isHelpQuestion = intent.getBooleanExtra(BalanceFaqActivity.HELP_QUESTION_EXTRA, false);
        // Posts from faqLoader arrive here, and the handler holds the activity only weakly.
        mHandler = new ActivityHandler(this);
        titleBar = (PhiTitleBar) findViewById(R.id.balance_faq_title_bar);
        progressBar = (ProgressBar) findViewById(R.id.faqprogressbar);
        noNetworkLayout = (LinearLayout) findViewById(R.id.no_network_ll);
        noNetworkText = (TextView) findViewById(R.id.tv_no_network);
        initTitleBar();

        this.systemWebView = (SystemWebView) findViewById(R.id.faqWebView);
        // makeWebView wraps this engine, so the engine has to be created first.
        webViewEngine = new SystemWebViewEngine(systemWebView);

        if (isHelpQuestion) {
            faqUrl = BalanceHttp.getHelpUrl(LocationHelper.getLanguage());
        } else {
            faqUrl = BalanceHttp.getProblemUrl(LocationHelper.getLanguage());
        }
        // The loader is started before loadUrl, so its state is running when the page-start
        // callbacks reach it.
        faqLoader = new ChatServiceClient(this, mHandler, faqUrl);
        faqLoader.startLoading();
        systemWebView.getSettings().setJavaScriptEnabled(true);
        systemWebView.getSettings().setUseWideViewPort(true);
        systemWebView.getSettings().setSupportZoom(true);
        loadUrl(faqUrl);
    }

    private void initTitleBar() {
        if (titleBar != null) {
            // The two branches differ only in the title string; both arrows step back through web
            // history.
            if (!isHelpQuestion) {
                TitleBarUtils.setupTitleBarWithResId(this, titleBar, R.string.balance_faq);
                titleBar.setLeftImageResource(R.drawable.button_back);

                titleBar.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                });
            } else {
                TitleBarUtils.setupTitleBarWithResId(this, titleBar, R.string.balance_faq_help);
                titleBar.setLeftImageResource(R.drawable.button_back);

                titleBar.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fresh client instances are installed on every resume.
        systemWebView.setWebViewClient(new SystemWebViewClient(webViewEngine) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every link that Cordova's allow-list lets through inside this web view; the
                // allow-list handles or blocks the others.
                if (!super.shouldOverrideUrlLoading(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main-frame load shows the panel; failed images or scripts are
                // ignored.
                if (request.isForMainFrame()) {
                    showNoNetworkView();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload above handles errors, so this older
                // callback acts only below API 23.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showNoNetworkView();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The running timer is cancelled before a new one starts, so each page start
                // leaves one timeout running.
                faqLoader.cancelPendingTimeout();
                faqLoader.startPageTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                faqLoader.onPageLoaded();
                // While the panel is showing, a finished load leaves the web view hidden.
                if (showWebView) {
                    progressBar.setVisibility(View.GONE);
                    systemWebView.setVisibility(View.VISIBLE);
                }
            }
        });

        systemWebView.setWebChromeClient(new SystemWebChromeClient(webViewEngine) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView reports progress from 0 to 100, which drives the bar directly.
                progressBar.setProgress(newProgress);
            }
        });
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // Cordova's own error callback leads to the same panel as the WebView client errors.
        showNoNetworkView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        faqLoader.onDestroy();
    }

    @Override
    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(webViewEngine);
    }

    @Override
    protected void createViews() {
        // The colour is read only when the key exists, so the RED fallback is never reached.
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor =
                    preferences.getInteger("BackgroundColor", Color.RED);
            appView.getView().setBackgroundColor(backgroundColor);
        }

        appView.getView().requestFocusFromTouch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is true when the back press stepped through history and false after
            // finishing.
            return this.goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean goBack() {
        boolean webViewGoBack = systemWebView.canGoBack();
        Log.d(LOG_TAG, "webViewGoBack: " + webViewGoBack);
        if (webViewGoBack) {
            // We need to go back on the history of the child WebView
            systemWebView.goBack();
            return true;
        } else {
            // We have no history to go back, so leave this activity
            this.finish();
            return false;
        }
    }

    /**
     * The message content is ignored; any message means the page is treated as unreachable.
     */
    private void onHandlerMessage(Message msg) {
        showNoNetworkView();
    }

    /**
     * Stops the load, then hides the progress bar and web view and shows the panel. Each call
     * installs a new retry listener that replaces the previous one.
     */
    private void showNoNetworkView() {
        systemWebView.stopLoading();
        showWebView = false;
        progressBar.setVisibility(View.GONE);
        systemWebView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);

        noNetworkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry shows the progress bar and keeps the web view hidden until
                // onPageFinished sees showWebView true.
                showWebView = true;
                noNetworkLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                systemWebView.setVisibility(View.GONE);
                faqLoader.startLoading();
                loadUrl(faqUrl);
            }
        });
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity alive. A
     * message that arrives after the activity has been collected is dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<BalanceFaqActivity> activityRef;

        ActivityHandler(BalanceFaqActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BalanceFaqActivity activity = activityRef.get();
            if (activity != null) {
                activity.onHandlerMessage(msg);
            }
        }
    }

}
