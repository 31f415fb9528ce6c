package com.belnelia.inner.logic.service.platform.harmight;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The platform's reply: {"ad": {"banner_ad"|"native_ad"|"audio_ad"|"browserAd": {...},
 * "fu": {"bundle", "header"}}}.
 */
public class HarmightRespObj {

    public AdObj ad;

    /** The reply's ad of one kind, and its follow-up data. */
    public static class AdObj {
        public BannerAd banner_ad;
        public NativeAd native_ad;
        public AudioAd audio_ad;
        public BrowserAd browserAd;
        public Fu fu;
    }

    /** A banner or floating ad: mtype 1 text or image and text, 2 image, 3 image and text, 4 HTML. */
    public static class BannerAd {
        public int mtype;
        public String title;
        public String desc;
        public String landing;
        public String image_url;
        public String html;
        public String click;
        public String impress;
        public String open;
        public String download;
        public String install;
        public String activate;
        public String reactivate;
        public int w;
        public int h;
        public Ext ext;
    }

    public static class Ext {
        public int hide;
    }

    public static class NativeAd {
        public String click;
        public String impress;
        public String landing;
        public JSONArray assets;
    }

    public static class AudioAd {
        public String start;
        public String end;
        public String url;
    }

    public static class BrowserAd {
        public String show;
        public String landing;
    }

    /** Follow-up data: the bundle and headers for loading the ad's pages. */
    public static class Fu {
        String bundle;
        Map<String, String> header;

        public String getBundle() {
            return bundle;
        }

        public Map<String, String> getHeader() {
            return header;
        }
    }

    /** The reply read from its JSON text; null when it holds no "ad". */
    public static HarmightRespObj fromString(String text) throws JSONException {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        JSONObject adJson = new JSONObject(text).optJSONObject("ad");
        if (adJson == null) {
            return null;
        }
        HarmightRespObj resp = new HarmightRespObj();
        resp.ad = new AdObj();
        JSONObject o = adJson.optJSONObject("banner_ad");
        if (o != null) {
            BannerAd b = new BannerAd();
            b.mtype = o.optInt("mtype");
            b.title = str(o, "title");
            b.desc = str(o, "desc");
            b.landing = str(o, "landing");
            b.image_url = str(o, "image_url");
            b.html = str(o, "html");
            b.click = str(o, "click");
            b.impress = str(o, "impress");
            b.open = str(o, "open");
            b.download = str(o, "download");
            b.install = str(o, "install");
            b.activate = str(o, "activate");
            b.reactivate = str(o, "reactivate");
            b.w = o.optInt("w");
            b.h = o.optInt("h");
            JSONObject ext = o.optJSONObject("ext");
            if (ext != null) {
                b.ext = new Ext();
                b.ext.hide = ext.optInt("hide");
            }
            resp.ad.banner_ad = b;
        }
        o = adJson.optJSONObject("native_ad");
        if (o != null) {
            NativeAd n = new NativeAd();
            n.click = str(o, "click");
            n.impress = str(o, "impress");
            n.landing = str(o, "landing");
            n.assets = o.optJSONArray("assets");
            resp.ad.native_ad = n;
        }
        o = adJson.optJSONObject("audio_ad");
        if (o != null) {
            AudioAd a = new AudioAd();
            a.start = str(o, "start");
            a.end = str(o, "end");
            a.url = str(o, "url");
            resp.ad.audio_ad = a;
        }
        o = adJson.optJSONObject("browserAd");
        if (o != null) {
            BrowserAd b = new BrowserAd();
            b.show = str(o, "show");
            b.landing = str(o, "landing");
            resp.ad.browserAd = b;
        }
        o = adJson.optJSONObject("fu");
        if (o != null) {
            Fu fu = new Fu();
            fu.bundle = str(o, "bundle");
            JSONObject header = o.optJSONObject("header");
            if (header != null) {
                fu.header = new HashMap<String, String>();
                for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fu.header.put(key, header.optString(key));
                }
            }
            resp.ad.fu = fu;
        }
        return resp;
    }

    /** The string value, or null when it is missing or JSON null. */
    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }
}
