/*
 * Requests ads from one HTTP ad service and turns each JSON reply into the SDK's ad objects. Every
 * request method builds a request entity for its ad kind, posts it through postRequest to the
 * meta's url, and passes the parsed reply to wrapResponse, wrapNative or wrapAudio, or reads it
 * directly for browser ads. setMeta must be called before any request, because the meta supplies
 * the url, pid, cookie policy and throw rates. The HTTP client is created on the first post and
 * then reused.
 */
package com.belnelia.inner.logic.service.platform.harmight;

import android.content.Context;

import com.belnelia.inner.logic.AdManager;
import com.belnelia.inner.logic.CookieHelper;
import com.belnelia.inner.logic.Env;
import com.belnelia.inner.logic.HttpSupport;
import com.belnelia.inner.logic.def.Resource;
import com.belnelia.inner.logic.def.Target;
import com.belnelia.inner.logic.service.platform.AdPlatform;
import com.belnelia.inner.logic.service.platform.BrowserAdPlatform;
import com.belnelia.inner.logic.utils.LangUtil;
import com.belnelia.inner.logic.utils.LogUtils;
import com.belnelia.inner.logic.utils.http.HttpClient;
import com.belnelia.inner.logic.utils.http.HttpResponse;
import com.belnelia.inner.logic.utils.http.proxy.ProxyServer;
import com.belnelia.inner.logic.vo.Ad;
import com.belnelia.inner.logic.vo.AudioAd;
import com.belnelia.inner.logic.vo.BannerAd;
import com.belnelia.inner.logic.vo.BrowserAd;
import com.belnelia.inner.logic.vo.FloatingAd;
import com.belnelia.inner.logic.vo.NativeAd;
import com.belnelia.inner.util.JSON;
import com.belnelia.inner.util.MethodUtils;
import com.belnelia.logic.external.AudioResource;
import com.belnelia.logic.external.NativeResource;

import java.io.File;
import java.util.Map;

