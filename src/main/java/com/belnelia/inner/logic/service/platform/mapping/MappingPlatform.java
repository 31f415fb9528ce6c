/*
 * Serves ads through third-party SDK adapters instead of HTTP. Each request reads requestAdType
 * from the parameter map and asks PlatformAdapterFactory for an adapter keyed by that type and
 * this alias. It then builds the typed parameter object from the same map, including the meta's
 * mapping and the ad space's mapping. A load count above zero is wrapped as a ThirdSdk ad that
 * holds the adapter, so the actual display is left to that adapter. setMeta must run first,
 * because buildParameter reads mappingMeta.
 */
package com.belnelia.inner.logic.service.platform.mapping;

import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belnelia.inner.logic.AdManager;
import com.belnelia.inner.logic.Settings;
import com.belnelia.inner.logic.service.platform.AdPlatform;
import com.belnelia.inner.logic.service.platform.PlatformMeta;
import com.belnelia.inner.logic.vo.AudioAd;
import com.belnelia.inner.logic.vo.BannerAd;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.inner.logic.vo.NativeAd;
import com.belnelia.inner.logic.vo.ThirdSdkBannerAd;
import com.belnelia.inner.logic.vo.ThirdSdkFloatingAd;
import com.belnelia.logic.external.adapter.BannerParameter;
import com.belnelia.logic.external.adapter.BaseAdapter;
import com.belnelia.logic.external.adapter.InterstitialParam;
import com.belnelia.logic.external.adapter.PlatformAdapterFactory;
import com.belnelia.logic.external.adapter.SplashParameter;
import com.belnelia.logic.interfaces.AdBannerListener;
import com.belnelia.logic.interfaces.AdInterstitialListener;
import com.belnelia.logic.interfaces.AdSplashListener;

import java.util.Map;

import org.json.JSONObject;

public class MappingPlatform implements AdPlatform {
	String            alias;
	MappingMeta       mappingMeta;

	public MappingPlatform(String alias) {
		this.alias = alias;
	}

	/**
	 * The parameter class follows the adType string, not the calling method; any type other than
	 * _splash, _banner or _inst returns null. Each map value is cast, so a value of the wrong
	 * class throws ClassCastException.
	 */
	private Object buildParameter(String adType, Map<String, ?> param) {
		Object ad = null;
		switch (adType) {
			case "_splash":
				SplashParameter sp = new SplashParameter();
				sp.activity = (Activity) param.get("splashActivity");
				sp.container = (ViewGroup) param.get("splashParentView");
				sp.timeout = (Integer) param.get("setTimeout");
				sp.listener = (AdSplashListener) param.get("listener");
				sp.platformMapping = mappingMeta.mapping;
				sp.animator = (Animator) param.get("setAnimation");
				sp.skipBtn = (View) param.get("setSkipBtn");
				sp.spaceMapping = findSpaceMapping(param);
				ad = sp;
				break;

			case "_banner":
				BannerParameter bp = new BannerParameter();
				bp.activity = (Activity) param.get("splashActivity");
				bp.listener = (AdBannerListener) param.get("listener");
				bp.platformMapping = mappingMeta.mapping;
				bp.spaceMapping = findSpaceMapping(param);
				bp.container = (ViewGroup) param.get("splashParentView");
				ad = bp;
				break;
			case "_inst":
				InterstitialParam sbp = new InterstitialParam();
				sbp.activity = (Activity) param.get("splashActivity");
				sbp.listener = (AdInterstitialListener) param.get("listener");
				sbp.platformMapping = this.mappingMeta.mapping;
				sbp.spaceMapping = findSpaceMapping(param);
				ad = sbp;
				break;
		}
		return ad;
	}

	/**
	 * Returns the mapping of the first property for this ad space whose name matches the alias,
	 * ignoring case, or null if none matches.
	 */
	private JSONObject findSpaceMapping(Map<String, ?> param) {
		String adSpaceId = (String) param.get("adSpaceId");
		Settings settings = AdManager.getIt().getSettings();
		for (Settings.PlatformProperty property : settings.findSpaceProperties(adSpaceId).properties) {
			if (property.getName().equalsIgnoreCase(this.getAlias())) {
				return property.getMapping();
			}
		}
		return null;
	}

	public MappingMeta getMappingMeta() {
		return mappingMeta;
	}

	public void setMappingMeta(MappingMeta mappingMeta) {
		this.mappingMeta = mappingMeta;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public PlatformMeta getMeta() {
		return getMappingMeta();
	}

	@Override
	public void onIpChanged() {

	}

	/**
	 * Audio and native requests are not served by this platform and always return null.
	 */
	@Override
	public AudioAd requestAudio(Map param) {
		return null;
	}

	/**
	 * 该方法不考虑js资源，仅判断是否有效广告返回
	 */
	@Override
	public BannerAd requestBanner(Map param) {
		String requestAdType = (String) param.get("requestAdType");
		BaseAdapter factory = PlatformAdapterFactory.generate(requestAdType, getAlias());
		if (factory == null)
			return null;
		// For example, a requestAdType of _splash sends a SplashParameter even from requestBanner,
		// because the factory and the parameter both follow that string.
		int count = factory.loadAd(buildParameter(requestAdType, param));
		if(count > 0) {
            BannerAd bannerAd = new ThirdSdkBannerAd();
            ((ThirdSdkBannerAd)bannerAd).adapter = factory;
            return bannerAd;
        }
		return null;
	}

	@Override
	public FloatingAd requestFloatingAd(Map param) {
		String requestAdType = (String) param.get("requestAdType");
		BaseAdapter factory = PlatformAdapterFactory.generate(requestAdType, getAlias());
		if (factory == null)
			return null;
		int count = factory.loadAd(buildParameter(requestAdType, param));
		if (count > 0) {
			ThirdSdkFloatingAd floatingAd = new ThirdSdkFloatingAd();
			floatingAd.adapter = factory;
			return floatingAd;
		}
		return null;
	}

	@Override
	public NativeAd requestNative(Map param) {
		return null;
	}

	@Override
	public FloatingAd requestSplash(Map param) {
		String requestAdType = (String) param.get("requestAdType");
		BaseAdapter factory = PlatformAdapterFactory.generate(requestAdType, getAlias());
		if (factory == null)
			return null;
		int count = factory.loadAd(buildParameter(requestAdType, param));
		if (count > 0) {
			ThirdSdkFloatingAd floatingAd = new ThirdSdkFloatingAd();
			floatingAd.adapter = factory;
			return floatingAd;
		}
		return null;
	}

	/**
	 * The cast throws ClassCastException if the meta is not a MappingMeta.
	 */
	@Override
	public void setMeta(PlatformMeta meta) {
		setMappingMeta((MappingMeta) meta);
	}
}
