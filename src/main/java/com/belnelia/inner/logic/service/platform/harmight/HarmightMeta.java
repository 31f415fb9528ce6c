/*
 * Parses one ad platform's settings from JSON: the base fields come first through super.from, then
 * the bid floor, currency, app identity, category, context and JS flag are read. Missing string
 * keys become empty strings through org.json's optString, except cur, which falls back to CNY.
 */
package com.belnelia.inner.logic.service.platform.harmight;

import com.belnelia.inner.logic.service.platform.PlatformMeta;

import org.json.JSONArray;
import org.json.JSONObject;

public class HarmightMeta extends PlatformMeta {

	//该广告位建议最低成交价
	public float bidfloor = 0;
	public String url;
	//标识该空位期望的最终成交价的货币类型(若该字段未提供，默认为CNY)
	public String cur = "CNY";
	public String name;
	//应用包名称
	public String bundle;
	//广告分类
	public String cat;
	//请求对应的内容类型
	public String context;
	//是否支持js
	public int js = 1;

	public static final int DEVICE_TYPE_PHONE = 0; //手机

	@Override
	public void from(JSONObject data) {
		super.from(data);
		url = data.optString("url");
		// The default 0l widens to 0.0 for optDouble, and the double is narrowed to float, so very
		// precise floors can lose digits.
		bidfloor = (float) data.optDouble("bidfloor", 0l);
		cur = data.optString("cur", "CNY");
		name = data.optString("name");
		bundle = data.optString("bundle");
		// Only a JSON array is kept, stored as its JSON text, for example ["a","b"]; a missing or
		// non-array value leaves cat as it was.
		JSONArray tmp = data.optJSONArray("cat");
		if(tmp != null) {
			cat = tmp.toString();
		}
		tmp = data.optJSONArray("context");
		if(tmp != null) {
			context = tmp.toString();
		}
		// Absent js keeps the JS-supported default of 1.
		js = data.optInt("js", 1);
	}
}
