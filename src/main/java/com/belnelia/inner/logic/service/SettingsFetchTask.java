/*
 * Background refresh of the settings, run from SettingsService.onUpdate. It posts to each
 * configured settings URL in turn, DES-decodes the response with the device key and keeps the
 * first non-blank text. It then shares the service's fields: it stamps sdkVars.updated, swaps in
 * new Settings when the content changed, and persists sdkVars through the service's DAO.
 */
package com.belnelia.inner.logic.service;

import com.belnelia.inner.logic.HttpSupport;
import com.belnelia.inner.logic.Settings;
import com.belnelia.inner.logic.utils.LangUtil;
import com.belnelia.inner.logic.utils.LogUtils;
import com.belnelia.inner.logic.utils.math.DES;
import com.belnelia.inner.logic.utils.sys.AndroidUtil;

import java.util.HashMap;
import java.util.Map;

class SettingsFetchTask implements Runnable {

	final SettingsService service;

	SettingsFetchTask(SettingsService service) {
		this.service = service;
	}

	public void run() {
		try {
			Map<String, String> parms = new HashMap<String, String>();
			// Calling getSettings here also ensures service.settings is non-null before its
			// version is compared below.
			parms.put("v", "" + service.getSettings().version);
			HttpSupport httpSupport = new SettingsFetchHttpSupport(this);
			String contentStr = null;
			if (service.settingsUrl != null) {
				for (int i = 0; i < service.settingsUrl.length; i++) {
					try {
						byte[] content = httpSupport.requestSecritData(
								service.settingsUrl[i], null, null, null, null,
								"post", true);
						// 尝试解密
						byte[] c = DES.decode(AndroidUtil.getkey(), content);
						contentStr = new String(c);

						// A blank result or an exception moves on to the next URL, so contentStr
						// holds the first non-blank decoded response, if any.
						if (!LangUtil.isBlank(contentStr)) {
							break;
						}
					} catch (Exception e) {
						// The next address is tried.
						LogUtils.warn("setting解析错误", e);
					}
				}
			}

			if (LangUtil.isBlank(contentStr)) {
				LogUtils.warn("没有从服务器端请求到settings");
			} else {
				AndroidUtil.updateNetIp(contentStr);
				service.sdkVars.updated = System.currentTimeMillis();

				// Content is adopted only when it differs from the stored value and its embedded
				// version differs from the current one; a changed body with the same version is
				// ignored.
				if ((LangUtil.isBlank(service.sdkVars.value) || service.sdkVars.value
						.compareTo(contentStr) != 0)
						&& Settings.getVersionFromContent(contentStr) != service.settings.version) {
					service.sdkVars.value = contentStr;
					service.settings = Settings.valueOf(service.sdkVars.value);
				}

				// The record is saved even when the value is unchanged, so the new updated
				// timestamp persists.
				service.sdkVarsDao.update(service.sdkVars);
			}
		} catch (Exception e) {
		} finally {
			// Clearing the flag in finally, even after an exception, lets onUpdate schedule the
			// next fetch.
			service.updating.set(false);
		}
	}

}