public class HarmightPlatform extends HttpSupport 
                  implements BrowserAdPlatform, AdPlatform<HarmightMeta> {

	public static final int BANNER = 1;
    public static final int INTERISITIAL = 2;
    public static final int SPLASH = 3;
    public static final int BROWSER = 4;
	public final static int NATIVE = 5;
	public final static int AUDIO = 6;

	private        HarmightMeta  platformMeta;
	private        HttpClient    httpClient;
	private        Context       context;


	public HarmightPlatform(Context context) {
		this.context = context;
	}

	/**
	 * Returns null on a 204, on any non-retryable failure, or once all RETRY_TIME attempts have
	 * failed; otherwise it returns the parsed reply.
	 */
	private HarmightRespObj postRequest(HarmightReqEntity entity, String url) {
		// Cookies are cleared once per call, before the retry loop, not before each attempt.
		if (platformMeta.clearCookies) {
			CookieHelper.clearCookies(context, true);
		}

		for (int j = 0; j < RETRY_TIME; j++) {
			try {
				if (null == httpClient) {
					httpClient = getHttpClient(context);
				}
				// Both the checksum and the body apply the same naTive-to-native rewrite, so the
				// hash covers exactly the bytes that are sent.
				String checksum = computeChecksum(entity);
				String content = JSON.toJson(entity).replace("naTive", "native");
				HttpResponse resp = httpClient.post(url)
						.header("ck", checksum)
						//SDK版本号
						.header("sv", Env.sdkVer)
						//APPID
						.header("h", AdManager.env.appid)
						//代理是否可处理ajax
						.header("mb", String.valueOf(ProxyServer.canHandleAjax(context)))
						//当前的cv 版本号
						.header("cv", String.valueOf(AdManager.getIt().getSettings().version))
						.content(content.getBytes(), "application/json")
						.expect(200, 204)
						.execute();
				// Settings are updated from the response headers before the status is checked, so
				// a 204 with no ad still refreshes them.
				AdManager.getIt().updateSetting(url, resp.getHeaders());
				if (204 == resp.getStatusCode())
					return null;
				StringBuilder builder = new StringBuilder();
				resp.read(builder);
				return HarmightRespObj.fromString(builder.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
				// Only the cause is checked, so a wrapped exception decides the retry; a failure
				// that matches waits RETRY_DELAY and tries again.
				if (needRetry(ex.getCause())) {
					LogUtils.info("下载文件超时，重试一次");
					LangUtil.delay(RETRY_DELAY);
				} else {
					LogUtils.info("非超时原因导致异常，本次下载结束。");
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Produces the MD5 of the request JSON, a pipe and the app secret, for example {"a":1}|
	 * followed by the secret; a null entity yields an empty checksum.
	 */
	String computeChecksum(HarmightReqEntity entity) {
		if (null == entity)
			return "";
		String checksum = JSON.toJson(entity).replace("naTive", "native") + "|";
		return LangUtil.md5(checksum + AdManager.env.appsecret );
	}

	@Override
	public String getAlias() {
		return "ssp";
	}

	@Override
	public HarmightMeta getMeta() {
		return platformMeta;
	}

	@Override
	public void onIpChanged() {

	}

	@Override
	public AudioAd requestAudio(Map<String, ?> param) {
		return (AudioAd) wrapAudio(postRequest(HarmightReqEntity.build(context, 
				platformMeta,
				param, AUDIO), platformMeta.url));
	}

	@Override
	public BannerAd requestBanner(Map<String, ?> param) {
		BannerAd ad = (BannerAd) wrapResponse(postRequest(HarmightReqEntity.build(context, 
				platformMeta,
				param, BANNER), platformMeta.url), BANNER);
		if (null != ad) {
			ad.setThrowRate(platformMeta.throwRate.getBannerRate());
			ad.setClearCookies(platformMeta.clearCookies);
		}
		return ad;
	}

	/**
	 * Browser ads skip wrapResponse and copy only the show and landing URLs, and only when the
	 * reply carries a browserAd block.
	 */
	@Override
	public BrowserAd requestBrowserAd(Map<String, ?> param) {
		HarmightRespObj respObj = postRequest(HarmightReqEntity.build(context, 
				platformMeta,
				param, BROWSER), platformMeta.url);
		BrowserAd ad = null;
		if (null != respObj && null != respObj.ad && null != respObj.ad.browserAd) {
			ad = new BrowserAd();
			//设置pid
			ad.pid = platformMeta.pid;
			ad.showUrl = respObj.ad.browserAd.show;
			ad.url = respObj.ad.browserAd.landing;
		}
		return ad;
	}

	@Override
	public FloatingAd requestFloatingAd(Map<String, ?> param) {
		HarmightRespObj respObj = postRequest(HarmightReqEntity.build(context, 
				platformMeta,
				param, INTERISITIAL), platformMeta.url);
		// The throw rate and cookie flag are applied only when an ad was actually built.
		FloatingAd ad = (FloatingAd) wrapResponse(respObj, INTERISITIAL);
		if (null != ad) {
			ad.setThrowRate(platformMeta.throwRate.getFloatingRate());
			ad.setClearCookies(platformMeta.clearCookies);
		}
		if (null != respObj && null != respObj.ad && null != respObj.ad.banner_ad
				&& null != respObj.ad.banner_ad.ext) {
			if (respObj.ad.banner_ad.ext.hide == 1) {
			}
		}

		return ad;
	}

	@Override
	public NativeAd requestNative(Map<String, ?> param) {
		return (NativeAd) wrapNative(postRequest(HarmightReqEntity.build(context, 
				platformMeta,
				param, NATIVE), platformMeta.url));
	}

	/**
	 * The request is tagged SPLASH, but the reply is wrapped as INTERISITIAL, so a splash always
	 * comes back as a FloatingAd, and no throw rate or cookie flag is set on it.
	 */
	@Override
	public FloatingAd requestSplash(Map<String, ?> param) {
		HarmightRespObj obj = postRequest(HarmightReqEntity.build(context,
				platformMeta,
				param, SPLASH), platformMeta.url);
		return (FloatingAd) wrapResponse(obj, INTERISITIAL);
	}

	@Override
	public void setMeta(HarmightMeta meta) {
		platformMeta = meta;
	}
	
	/**
	 * Expects respObj.ad to be present whenever respObj is not null; a null banner_ad yields no
	 * ad.
	 */
	public Ad wrapResponse(HarmightRespObj respObj, int adType) {
    	if(null == respObj)
			return null;
    	Resource resource = new Resource();
    	resource.setIsFilepath(false);
    	Ad ad = null;
		HarmightRespObj.BannerAd bannerAd = respObj.ad.banner_ad;
		if(null == bannerAd)
			return null;
		// mtype picks the resource type: 1 gives text with built banner markup, or imageAndText
		// for interstitials; 2 gives image; 3 gives imageAndText; 4 gives h5. Any other value
		// leaves the type unset.
		switch (bannerAd.mtype) {

			case 1:
				if (adType == INTERISITIAL) {
					resource.setType(Resource.Type.imageAndText);
				} else {
					resource.setType(Resource.Type.text);
					String content = Resource.buildBannerAd(bannerAd.title,
							bannerAd.desc, bannerAd.landing);
					resource.setContent(content);
				}
				resource.nativeObj = new Resource.NativeObj(bannerAd.title, bannerAd.desc, bannerAd.image_url);
				break;
			case 2:
				resource.setType(Resource.Type.image);
				resource.setContent(bannerAd.image_url);
				resource.nativeObj = new Resource.NativeObj(bannerAd.title, bannerAd.desc, bannerAd.image_url);
				break;
			case 3:
				resource.setType(Resource.Type.h5);
				if(adType == BANNER) {
					resource.setType(Resource.Type.imageAndText);
				} else {
					resource.setType(Resource.Type.imageAndText);
				}
				resource.nativeObj = new Resource.NativeObj(bannerAd.title, bannerAd.desc, bannerAd.image_url);
				break;
			case 4:
				resource.setType(Resource.Type.h5);
				// Example: a non-empty html string is used inline; an empty or missing one falls
				// back to image_url, flagged as a file path.
				if((null != bannerAd && null != bannerAd.html)&&(bannerAd.html.length()>0)){
					//banner广告如果返回html代码，按照html代码处理；否则默认按照静态图片处理
					resource.setContent(bannerAd.html);
					resource.setIsFilepath(false);
				}else {
					resource.setContent(bannerAd.image_url);
					resource.setIsFilepath(true);

				}
				break;
			default:
				break;
		}
		// adType BANNER yields a BannerAd; every other value yields a FloatingAd, which gets image
		// sizes only for the image type.
		Target target = Target.getTargetBy(bannerAd.landing);
		if (adType == BANNER) {
			ad = new BannerAd();
			((BannerAd) ad).resource = resource;
			((BannerAd) ad).target = target;
		} else {
			ad = new FloatingAd();
			((FloatingAd) ad).resource = resource;
			((FloatingAd) ad).target = target;
			if (resource.type == Resource.Type.image) {
				((FloatingAd)ad).setImageW(bannerAd.w);
				((FloatingAd)ad).setImageH(bannerAd.h);
			}
		}
		if((null != platformMeta)) {
			ad.pid = platformMeta.pid;
		}
		ad.clickUrl = bannerAd.click;
		ad.showUrl = bannerAd.impress;
		ad.eSysClickUrl = bannerAd.open;
		ad.downloadUrl = bannerAd.download;
		ad.installUrl = bannerAd.install;
		ad.activateUrl = bannerAd.activate;
		ad.reactivateUrl = bannerAd.reactivate;

		if((null != respObj.ad.fu)) {
			ad.fu = respObj.ad.fu;
			// A bundle given as the literal text null, in any case, is treated as absent.
			if(respObj.ad.fu.getBundle() != null && !"null".equalsIgnoreCase(respObj.ad.fu.getBundle())) {
				ad.ext.put("bundle", respObj.ad.fu.getBundle());
			}
			if(respObj.ad.fu.getHeader() != null && respObj.ad.fu.getHeader().containsKey("User-Agent")) {
				ad.ext.put("User-Agent", respObj.ad.fu.getHeader().get("User-Agent"));
			}
		}
		// Image ads need the file locally: content is swapped from the URL to the cached path, and
		// a blank path discards the whole ad.
		if (resource.type == Resource.Type.image) {
			File imageCache = AdManager.getIt().getFloatingImageCacheRoot();
			String filePath = ad.download(bannerAd.image_url, imageCache,
					MethodUtils.getImageFileNameFromUrl(imageCache, bannerAd.image_url));
			resource.content = filePath;
			if(LangUtil.isBlank(resource.content)) {
				ad = null;
			}
		} else if (resource.type == Resource.Type.imageAndText) {
			File imageCache = AdManager.getIt().getFloatingImageCacheRoot();
			String filePath = ad.download(bannerAd.image_url, imageCache,
					MethodUtils.getImageFileNameFromUrl(imageCache, bannerAd.image_url));
			resource.nativeObj.imageUrl = filePath;
		}
		return ad;	
    }
	
	/**
	 * Builds a native ad only when the reply has a native_ad block, copying its tracking URLs,
	 * assets and landing target.
	 */
	public Ad wrapNative(HarmightRespObj respObj) {
    	if(null == respObj)
			return null;
    	NativeAd ad = null;
		HarmightRespObj.NativeAd nativeAd = respObj.ad.native_ad;
		if(null == nativeAd)
			return null;

		ad = new NativeAd();
		if(null != platformMeta) {
			ad.pid = platformMeta.pid;
		}
		ad.clickUrl = nativeAd.click;
		ad.showUrl = nativeAd.impress;
		NativeResource nr = new NativeResource();
		nr.assets = nativeAd.assets;
		ad.resource = nr;
		ad.target = Target.getTargetBy(nativeAd.landing);
		return ad;
	}
	
	 /**
	  * Builds an audio ad only when the reply has an audio_ad block, copying the start and end
	  * tracking URLs and the audio URL.
	  */
	 public Ad wrapAudio(HarmightRespObj respObj) {
	    	if(null == respObj)
				return null;
	    	AudioAd ad = null;
			HarmightRespObj.AudioAd audioAd = respObj.ad.audio_ad;
			if(null == audioAd)
				return null;

			ad = new AudioAd();
			if(null != platformMeta) {
				ad.pid = platformMeta.pid;
			}
			ad.startUrl = audioAd.start;
			ad.endUrl = audioAd.end;
			AudioResource audioResource = new AudioResource();
			audioResource.url = audioAd.url;
			ad.resource = audioResource;
			return ad;
		}
}
