package com.belnelia.inner.logic;

import android.app.Activity;
import android.content.Context;

import com.belnelia.inner.config.LandingConfig;
import com.belnelia.inner.logic.service.SettingsService;
import com.belnelia.inner.logic.service.platform.AdPlatform;
import com.belnelia.inner.logic.service.platform.PlatformRegistry;
import com.belnelia.inner.logic.utils.LogUtils;
import com.belnelia.inner.logic.utils.sys.SystemInfo;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.logic.external.CustomLandingTitle;
import com.belnelia.logic.interfaces.AdInterstitialListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's core: started once with the host's context, it keeps the settings service, the
 * install's identity and the SDK's folders, and asks the platforms for ads. The public frame
 * reaches its static methods by name (see Bridge).
 */
public class AdManager {

    /** The host's app id and secret. */
    public static final Env env = Env.load();

    private static final AdManager it = new AdManager();

    private final Settings defaults = new Settings();
    private final CountDownLatch ready = new CountDownLatch(1);
    private volatile Context context;
    private SettingsService settingsService;
    private SystemInfo systemInfo;

    private AdManager() {
    }

    public static AdManager getIt() {
        return it;
    }

    /**
     * Starts the SDK: the install's identity, the platforms from the stored settings, then in the
     * background the settings sync, after which the platforms are built again. A second call does
     * nothing.
     */
    public static void init(Context application) {
        it.start(application);
    }

    /** Sets the title bar style of every landing page that has none of its own. */
    public static void setDefaultCustomLanding(CustomLandingTitle title) {
        LandingConfig.customLandingTitle = title;
    }

    private synchronized void start(Context application) {
        if (context != null) {
            return;
        }
        Context app = application.getApplicationContext();
        final Context ctx = app != null ? app : application;
        systemInfo = SystemInfo.load(ctx);
        for (String url : Env.settingsUrl) {
            HttpSupport.addStrictUrl(url);
        }
        settingsService = new SettingsService();
        context = ctx;
        PlatformRegistry.getInstance().reload(ctx, settingsService.getSettings());
        RealTimeTrackProcessor.get().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    settingsService.onLoad();
                    PlatformRegistry.getInstance().reload(ctx, getSettings());
                    LogUtils.info("settings synced, " + getSettings());
                } finally {
                    ready.countDown();
                }
            }
        });
    }

    /**
     * Waits until the first settings sync has ended; true when it has.
     */
    public boolean awaitReady(long timeoutMillis) {
        try {
            return ready.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** The host's application context; null before init. */
    public Context getContext() {
        return context;
    }

    /** The current settings; the defaults before init. */
    public Settings getSettings() {
        SettingsService service = settingsService;
        return service != null ? service.getSettings() : defaults;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    /**
     * Applies what a server's reply headers say about the settings: a settings version ("cv")
     * other than the one in use starts a settings update. Replies of the settings servers
     * themselves are left out.
     */
    public void updateSetting(String url, Map<String, String> headers) {
        if (headers == null || settingsService == null) {
            return;
        }
        for (String settingsUrl : Env.settingsUrl) {
            if (settingsUrl.equals(url)) {
                return;
            }
        }
        String cv = headers.get("cv");
        if (cv == null) {
            return;
        }
        try {
            if (Integer.parseInt(cv.trim()) != getSettings().version) {
                settingsService.onUpdate();
            }
        } catch (NumberFormatException e) {
            LogUtils.warn("unreadable settings version " + cv);
        }
    }

    /** Where floating ads' images are kept. */
    public File getFloatingImageCacheRoot() {
        return folder(context.getCacheDir(), "belnelia/floating");
    }

    /** Where banner ads' images are kept. */
    public File getBannerImageCacheRoot() {
        return folder(context.getCacheDir(), "belnelia/banner");
    }

    /** Where the SDK keeps its files (cookies per pin, downloads). */
    public File getDataRoot() {
        return folder(context.getFilesDir(), "belnelia");
    }

    private static File folder(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    /**
     * Asks the platforms of the ad space, in the settings' order, for an interstitial; the first
     * ad wins. Waits for the first settings sync. Null when no platform has an ad. Runs the
     * requests on the calling thread, so it must not be the main thread.
     */
    public FloatingAd requestFloatingAd(Activity activity, String adSpaceId,
            AdInterstitialListener listener) {
        awaitReady(getSettings().httpConnectTimeout * 2L + 5000);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("adSpaceId", adSpaceId);
        param.put("requestAdType", "_inst");
        param.put("splashActivity", activity);
        param.put("listener", listener);
        for (Settings.PlatformProperty property : getSettings().findSpaceProperties(adSpaceId).properties) {
            AdPlatform<?> platform = PlatformRegistry.getInstance().get(property.getName());
            if (platform == null) {
                LogUtils.warn("no platform " + property.getName() + " for space " + adSpaceId);
                continue;
            }
            FloatingAd ad = platform.requestFloatingAd(param);
            if (ad != null) {
                ad.platform = platform.getAlias();
                return ad;
            }
        }
        return null;
    }
}
