/*
 * Shows a web page whose URL and title come from intent extras, inside a Cordova web view, and
 * swaps to a no-network layout when loading fails. onCreate binds the views, builds the engine,
 * starts a ChatServiceClient tied to a weak handler, and loads the URL. onResume installs a web
 * client that restarts the loader's page timeout on each page start, reports page finish to it,
 * and shows the error layout on main-frame errors. Any message posted to the handler also shows
 * the error layout. The contentShown flag, cleared by errors and set again by retry, decides
 * whether a finished page is revealed.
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
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.balance.wfc.ChatServiceClient;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.ui.BaseCordovaActivity;
import com.quarinor.widgets.PhiTitleBar;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class WebViewActivity extends BaseCordovaActivity {
  public static final String TITLE = "TITLE";
  public static final String URL = "URL";
  private LinearLayout noNetworkLayout;
  private TextView noNetworkText;
  private ScrollView webScrollView;
  /**
   * Set false by showNetworkError and back to true by a retry tap; onPageFinished reveals content
   * only while it is true, so a page finishing after an error leaves the error layout up.
   */
  private boolean contentShown = true;
  private Handler mHandler;
  private ChatServiceClient urlLoader;
  private SystemWebViewEngine webEngine;
  private String mUrl;
  private String mTitle;
  private PhiTitleBar titleBar;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_view);
    initView();
    // makeWebView wraps this engine, so it has to be assigned before loadUrl gets the Cordova view
    // built.
    webEngine = new SystemWebViewEngine(systemWebView);
    mHandler = new WeakActivityHandler(this);
    Intent intent = getIntent();
    mUrl = intent.getStringExtra(URL);
    mTitle = intent.getStringExtra(TITLE);
    setupTitleBar();
    // The loader receives mHandler, and every message that reaches the handler ends in
    // showNetworkError.
    urlLoader = new ChatServiceClient(this, mHandler, mUrl);
    urlLoader.startLoading();
    loadUrl(mUrl);

    // With LOAD_DEFAULT, cached resources are used or skipped according to their HTTP cache
    // headers.
    systemWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
  }

  private void initView() {
    systemWebView = findViewById(R.id.systemWebView);
    titleBar = findViewById(R.id.title_bar);
    noNetworkLayout = findViewById(R.id.no_network_ll);
    noNetworkText = findViewById(R.id.tv_no_network);
    webScrollView = findViewById(R.id.web_scrollview);
  }

  private void setupTitleBar() {
    if (titleBar != null) {
      TitleBarUtils.setupTitleBarWithText(this, titleBar, mTitle);
      titleBar.setLeftImageResource(R.drawable.button_back);
      titleBar.setLeftClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          finish();
        }
      });
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A new client is installed on each resume and replaces the previous one.
    systemWebView.setWebViewClient(new SystemWebViewClient(webEngine) {
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Every link is loaded in this same view, and returning true tells the WebView the host
        // has handled it.
        view.loadUrl(url);
        return true;
      }

      @TargetApi(Build.VERSION_CODES.M)
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // 在6.0以上执行
        if (request.isForMainFrame()) {
          showNetworkError();
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // 在6.0以下执行
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
          showNetworkError();
        }
      }

      @Override
      public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Any earlier pending timeout is cleared before a new one starts, so each started page has
        // one timeout running.
        urlLoader.cancelPendingTimeout();
        urlLoader.startPageTimeout();
      }

      @Override
      public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        urlLoader.onPageLoaded();

        if (contentShown) {
          noNetworkLayout.setVisibility(View.GONE);
          webScrollView.setVisibility(View.VISIBLE);
          systemWebView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  public void onReceivedError(int errorCode, final String url, String failingUrl) {
    showNetworkError();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    urlLoader.onDestroy();
  }

  @Override
  protected CordovaWebView makeWebView() {
    return new CordovaWebViewImpl(webEngine);
  }

  @Override
  protected void createViews() {
    // The preference is applied only when it is present, so the web view keeps its own background
    // otherwise.
    if (preferences.contains("BackgroundColor")) {
      int backgroundColor = preferences.getInteger("BackgroundColor", Color.WHITE);
      // Background of web view prior to web page loading
      appView.getView().setBackgroundColor(backgroundColor);
    }

    appView.getView().requestFocusFromTouch();
  }

  private void handleErrorMessage(Message msg) {
    showNetworkError();
  }

  /**
   * Holds the activity weakly, so a queued message does not keep a finished activity alive; a
   * message that arrives after collection is dropped.
   */
  private static class WeakActivityHandler extends Handler {
    private WeakReference<WebViewActivity> activityRef;

    WeakActivityHandler(WebViewActivity activity) {
      super();
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(final Message msg) {
      WebViewActivity activity = activityRef.get();
      if (activity != null) {
        activity.handleErrorMessage(msg);
      }
    }
  }

  private void showNetworkError() {
    // Stops the load first, so callbacks from the failed page do not bring the content back.
    systemWebView.stopLoading();
    contentShown = false;
    webScrollView.setVisibility(View.GONE);
    systemWebView.setVisibility(View.GONE);
    noNetworkLayout.setVisibility(View.VISIBLE);
    // The listener is replaced on each call. A retry hides every view and restores the flag, and
    // the content only reappears once onPageFinished runs for the reloaded page.
    noNetworkText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        contentShown = true;
        webScrollView.setVisibility(View.GONE);
        systemWebView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        urlLoader.startLoading();
        loadUrl(mUrl);
      }
    });
  }
}
