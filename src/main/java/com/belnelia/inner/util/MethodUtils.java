package com.belnelia.inner.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnelia.inner.logic.AdManager;
import com.belnelia.inner.logic.RealTimeTrackProcessor;
import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.logic.def.Resource;
import com.belnelia.inner.logic.utils.LangUtil;
import com.belnelia.inner.logic.utils.LogUtils;
import com.belnelia.inner.logic.utils.http.proxy.ProxyServer;
import com.belnelia.inner.logic.vo.Ad;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.inner.widget.AdLandingWidget;
import com.belnelia.inner.widget.YtbWebView;
import com.belnelia.logic.external.CustomLandingTitle;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * What the ad views do with addresses: other apps' links, APK downloads, the landing-page
 * browser; and the close button.
 */
public final class MethodUtils {

    private MethodUtils() {
    }

    /** True for an HTML ad this device's web view cannot run (no AJAX). */
    public static boolean shouldPreventAjax(FloatingAd ad) {
        return ad != null && ad.resource != null && ad.resource.type == Resource.Type.h5
                && ProxyServer.canHandleAjax(AdManager.getIt().getContext()) == 0;
    }

    /** "a=1; b=2"; "" for none. */
    public static String cookieMapToString(HashMap<String, String> cookies) {
        StringBuilder text = new StringBuilder();
        if (cookies != null) {
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                if (text.length() > 0) {
                    text.append("; ");
                }
                text.append(cookie.getKey()).append('=').append(LangUtil.replaceNull(cookie.getValue()));
            }
        }
        return text.toString();
    }

    /** The name under which an image address is cached in {@code dir}: the address's MD5 and its extension. */
    public static String getImageFileNameFromUrl(File dir, String url) {
        String path = LangUtil.replaceNull(LangUtil.removeUrlParams(url));
        String extension = ".img";
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
            extension = path.substring(dot).toLowerCase(Locale.US);
        }
        return LangUtil.md5(url).concat(extension);
    }

    /**
     * The close button: the icon at the anchor's top right corner (no position without an anchor).
     * When the ad has a target the ad keeps the focus and the button takes none.
     */
    public static View drawCloseButton(Context context, Bitmap icon, boolean hasTarget, View anchor) {
        ImageView button = new ImageView(context);
        button.setImageBitmap(icon);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int size = Math.round(28 * context.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        if (anchor != null) {
            params.addRule(RelativeLayout.ALIGN_TOP, anchor.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, anchor.getId());
        }
        button.setLayoutParams(params);
        button.setFocusable(!hasTarget);
        return button;
    }

    /** Sets, where the web view's settings have it, whether media waits for a user gesture. */
    public static void reflectMediaPlaybackRequiresUserGesture(WebView view, boolean required) {
        try {
            Object settings = view.getSettings();
            Method setter = settings.getClass().getMethod("setMediaPlaybackRequiresUserGesture", boolean.class);
            setter.invoke(settings, required);
        } catch (Exception e) {
            LogUtils.debug("media gesture setting not available: " + e);
        }
    }

    /**
     * Handles an address that is not the web's: 0 for http(s) and plain paths; -1 for addresses the
     * web view loads itself (file, about, javascript, data) and for other apps' links no app
     * opens; 1 when another app was opened for it (market, tel, intent ...).
     */
    public static int handleNotHttpProtocal(Context context, String url) {
        if (url == null) {
            return 0;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        int colon = lower.indexOf(':');
        if (colon <= 0 || lower.startsWith("/")) {
            return 0;
        }
        String scheme = lower.substring(0, colon);
        if (scheme.equals("http") || scheme.equals("https")) {
            return 0;
        }
        if (scheme.equals("file") || scheme.equals("about") || scheme.equals("javascript")
                || scheme.equals("data") || scheme.equals("blob")) {
            return -1;
        }
        try {
            Intent intent;
            if (scheme.equals("intent")) {
                intent = Intent.parseUri(url.trim(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return 1;
        } catch (ActivityNotFoundException e) {
            LogUtils.info("no app opens " + url);
            return -1;
        } catch (URISyntaxException e) {
            LogUtils.warn("bad intent address " + url);
            return -1;
        }
    }

    /** True when the address's path ends in ".apk". */
    public static boolean isApkUri(Context context, String url) {
        return url != null && LangUtil.removeUrlParams(url).toLowerCase(Locale.US).endsWith(".apk");
    }

    /**
     * Downloads the ad's file (an app) in the background into the SDK's download folder, sends the
     * ad's download tracking, then offers the file to the installer.
     */
    public static void excuteMethodDownload(Context context, Uri uri, final Ad ad) {
        final String url = uri.toString();
        Context app = context.getApplicationContext();
        final Context appContext = app != null ? app : context;
        RealTimeTrackProcessor.get().execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(AdManager.getIt().getDataRoot(), "download");
                String path = ad.download(url, dir, apkFileName(url));
                if (LangUtil.isBlank(path)) {
                    LogUtils.warn("download failed: " + url);
                    return;
                }
                ad.downloaded(path);
                final File file = new File(path);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        install(appContext, file);
                    }
                });
            }
        });
    }

    private static String apkFileName(String url) {
        String path = LangUtil.replaceNull(LangUtil.removeUrlParams(url));
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.toLowerCase(Locale.US).endsWith(".apk") && name.length() > 4
                && name.matches("[A-Za-z0-9._-]+")) {
            return name;
        }
        return LangUtil.md5(url).concat(".apk");
    }

    private static void install(Context context, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            LogUtils.warn("no installer opens " + apk, e);
        }
    }

    /**
     * True when a navigation was not the user's (a redirect): the web view reports no tapped
     * element. When it cannot tell, the navigation counts as the user's.
     */
    public static boolean is302Redirect(WebView view, String lowerUrl) {
        try {
            WebView.HitTestResult hit = view.getHitTestResult();
            return hit != null && hit.getType() == WebView.HitTestResult.UNKNOWN_TYPE;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** True when the web view shows an error page instead of the page asked for (or no view). */
    public static boolean isWebviewErrorPage(WebView view) {
        if (view == null) {
            return true;
        }
        if (view instanceof YtbWebView && ((YtbWebView) view).isErrorPage()) {
            return true;
        }
        try {
            String url = view.getUrl();
            return url != null && (url.startsWith("data:text/html,chromewebdata")
                    || url.startsWith("about:neterror"));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Opens the landing-page browser on the address for the ad. The observer hears the browser's
     * states (START_DOWNLOAD, BROWSER_CLOSED), but not its CLICKED (the page reached): the click
     * was reported where the ad was tapped. The title style is the given one, or the one set for
     * all landing pages.
     */
    public static void excuteMethodBrowser(Context context, String url, Ad ad, Observer observer,
            CustomLandingTitle customTitle) {
        AdLandingWidget widget = new AdLandingWidget(context, ad, null);
        widget.setObservable(new Observable() {
            @Override
            public void notifyObservers(Object state) {
                if (state != AdLoadState.CLICKED) {
                    setChanged();
                    super.notifyObservers(state);
                }
            }
        });
        widget.addObserver(observer);
        if (customTitle != null) {
            widget.setCustomLandingTitle(customTitle);
        }
        widget.show(url);
    }
}
