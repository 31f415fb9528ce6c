package com.belnelia.inner.widget;

import android.net.Uri;

import com.belnelia.inner.util.MethodUtils;
import com.tencent.smtt.sdk.DownloadListener;

/**
 * A download the landing page starts: the SDK downloads the file for the ad and hides the page.
 */
class LandingDownloadListener implements DownloadListener {

    final AdLandingWidget owner;

    LandingDownloadListener(AdLandingWidget owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength) {
        MethodUtils.excuteMethodDownload(owner.context, Uri.parse(url), owner.ad);
        owner.hideAd();
    }
}
