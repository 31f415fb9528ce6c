/*
 * Shows a full-screen promotional web page from the fixed ACTIVITY_URL in a Cordova web view, with
 * buttons to close it and to open a partner app. onCreate removes the title and extends the window
 * under the system bars in a way that depends on the Android version. It then wires the buttons,
 * starts a ChatServiceClient bound to a weak-reference handler, and loads the page. onResume
 * installs web clients that drive the progress bar and the helper's page timeout. Handler
 * messages, main-frame errors and Cordova errors swap in a no-network panel whose text retries.
 * The download button launches the partner app when it is installed, and otherwise opens a
 * download page.
 */
package com.quarinor.phicare.ui.balance;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.balance.wfc.ChatServiceClient;
import com.quarinor.phicare.util.AppInstallChecker;
import com.quarinor.phicare.ui.BaseCordovaActivity;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * 激活码提示页面
 */
public class KCodeRemindActivity extends BaseCordovaActivity implements View.OnClickListener {
    private ImageView finishButton;
    private TextView okButton;
    private TextView downloadButton;
    private ProgressBar progressBar;

    private LinearLayout noNetworkLayout;
    private TextView noNetworkText;
    /**
     * Loaded on create and on every retry; it is also the URL the helper is bound to.
     */
    public static final String ACTIVITY_URL = "https://www.partner-finance.example/activity/activityDetails/index.html";//当前活动的地址
    /**
     * The package whose launch intent openDownloadPage starts when AppInstallChecker reports the
     * partner app as installed.
     */
    public static final String APP_PACKAGE_NAME = "com.lincomb.licai";//外部APP包名
    /**
     * Opened with ACTION_VIEW when the partner app is not installed.
     */
    public static final String DOWNLOAD_URL = "http://sj.qq.com/myapp/detail.htm?apkName=com.lincomb.licai";//下载页面的地址
    private ChatServiceClient webHelper;
    private SystemWebViewEngine webViewEngine;

    /**
     * Passed to webHelper; each message it receives leads to showNoNetworkView.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_kcode_remind);

        // Lollipop is tested first because its branch also covers every later version; KitKat only
        // gets a translucent status bar, and older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setFullScreenLollipop();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusKitKat();
        }
        // Must run before the engine is built, because it assigns systemWebView, which the engine
        // wraps.
        initView();
        mHandler = new KCodeRemindHandler(this);
        // Created before loadUrl, so makeWebView has an engine to wrap when the Cordova base
        // builds appView.
        webViewEngine = new SystemWebViewEngine(systemWebView);
        webHelper = new ChatServiceClient(this,mHandler,ACTIVITY_URL);
        webHelper.startLoading();
        systemWebView.getSettings().setJavaScriptEnabled(true);
        systemWebView.getSettings().setUseWideViewPort(true);
        systemWebView.getSettings().setSupportZoom(true);
        loadUrl(ACTIVITY_URL);
    }

    /**
     * Every lookup relies on setContentView having run. The three buttons share this activity as
     * their listener, and onClick tells them apart by id.
     */
    private void initView() {
        finishButton = (ImageView) findViewById(R.id.textfinish);
        okButton = (TextView) findViewById(R.id.remind_button_ok);
        downloadButton = (TextView) findViewById(R.id.remind_button_download);
        systemWebView = (SystemWebView) findViewById(R.id.k_code_systemview);
        progressBar = (ProgressBar) findViewById(R.id.k_code_progressbar);
        noNetworkLayout = (LinearLayout) findViewById(R.id.no_network_ll);
        noNetworkText = (TextView) findViewById(R.id.tv_no_network);

        finishButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }
    @Override
    protected CordovaWebView makeWebView() {
        // Backs Cordova's web view with the layout's SystemWebView through webViewEngine.
        return new CordovaWebViewImpl(webViewEngine);
    }

