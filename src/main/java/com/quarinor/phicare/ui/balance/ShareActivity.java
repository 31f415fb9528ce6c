/*
 * Shows a share preview for one measurement and sends a share link to WeChat, WeChat Moments, QQ
 * or Qzone through the Umeng share SDK. onCreate checks which of those apps are installed, sets up
 * the window and views, then loadShareData fetches the share title and text, builds the share and
 * preview URLs, starts the ChatServiceClient and loads the preview into the Cordova-backed
 * WebView. The WebView callbacks and ShareHandler both end in showNoNetwork, which swaps the page
 * for a retry layout; a retry reloads the same preview URL. A share click schedules the activity
 * to finish one second later.
 */
package com.quarinor.phicare.ui.balance;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.phicare.R;
import com.quarinor.phicare.balance.wfc.ChatServiceClient;
import com.quarinor.phicare.util.AppInstallChecker;
import com.quarinor.phicare.util.LocationHelper;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.BalanceHttp;
import com.quarinor.phicare.util.ShareUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.util.UmengUtils;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.remote.http.entry.ShareData;
import com.quarinor.phicare.ui.BaseCordovaActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import rx.Observer;

/**
 * Loading share content before showing on the screen and give the right preview.
 */
public class ShareActivity extends BaseCordovaActivity {

    private static final String TAG = "ShareActivity";
    public static final int SHARE_DELAY_MS = 10000;
    public static final int RESULT_NONE = 0;
    private String shareUrl;
    private String mShareTitle = "--";
    private int mElectrodeNumber = 0;
    private String mShareSubtitle = "--";
    private boolean shouldShowWebView = true;
    /**
     * Created in onCreate before loadShareData hands it to the ChatServiceClient, so that client's
     * messages reach ShareHandler.
     */
    private Handler mHandler;
    /**
     * Read once in onCreate; a platform installed while this screen is open is not seen until it
     * is reopened.
     */
    private boolean isWeixinInstalled;
    private boolean isQqInstalled;
    private ChatServiceClient shareLoader;

