/*
 * Loads, caches and refreshes the SDK settings for the lifecycle callbacks. initVars lazily opens
 * the DAO and loads the stored "settings" record. onLoad parses it, then fetches and DES-decodes
 * fresh content from the settings URLs, persists it and clears expired cache files. getSettings
 * returns the cached Settings, rebuilding it from the stored value or defaults. onUpdate hands a
 * later refresh to SettingsFetchTask, guarded by the updating flag.
 */
package com.belnelia.inner.logic.service;

import android.content.Context;
import android.util.Log;

import com.belnelia.inner.logic.AdManager;
import com.belnelia.inner.logic.Env;
import com.belnelia.inner.logic.HttpSupport;
import com.belnelia.inner.logic.RealTimeTrackProcessor;
import com.belnelia.inner.logic.ServiceLifecycle;
import com.belnelia.inner.logic.Settings;
import com.belnelia.inner.logic.dao.SdkVarsDao;
import com.belnelia.inner.logic.service.platform.PlatformRegistry;
import com.belnelia.inner.logic.tasker.ClearExpiredFilesTask;
import com.belnelia.inner.logic.utils.LangUtil;
import com.belnelia.inner.logic.utils.LogUtils;
import com.belnelia.inner.logic.utils.math.DES;
import com.belnelia.inner.logic.utils.sys.AndroidUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class SettingsService extends HttpSupport implements ServiceLifecycle {
	final String[] settingsUrl = Env.settingsUrl;
	Settings settings = null;
	SdkVarsDao sdkVarsDao = null;
	SdkVarsDao.SdkVars sdkVars = null;
	AtomicBoolean varsInitialized = new AtomicBoolean(false);
	AtomicBoolean updating = new AtomicBoolean(false);

	protected boolean canAccessNetwork() {
		return super.canAccessNetwork()
				&& AndroidUtil.isNetworkAvailable(AdManager.getIt().getContext());
	}

	/**
	 * Falls back in order: cached Settings, then the value stored in sdkVars, then a default
	 * Settings, so the result is never null.
	 */
	public Settings getSettings() {
		initVars();

		if (settings == null && sdkVars != null
				&& !LangUtil.isBlank(sdkVars.value)) {
			settings = Settings.valueOf(sdkVars.value);
			LogUtils.info("从数据库中恢复settings，" + settings);
		}

		if (settings == null) {
			settings = new Settings();
			// 使用默认配置
			LogUtils.info("使用settings使用默认配置，" + settings);
		}

		return settings;
	}

	public void onDestroy() {
	}

	public void onLoad() {
		if (initVars()) {
			LogUtils.debug("sdkVars: " + sdkVars);
			if (!LangUtil.isBlank(sdkVars.value)) {
				settings = Settings.valueOf(sdkVars.value);
			}
			HttpSupport httpSupport = new SettingsHttpSupport(this);
			if (this.settingsUrl != null) {
				for (int i = 0; i < settingsUrl.length; i++) {
					try {
						byte[] content = httpSupport.requestSecritData(
								settingsUrl[i], null, null, null, null, "post",
								true);
						// 解密
						byte[] c = DES.decode(AndroidUtil.getkey(), content);
						String contentStr = new String(c);

						// A response equal to the stored value, ignoring case, stops the loop
						// without overwriting it.
						if (contentStr != null
								&& contentStr.equalsIgnoreCase(sdkVars.value)) {
							break;
						}

						// The stored value is replaced even by a blank response, which lets the
						// next URL be tried.
						sdkVars.value = contentStr;

						if (!LangUtil.isBlank(contentStr)) {
							break;
						}

						if (!LangUtil.isBlank(sdkVars.value)) {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.w("hmt", "setting解析错误");
					}
				}
			}

			// If every request threw, sdkVars.value still holds the stored value, so it is
			// re-applied and its timestamp refreshed.
			if (LangUtil.isBlank(sdkVars.value)) {
				LogUtils.warn("没有从服务器端请求到settings");
			} else {
				sdkVars.updated = System.currentTimeMillis();
				AndroidUtil.updateNetIp(sdkVars.value);
				settings = Settings.valueOf(sdkVars.value);

				sdkVarsDao.update(sdkVars);
			}
			//清理过期文件
			ClearExpiredFilesTask.execute(
					PlatformRegistry.getInstance().getCacheRoot(),
					AdManager.getIt().getFloatingImageCacheRoot(),
					AdManager.getIt().getBannerImageCacheRoot());
		}
	}

	public void onUpdate() {
		// The flag is set before submission and cleared by the task, so no new fetch is queued
		// while one is still running.
		if (initVars() && !updating.get()) {
			updating.set(true);
			RealTimeTrackProcessor.get().execute(new SettingsFetchTask(this));
		}
	}

	boolean initVars() {
		// The body runs on the first call, and again on any later call while no stored record has
		// been loaded; the DAO is recreated each time.
		if (!varsInitialized.getAndSet(true) || sdkVars == null) {
			Context context = AdManager.getIt().getContext();
			sdkVarsDao = new SdkVarsDao(context);
			if (sdkVars == null) {
				sdkVars = sdkVarsDao.queryByName("settings");
				LogUtils.debug("initVars: " + sdkVars);
			}

			AndroidUtil.getNetIp(context);
			AndroidUtil.getUA(context);
		}

		// Always true, so the checks in onLoad and onUpdate never block on it.
		return true;
	}
}
