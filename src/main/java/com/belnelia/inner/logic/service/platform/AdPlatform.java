package com.belnelia.inner.logic.service.platform;

import com.belnelia.inner.logic.vo.AudioAd;
import com.belnelia.inner.logic.vo.BannerAd;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.inner.logic.vo.NativeAd;

import java.util.Map;

/**
 * An ad platform: asked for ads of each kind with the request's parameters ("adSpaceId",
 * "requestAdType", "splashActivity", "listener", ...); each request answers null when there is no
 * ad. Requests go over the network, so they are made off the main thread.
 */
public interface AdPlatform<M extends PlatformMeta> {

    /** The name the settings give the platform. */
    String getAlias();

    M getMeta();

    void setMeta(M meta);

    /** The device's public address changed. */
    void onIpChanged();

    BannerAd requestBanner(Map<String, ?> param);

    FloatingAd requestFloatingAd(Map<String, ?> param);

    FloatingAd requestSplash(Map<String, ?> param);

    NativeAd requestNative(Map<String, ?> param);

    AudioAd requestAudio(Map<String, ?> param);
}