    /**
     * Only logs the result, error or cancel; the activity's closing does not depend on which
     * callback fires.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Logger.d(TAG, "platform = " + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Logger.d(TAG, "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Logger.d(TAG, "onCancel: platform = " + platform);
        }
    };

    private ProgressBar progressBar;
    private String fromActivity;
    private SystemWebViewEngine webViewEngine;
    private LinearLayout noNetworkLayout;
    private TextView noNetworkText;
    private String previewUrl;
    private String mTitle = "";
    private String shareContent = "";
    private ImageView wechatButton;
    private ImageView wxCircleButton;
    private ImageView qqButton;
    private ImageView qzoneButton;
    private Button cancelButton;

    /**
     * Shared by the four platform buttons and the cancel button, told apart by view id. mTitle and
     * shareContent are empty until the share-data request's onNext fills them, so a click before
     * then shares empty text.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mElectrodeNumber == 0) {
                mShareSubtitle = "--";
                mShareTitle = "--";
            }
            String title = mTitle;
            String content = shareContent;
            String text = shareContent;
            switch (v.getId()) {
                case R.id.share_wechat:
                    // Scheduled before the install check. The activity closes about one second
                    // after any platform click, whether or not the share starts.
                    finishDelayed();
                    if (!isWeixinInstalled) {
                        showToastAndFinish(getResources().getString(R.string.please_install_application));
                        return;
                    }
                    // Only "fromDetails" and "fromHistory" produce an analytics event; any other
                    // non-null origin shares without tracking.
                    if (fromActivity.equals("fromDetails")) {
                        trackShareEvent("Share_Details", "Share_by_WeChat");
                    } else if (fromActivity.equals("fromHistory")) {
                        trackShareEvent("Share_History_Details", "Share_by_WeChat");
                    }
                    ShareUtils.shareLinkWithTitleAndText(ShareActivity.this, shareUrl, SHARE_MEDIA.WEIXIN, umShareListener,
                            title, content);
                    break;

                case R.id.share_wxcircle:
                    finishDelayed();
                    if (!isWeixinInstalled) {
                        showToastAndFinish(getResources().getString(R.string.please_install_application));
                        return;
                    }
                    if (fromActivity.equals("fromDetails")) {
                        trackShareEvent("Share_Details", "Share_by_WMoments");
                    } else if (fromActivity.equals("fromHistory")) {
                        trackShareEvent("Share_History_Details", "Share_by_WMoments");
                    }
                    // Moments gets only the content text as its title, while WeChat and QQ get
                    // both title and content.
                    ShareUtils.shareLinkWithTitle(ShareActivity.this, shareUrl, SHARE_MEDIA.WEIXIN_CIRCLE, umShareListener,
                            text);
                    break;

                case R.id.share_qq_options:
                    finishDelayed();
                    if (!isQqInstalled) {
                        showToastAndFinish(getResources().getString(R.string.please_install_application));
                        return;
                    }
                    if (fromActivity.equals("fromDetails")) {
                        trackShareEvent("Share_Details", "Share_by_QQ");
                    } else if (fromActivity.equals("fromHistory")) {
                        trackShareEvent("Share_History_Details", "Share_by_QQ");
                    }
                    ShareUtils.shareLinkWithTitleAndText(ShareActivity.this, shareUrl, SHARE_MEDIA.QQ, umShareListener,
                            title, content);
                    break;

                case R.id.share_qzone:
                    finishDelayed();
                    if (!isQqInstalled) {
                        showToastAndFinish(getResources().getString(R.string.please_install_application));
                        return;
                    }
                    if (fromActivity.equals("fromDetails")) {
                        trackShareEvent("Share_Details", "Share_by_Qzone");
                    } else if (fromActivity.equals("fromHistory")) {
                        trackShareEvent("Share_History_Details", "Share_by_Qzone");
                    }
                    ShareUtils.shareLinkWithTitle(ShareActivity.this, shareUrl, SHARE_MEDIA.QZONE, umShareListener,
                            text);
                    break;

                case R.id.share_cancel_button:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        // Must exist before initView and loadShareData, which pass it on and post delayed work to
        // it.
        mHandler = new ShareHandler(this);
        isWeixinInstalled = AppInstallChecker.isWeixinInstalled(this);
        isQqInstalled = AppInstallChecker.isQqInstalled(this);
        Log.d(TAG, "mIsInstallQQ : " + isQqInstalled + " mIsInstallWeixin : " + isWeixinInstalled);
        // Lollipop and later get a fully transparent status bar; KitKat only gets a translucent
        // one with layout fixes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            makeStatusBarTransparent();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adjustKitKatStatusBar();
        }
        // initView assigns systemWebView, which the engine on the next line wraps: order matters.
        initView();
        webViewEngine = new SystemWebViewEngine(systemWebView);
        loadShareData();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.shareprogressbar);
        systemWebView = (SystemWebView) findViewById(R.id.shareWebView);
        wechatButton = (ImageView) findViewById(R.id.share_wechat);
        wxCircleButton = (ImageView) findViewById(R.id.share_wxcircle);
        qqButton = (ImageView) findViewById(R.id.share_qq_options);
        qzoneButton = (ImageView) findViewById(R.id.share_qzone);
        cancelButton = (Button) findViewById(R.id.share_cancel_button);
        noNetworkLayout = (LinearLayout) findViewById(R.id.no_network_ll);
        noNetworkText = (TextView) findViewById(R.id.tv_no_network);
        wechatButton.setOnClickListener(shareClickListener);
        wxCircleButton.setOnClickListener(shareClickListener);
        qqButton.setOnClickListener(shareClickListener);
        qzoneButton.setOnClickListener(shareClickListener);
        cancelButton.setOnClickListener(shareClickListener);
    }

    /**
     * Reads memberId, measureId and fromActivity from the launching intent. The ids go unquoted
     * into the JSON request, so "12" and "34" give {"memberId":12,"measureId": 34}, and the same
     * pair forms "memberId=12&measureId=34" for both URLs.
     */
    private void loadShareData() {
        Intent intent = getIntent();
        String memberId = intent.getStringExtra("memberId");
        String measureId = intent.getStringExtra("measureId");
        fromActivity = intent.getStringExtra("fromActivity");
        DataRepository dataRepository = DataRepository.peekInstance();
        // Asynchronous: onNext may run after the user has already seen the preview, and onError
        // only logs, leaving the title and content empty.
        dataRepository.getShareData("{\"memberId\":" + memberId + "," + "\"measureId\": " + measureId + "}",
                new Observer<ShareData>() {
                    @Override
                    public void onCompleted() {
                        Logger.d(TAG, "onCompleted: ");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.d(TAG, "onError: e = " + throwable);
                    }

                    @Override
                    public void onNext(ShareData shareData) {
                        Logger.d(TAG, "onNext: shareData = " + shareData.getData());
                        mTitle = shareData.getData().getTitle();
                        shareContent = shareData.getData().getContent();
                        Logger.d("tong", "mTitle = " + mTitle + "\nmContent = " + shareContent);
                    }
                });
        String params = "memberId=" + memberId + "&measureId=" + measureId;
        shareUrl = BalanceHttp.getShareUrl(LocationHelper.getLanguage(), params);
        previewUrl = BalanceHttp.getPreShareUrl(LocationHelper.getLanguage(), params);
        // Receives mHandler, so any message it sends is turned into showNoNetwork by ShareHandler.
        shareLoader = new ChatServiceClient(this, mHandler, previewUrl);
        shareLoader.startLoading();

        systemWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        Logger.d(TAG, "mShareUrl : " + shareUrl
                + "\nmSharePreViewUrl : " + previewUrl);
        systemWebView.getSettings().setJavaScriptEnabled(true);
        systemWebView.getSettings().setUseWideViewPort(true);
        systemWebView.getSettings().setSupportZoom(true);
        // In Cordova this first load creates the web view through makeWebView, so webViewEngine
        // must already be set, as onCreate ensures.
        loadUrl(previewUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clients are installed again on each resume; each one wraps the same webViewEngine so
        // Cordova's handling still runs through super.
        systemWebView.setWebViewClient(new SystemWebViewClient(webViewEngine) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every navigation that Cordova's allow-list lets through inside this WebView;
                // the allow-list handles or blocks the others.
                if (!super.shouldOverrideUrlLoading(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On M and later, only a failure of the page itself shows the retry layout; failed
                // images or scripts leave the preview on screen.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    showNoNetwork();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The older callback acts only before M, so on newer devices the main-frame check
                // above is the only path to the retry layout.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showNoNetwork();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The cancel comes first so that each new page start restarts shareLoader's timing
                // instead of running beside an older one.
                shareLoader.cancelPendingTimeout();
                shareLoader.startPageTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                shareLoader.onPageLoaded();
                // False after showNoNetwork, so a finish event for a stopped load cannot bring the
                // WebView back over the retry layout.
                if (shouldShowWebView) {
                    progressBar.setVisibility(View.GONE);
                    systemWebView.setVisibility(View.VISIBLE);
                }
            }
        });

        systemWebView.setWebChromeClient(new SystemWebChromeClient(webViewEngine) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.d(TAG, "onProgressChanged: newProgress = " + newProgress);
                progressBar.setProgress(newProgress);
            }
        });
    }
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        showNoNetwork();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown; shareLoader exists from onCreate onward, so it is non-null
        // here.
        shareLoader.onDestroy();
    }

    @Override
    protected CordovaWebView makeWebView() {
        // Wraps the engine built in onCreate around the layout's SystemWebView instead of letting
        // Cordova create its own view.
        return new CordovaWebViewImpl(webViewEngine);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results back from the WeChat or QQ app so the Umeng SDK can complete the share
        // and call umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void showToastAndFinish(String message) {
        // The toast uses the activity as context and is still shown after finish has been called.
        finish();
        ToastUtils.showToast(this, message, Toast.LENGTH_SHORT);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void makeStatusBarTransparent() {
        Window window = getWindow();
        // Clears the translucent flags and lays the content out behind the status and navigation
        // bars; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams
                .FLAG_TRANSLUCENT_NAVIGATION);
        int ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(ui);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private void adjustKitKatStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        final View rootContentChild = contentView.getChildAt(0);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Removes a first child whose height equals the status bar height, then stops the new
        // first child from padding itself for system windows, so content starts under the
        // translucent bar.
        if (null != rootContentChild && null != rootContentChild.getLayoutParams()
                && rootContentChild.getLayoutParams().height == getStatusBarHeight()) {
            contentView.removeView(rootContentChild);
        }
        if (contentView.getChildAt(0) != null) {
            ViewCompat.setFitsSystemWindows(contentView.getChildAt(0), false);
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Reads the platform's status_bar_height dimension; if the lookup finds nothing it returns
        // 0 pixels.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    /**
     * Every message leads to the retry layout, whatever its what code or contents.
     */
    private void onHandlerMessage(Message msg) {
        showNoNetwork();
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive;
     * messages arriving after it is collected are dropped.
     */
    private static class ShareHandler extends Handler {
        private WeakReference<ShareActivity> activityRef;

        ShareHandler(ShareActivity shareActivity) {
            activityRef = new WeakReference<>(shareActivity);
        }

        @Override
        public void handleMessage(Message message) {
            ShareActivity shareActivity = activityRef.get();
            if (shareActivity != null) {
                shareActivity.onHandlerMessage(message);
            }
        }
    }

    /**
     * Stops the load and shows the retry layout. Each call replaces the retry listener; a retry
     * restarts shareLoader and reloads previewUrl, keeping the WebView INVISIBLE until
     * onPageFinished shows it.
     */
    private void showNoNetwork() {
        systemWebView.stopLoading();
        shouldShowWebView = false;
        progressBar.setVisibility(View.GONE);
        systemWebView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        noNetworkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkLayout.setVisibility(View.GONE);
                systemWebView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                shouldShowWebView = true;
                shareLoader.startLoading();
                loadUrl(previewUrl);
            }
        });
    }

    private void finishDelayed() {
        // The handler was built on the main thread, so the runnable already runs there; finish is
        // called 1000 ms after the click.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "run: finishActivity");
                        finish();
                    }
                });
            }
        }, 1000L);
    }

    private void trackShareEvent(String action, String label) {
        // Every share event shares the "HealthS7_Share" id; the action names the origin screen and
        // the label the platform.
        UmengUtils.trackEvent(this, "HealthS7_Share", action, label);
    }

}