    /**
     * Keeps the layout from onCreate; it only applies the optional BackgroundColor preference and
     * requests touch focus.
     */
    @Override
    protected void createViews() {
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.RED);
            appView.getView().setBackgroundColor(backgroundColor);
        }

        appView.getView().requestFocusFromTouch();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Fresh clients are installed on every resume, replacing the previous ones.
        systemWebView.setWebViewClient(new SystemWebViewClient(webViewEngine) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Lets the Cordova client act first; otherwise the URL loads in this view, and
                // returning true keeps links from leaving it.
                if (!super.shouldOverrideUrlLoading(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view,request,error);
                // Only main-frame failures show the panel; subresource errors are ignored.
                if(request.isForMainFrame()){
                    showNoNetworkView();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode,description,failingUrl);
                // Limited to versions below M, where the request-based callback is not delivered,
                // so the panel is not triggered twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showNoNetworkView();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start cancels any pending timeout before starting a new one.
                webHelper.cancelPendingTimeout();
                webHelper.startPageTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webHelper.onPageLoaded();
                progressBar.setVisibility(View.GONE);
                // The web view stays hidden until the page finishes, both on first load and after
                // a retry.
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

    /**
     * Static with a weak reference, so pending messages do not hold the activity; messages
     * arriving after it is collected are dropped.
     */
    private static class KCodeRemindHandler extends Handler {


        private WeakReference<KCodeRemindActivity> activityRef;

        KCodeRemindHandler(KCodeRemindActivity activity) {
            activityRef = new WeakReference<KCodeRemindActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            KCodeRemindActivity a=activityRef.get();
            if(a!=null){
                // Every message is handled as a load failure, whatever its contents.
                a.handleLoadError(msg);
            }

        }
    }

    private void handleLoadError(Message msg){
        showNoNetworkView();
    }

    /**
     * Unlike the details pages, this one only hides the web view itself, since there is no
     * separate container.
     */
    private void showNoNetworkView() {
        systemWebView.stopLoading();
        systemWebView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        // The listener is replaced on each call. A retry shows the progress bar, keeps the web
        // view hidden until onPageFinished, restarts the helper and reloads ACTIVITY_URL.
        noNetworkText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                systemWebView.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.GONE);
                webHelper.startLoading();
                loadUrl(ACTIVITY_URL);
            }
        });
    }


    @Override
    public void onClick(View v) {

        // The close icon and the OK button both finish the activity; the download button opens the
        // partner app or its download page; other ids are ignored.
        switch (v.getId()) {
            case R.id.textfinish:
            case R.id.remind_button_ok:
                finish();
                break;
            case R.id.remind_button_download:
                openDownloadPage();
                break;
            default:
                break;
        }
    }

    /**
     * 打开外部APP，未安装时打开下载页面
     */
    private void openDownloadPage() {
        // When the app is missing, the fixed download page is handed to whatever activity handles
        // ACTION_VIEW for that URI.
        if (!AppInstallChecker.isPartnerAppInstalled(this)) {
            Uri uri = Uri.parse(DOWNLOAD_URL);
            Intent downLoadIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(downLoadIntent);
        } else {
            // The package manager builds the launch intent for APP_PACKAGE_NAME.
            Intent intent = getPackageManager().getLaunchIntentForPackage(APP_PACKAGE_NAME);
            startActivity(intent);
        }
    }

    /**
     * Clears the translucent flags and lays content out behind the status and navigation bars with
     * stable insets. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so that setStatusBarColor takes
     * effect, and it paints the status bar transparent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setFullScreenLollipop() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
    /**
     * Makes the status bar translucent. It then removes a leading child of the content view if
     * that child has exactly the status bar's height. Finally it turns off fitsSystemWindows on
     * whichever child is now first, so the content runs under the status bar.
     */
    private void setTranslucentStatusKitKat() {
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorViewGroup = (ViewGroup) findViewById(android.R.id.content);
        View fakeStatusBarView = decorViewGroup.getChildAt(0);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (fakeStatusBarView != null) {
            // Heights must match exactly. MATCH_PARENT (-1) and WRAP_CONTENT (-2) never match, and
            // if the lookup fails and returns 0, only a child with a layout height of exactly 0 is
            // removed.
            if ( fakeStatusBarView.getLayoutParams() != null && fakeStatusBarView.getLayoutParams().height == getStatusBarHeight()) {
                decorViewGroup.removeView(fakeStatusBarView);
            }
        }

        // Read again after the possible removal, so the flag goes to the view that is now first.
        if (decorViewGroup.getChildAt(0) != null){
            View mContentView = decorViewGroup.getChildAt(0);
            ViewCompat.setFitsSystemWindows(mContentView, false);
        }
    }

    /**
     * Looks up the platform dimen status_bar_height by name. getIdentifier returns 0 when the name
     * is not found, and the result then stays 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
