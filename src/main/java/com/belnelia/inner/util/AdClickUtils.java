package com.belnelia.inner.util;

import android.content.Context;
import android.net.Uri;

import com.belnelia.inner.logic.def.AdLoadState;
import com.belnelia.inner.logic.vo.Ad;
import com.belnelia.logic.external.CustomLandingTitle;

import java.util.Observer;

/**
 * Opens where a click on an ad leads.
 */
public class AdClickUtils {

    private final Ad ad;
    private Observer observer;
    private CustomLandingTitle customLandingTitle;

    public AdClickUtils(Ad ad) {
        this.ad = ad;
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public void setCustomLandingTitle(CustomLandingTitle customLandingTitle) {
        this.customLandingTitle = customLandingTitle;
    }

    /**
     * Opens the ad's target: an APK is downloaded (START_DOWNLOAD), another app's link opens that
     * app (the ad is frozen), a web address opens in the landing-page browser.
     */
    public void startIntent(Context context) {
        if (ad == null || ad.target == null) {
            return;
        }
        String url = ad.target.url;
        if (MethodUtils.isApkUri(context, url)) {
            if (observer != null) {
                observer.update(null, AdLoadState.START_DOWNLOAD);
            }
            MethodUtils.excuteMethodDownload(context, Uri.parse(url), ad);
            return;
        }
        int state = MethodUtils.handleNotHttpProtocal(context, url);
        if (state > 0) {
            ad.frozen();
        } else if (state == 0) {
            MethodUtils.excuteMethodBrowser(context, url, ad, observer, customLandingTitle);
        }
    }
}
