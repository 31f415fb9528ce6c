/*
 * Public entry point for the host app. setAppId starts the runtime, stores the credentials in Env
 * and initialises Bridge. setBrowserTitleBarStyle forwards a landing-page title bar style through
 * Bridge.method.
 */
package com.belnelia.logic;

import android.content.Context;

import com.belnelia.runtime.init.Initializer;
import com.belnelia.logic.core.Bridge;
import com.belnelia.inner.logic.Env;
import com.belnelia.logic.external.CustomLandingTitle;

/**
 * Bridge Main Interface
 */
public class CMain {
	/**
	 * Only null and the empty string are blank; whitespace counts as a value.
	 */
	static boolean isBlank(String value) {
		if (value == null)
			return true;
		else {
			return !(value.length() > 0);
		}
	}

	/**
	 * 设置appId
	 */
	public static void setAppId(Context application, String appId, String appSecret) {
		// Runs before the check, so it happens even when the credentials are rejected.
		Initializer.init();
		if (isBlank(appId) || isBlank(appSecret))
			throw new RuntimeException("must set appId and appSecret");
		Env.load().setAppid(appId);
		Env.load().setAppSecret(appSecret);
		Bridge.init(application);
	}

	/**
	 * 统一配置浏览器标题栏样式
	 * 
	 * @param bgColor
	 *            标题栏背景颜色
	 * @param titleColor
	 *            标题栏字体颜色
	 * @param backSrcId
	 *            标题栏图片资源ID
	 */
	public static void setBrowserTitleBarStyle(int bgColor, int titleColor, int backSrcId, boolean backGround) {
		// backGround becomes 0x01 when true and 0x02 when false; the colours and resource ID are
		// passed in reverse parameter order.
		Bridge.method(null, "setDefaultCustomLanding", new CustomLandingTitle(backSrcId, titleColor,
				bgColor, backGround ? 0x01 : 0x02));
	}
}
