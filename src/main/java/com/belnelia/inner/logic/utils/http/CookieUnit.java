package com.belnelia.inner.logic.utils.http;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class CookieUnit implements Serializable {
	private static final long serialVersionUID = 4470332762896954016L;
	/**
	 * Expiry times are compared with System.currentTimeMillis(), so they are epoch milliseconds.
	 */
	HashMap<String,Long>cookieExpires=new HashMap<String, Long>();
	long lastSaveTime;
	HashMap<String,String>cookies=new HashMap<String, String>();
	HashMap<String,String>httpCookies=new HashMap<String, String>();
	/**
	 * @param cookies
	 */
	public CookieUnit(HashMap<String, String> cookies) {
		super();
		// Keeps the caller's map itself, not a copy.
		this.cookies = cookies;
		lastSaveTime=System.currentTimeMillis();
	}
	/**
	 * to clear the expired cookies
	 */
	public void clearExpired(){
		Iterator<String>keysIt=cookieExpires.keySet().iterator();
				long now=System.currentTimeMillis();
		while(keysIt.hasNext()){
			String key=keysIt.next();
			// Only a key whose expiry has passed loses its cookie and its expiry entry.
			if(cookieExpires.get(key)<now){
				cookies.remove(key);
				keysIt.remove();
			}
		}
	}
	/**
	 * @return the httpCookies
	 */
	public HashMap<String, String> getHttpCookies() {
		return httpCookies;
	}
	/**
	 * 添加一个或多个服务器设置的cookiey
	 * @param httpCookies
	 */
	public void addHttpCookies(Map<String, String> httpCookies) {
		// Null is ignored, and existing keys are overwritten.
		if(httpCookies!=null)this.httpCookies.putAll(httpCookies);
	}
	@Override
	public String toString() {
		return "CookieUnit{" +
				"cookieExpires=" + cookieExpires +
				", lastSaveTime=" + lastSaveTime +
				", cookies=" + cookies +
				", httpCookies=" + httpCookies +
				'}';
	}
}
