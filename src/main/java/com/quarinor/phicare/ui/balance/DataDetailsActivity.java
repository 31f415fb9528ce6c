/*
 * Shows a measurement's detail web page inside a Cordova web view and lets the user share it.
 * onCreate reads the long measure_id extra, which is 0 when absent. It builds the page URL from
 * the current language, that id and the current member id, and wraps the layout's SystemWebView in
 * an engine. It then starts a ChatServiceClient bound to that URL and a handler, and loads the
 * URL. onResume installs the share action and the web clients, whose page callbacks drive the
 * progress bar and the helper's page timeout. Any handler message, main-frame load error or
 * Cordova error swaps in a no-network panel whose text retries the same URL.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.balance.wfc.ChatServiceClient;
import com.quarinor.phicare.util.LocationHelper;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.BalanceHttp;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.ui.BaseCordovaActivity;
import com.quarinor.widgets.PhiTitleBar;
import com.quarinor.widgets.PhiToast;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class DataDetailsActivity extends BaseCordovaActivity {
    /**
     * Filled from the long measure_id extra; it is used to build url and is checked against -1 by
     * the share action.
     */
    private long measureId;
    private String url;
    private ChatServiceClient webHelper;
    private static final String TAG = DataDetailsActivity.class.getSimpleName();
    private ProgressBar progressBar;
    private PhiTitleBar titleBar;

    private LinearLayout noNetworkLayout;
    private TextView noNetworkText;
    private LinearLayout webContainer;
    /**
     * The launch intent is kept so that onResume can reread its extras on every resume.
     */
    private Intent intent;
    /**
     * Handed to webHelper, so any message the helper posts ends in handleLoadError.
     */
    private Handler mHandler ;

    /**
     * Set by loadIntentExtras on each resume; while it is null, tapping share with network
     * available does nothing.
     */
    private String memberId;
    /**
     * The String measureId extra, which is passed on to ShareActivity; it is separate from the
     * long measure_id extra held in measureId.
     */
    private String measureIdExtra;
    public static final String FROM_DETAILS = "fromDetails";
    private static final String SIMPLE_CLASS_NAME = "DataDetailsActivity";
    /**
     * Must be assigned before anything makes the Cordova base build its web view, because
     * makeWebView wraps this engine.
     */
    private SystemWebViewEngine webViewEngine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_details);
        intent = getIntent();
        measureId = intent.getLongExtra("measure_id", 0L);
        titleBar = (PhiTitleBar) findViewById(R.id.data_title_bar);
        systemWebView = (SystemWebView) findViewById(R.id.datadetailsWebView);
        progressBar = (ProgressBar) findViewById(R.id.detailsprogressbar);
        webContainer = (LinearLayout) findViewById(R.id.llwebview);
        noNetworkLayout = (LinearLayout) findViewById(R.id.no_network_ll);
        noNetworkText = (TextView) findViewById(R.id.tv_no_network);
        setupTitleBar();
        mHandler = new DataDetailsHandler(this);
        // This local lookup only feeds the URL; the memberId field is filled later, by
        // loadIntentExtras.
        String memberId = MemberManager.getInstance(this).getCurrentMemberId();
        url = BalanceHttp.getBodyDetailUrl(LocationHelper.getLanguage(), measureId, memberId);
        // Created before loadUrl, so makeWebView has an engine to wrap when the base sets up
        // appView.
        webViewEngine = new SystemWebViewEngine(systemWebView);
        webHelper = new ChatServiceClient(this,mHandler,url);
        // The helper is started just before the first load, and again before each retry in
        // showNoNetworkView.
        webHelper.startLoading();
        systemWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        systemWebView.getSettings().setJavaScriptEnabled(true);
        systemWebView.getSettings().setUseWideViewPort(true);
        systemWebView.getSettings().setSupportZoom(true);
        loadUrl(url);
    }

    /**
     * Rereads the current member from MemberManager and the String measureId extra from the given
     * intent. onResume calls it with the launch intent, so a member change made while the activity
     * was paused is picked up before sharing.
     */
    public void loadIntentExtras(Intent intent) {
        memberId = MemberManager.getInstance(PhiCareApp.getContext()).getCurrentMemberId();
        measureIdExtra = intent.getStringExtra("measureId");
    }

    @Override
    protected CordovaWebView makeWebView() {
        // Gives Cordova a web view backed by the layout's own SystemWebView, through
        // webViewEngine, instead of one it would create itself.
        return new CordovaWebViewImpl(webViewEngine);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadIntentExtras(intent);
        // Old actions are cleared first; without this, every resume would add another share
        // button.
        titleBar.removeAllActions();
        titleBar.addAction(new PhiTitleBar.ImageAction(R.drawable.hea_btn_share) {
            @Override
            public void performAction(View v) {
                // Only the exact value -1 shows the no-data toast; any other id, including the
                // default 0, goes on to the network check.
                if(measureId == -1){
                    PhiToast.makeText(DataDetailsActivity.this, getString(R.string.share_no_data), Toast.LENGTH_SHORT).show();
                } else {
                    boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(DataDetailsActivity.this);
                    Logger.d(TAG, "performAction: isNetworkAvailable = " + isNetworkAvailable);
                    if(isNetworkAvailable) {
                        if (memberId != null) {
                            Intent intent = new Intent(DataDetailsActivity.this, ShareActivity.class);
                            intent.putExtra("memberId", memberId);
                            intent.putExtra("measureId", measureIdExtra);
                            intent.putExtra("fromActivity", FROM_DETAILS);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.showToast(DataDetailsActivity.this
                                , getResources().getString(R.string.network_timeout)
                                , Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        // Fresh clients replace the old ones on every resume; they are set after onCreate has
        // already issued loadUrl.
        systemWebView.setWebViewClient(new SystemWebViewClient(webViewEngine) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The Cordova client decides first; if it does not take the URL, the URL is loaded
                // in this same view. Returning true keeps links inside the page.
                if (!super.shouldOverrideUrlLoading(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view,request,error);
                // Only a failure of the page itself shows the panel; failed images, scripts and
                // other subresources are ignored.
                if(request.isForMainFrame()){
                    showNoNetworkView();
                }
            }
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode,description,failingUrl);
                // On M and above the request-based callback handles main-frame errors, so this
                // older callback acts only on earlier versions and the panel is not triggered from
                // both.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showNoNetworkView();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cancel runs before start, so each page start, including redirects and followed
                // links, begins a single fresh timeout.
                webHelper.cancelPendingTimeout();
                webHelper.startPageTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webHelper.onPageLoaded();
                progressBar.setVisibility(View.GONE);
                // The web view stays hidden through the first load and each retry, and appears
                // only here.
                systemWebView.setVisibility(View.VISIBLE);
            }
        });
        systemWebView.setWebChromeClient(new SystemWebChromeClient(webViewEngine){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        }
        );

    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        showNoNetworkView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webHelper.onDestroy();
    }

    @Override
    protected void createViews() {

        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.RED);
            // Background of activity:
            appView.getView().setBackgroundColor(backgroundColor);
        }

        appView.getView().requestFocusFromTouch();
    }
    private void setupTitleBar() {
        if (titleBar != null) {
            TitleBarUtils.setupTitleBarWithResId(this, titleBar, R.string.datadetails);
            titleBar.setLeftImageResource(R.drawable.button_back);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep a destroyed activity
     * alive; once the activity is collected, messages are dropped.
     */
    private static class DataDetailsHandler extends Handler {


        private WeakReference<DataDetailsActivity> activityRef;

        DataDetailsHandler(DataDetailsActivity activity) {
            activityRef = new WeakReference<DataDetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DataDetailsActivity a=activityRef.get();
            if(a!=null){
                // Every message is treated as a load failure, whatever its what or contents.
                a.handleLoadError(msg);
            }

        }
    }

    private void handleLoadError(Message msg){
        showNoNetworkView();
    }

    private void showNoNetworkView() {
        systemWebView.stopLoading();
        webContainer.setVisibility(View.GONE);
        systemWebView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        // The listener is replaced on every call. A retry shows the container and progress bar but
        // leaves the web view hidden until onPageFinished, restarts the helper, then reloads the
        // same url.
        noNetworkText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                webContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                systemWebView.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.GONE);
                webHelper.startLoading();
                loadUrl(url);
            }
        });
    }

}
