/*
 * Build flags and identifiers read as static constants; every flag is off except singleInstance.
 */
package com.belnelia.logic;

public class AppConfig {
	public final static boolean devMode;

	static {
		devMode = false;
	}

	public final static boolean debugEnabled = false;

	public final static boolean testMode = false;

	public final static boolean singleInstance = true;

	public final static String appid = "YOUR_APP_ID";// 开发者请设置

	public final static String appsecret = "YOUR_APP_SECRET";// 开发者请设置，请妥善保管

	public final static int version = 1002;// 版本号
	
	public final static String encodedValueA = "H4sU4sKuoE0PT1I+5ubWpTCKwA9vlaI4rxgyq9cNSCi9MAssM4rfTw==";

	public final static String encodedValueB = "H4sU4sKuoE0PT1I+5ubWpQDiOgTj/Clblj5rIT1aBktXspLXNVQk4Q==";
}
