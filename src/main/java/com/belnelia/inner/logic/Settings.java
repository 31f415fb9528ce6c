package com.belnelia.inner.logic;

import com.belnelia.inner.logic.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The settings the settings server sends (JSON): version, HTTP timeout and retries, minimum
 * display times, the platforms (objects with "alias" and the platform's meta) and, per ad space,
 * the platforms to ask in order ("spaces": {id: [{"name": alias, "mapping": {...}}]}).
 */
public class Settings {

    /** Minimum display time of an ad type's landing page, in milliseconds. */
    public static class AdTypeSettings {
        public long minDisplayTime;
    }

    /** One platform of an ad space, with the space's ids on that platform. */
    public static class PlatformProperty {
        final String name;
        final JSONObject mapping;

        PlatformProperty(String name, JSONObject mapping) {
            this.name = name;
            this.mapping = mapping;
        }

        public String getName() {
            return name;
        }

        public JSONObject getMapping() {
            return mapping;
        }
    }

    /** The platforms of one ad space, in the order they are asked. */
    public static class SpaceProperties {
        public final List<PlatformProperty> properties;

        SpaceProperties(List<PlatformProperty> properties) {
            this.properties = properties;
        }
    }

    public int version;
    /** Connect and read timeout, in milliseconds. */
    public int httpConnectTimeout = 5000;
    /** Attempts per request. */
    public int httpConnectRetryTimes = 3;
    public final AdTypeSettings bannerAd = new AdTypeSettings();
    public final AdTypeSettings floatingAd = new AdTypeSettings();
    /** The platforms' metas as sent. */
    public final List<JSONObject> platforms = new ArrayList<JSONObject>();
    final Map<String, SpaceProperties> spaces = new HashMap<String, SpaceProperties>();

    /** Settings read from the server's text; unreadable parts keep their defaults. */
    public static Settings valueOf(String content) {
        Settings settings = new Settings();
        try {
            JSONObject json = new JSONObject(content);
            settings.version = json.optInt("version", 0);
            settings.httpConnectTimeout = json.optInt("httpConnectTimeout", settings.httpConnectTimeout);
            settings.httpConnectRetryTimes = json.optInt("httpConnectRetryTimes",
                    settings.httpConnectRetryTimes);
            JSONObject banner = json.optJSONObject("bannerAd");
            if (banner != null) {
                settings.bannerAd.minDisplayTime = banner.optLong("M", 0);
            }
            JSONObject floating = json.optJSONObject("floatingAd");
            if (floating != null) {
                settings.floatingAd.minDisplayTime = floating.optLong("M", 0);
            }
            JSONArray platforms = json.optJSONArray("platforms");
            for (int i = 0; platforms != null && i < platforms.length(); i++) {
                JSONObject platform = platforms.optJSONObject(i);
                if (platform != null) {
                    settings.platforms.add(platform);
                }
            }
            JSONObject spaces = json.optJSONObject("spaces");
            if (spaces != null) {
                for (Iterator<String> ids = spaces.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    JSONArray list = spaces.optJSONArray(id);
                    List<PlatformProperty> properties = new ArrayList<PlatformProperty>();
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject property = list.optJSONObject(i);
                        if (property != null && property.has("name")) {
                            properties.add(new PlatformProperty(property.optString("name"),
                                    property.optJSONObject("mapping")));
                        }
                    }
                    settings.spaces.put(id, new SpaceProperties(properties));
                }
            }
        } catch (JSONException e) {
            LogUtils.warn("settings unreadable", e);
        }
        return settings;
    }

    /** The version in the server's text, or -1 when it cannot be read. */
    public static int getVersionFromContent(String content) {
        try {
            return new JSONObject(content).optInt("version", 0);
        } catch (JSONException e) {
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /** The platforms of an ad space; none for a space the settings do not name. */
    public SpaceProperties findSpaceProperties(String adSpaceId) {
        SpaceProperties found = adSpaceId == null ? null : spaces.get(adSpaceId);
        return found != null ? found
                : new SpaceProperties(Collections.<PlatformProperty>emptyList());
    }

    @Override
    public String toString() {
        List<String> aliases = new ArrayList<String>();
        for (JSONObject platform : platforms) {
            aliases.add(platform.optString("alias"));
        }
        return "Settings{version=" + version + ", httpConnectTimeout=" + httpConnectTimeout
                + ", httpConnectRetryTimes=" + httpConnectRetryTimes + ", bannerAd.minDisplayTime="
                + bannerAd.minDisplayTime + ", floatingAd.minDisplayTime=" + floatingAd.minDisplayTime
                + ", platforms=" + aliases + ", spaces=" + spaces.keySet() + "}";
    }
}
