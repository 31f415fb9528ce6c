package com.belnelia.inner.logic.service.platform;

import android.content.Context;

import com.belnelia.inner.logic.Settings;
import com.belnelia.inner.logic.service.platform.harmight.HarmightMeta;
import com.belnelia.inner.logic.service.platform.harmight.HarmightPlatform;
import com.belnelia.inner.logic.service.platform.mapping.MappingMeta;
import com.belnelia.inner.logic.service.platform.mapping.MappingPlatform;
import com.belnelia.inner.logic.utils.LogUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The platforms the settings name, by alias: "ssp" is the SDK's own platform (Harmight), every
 * other alias a third-party platform reached through its adapter (MappingPlatform).
 */
public class PlatformRegistry {

    private static PlatformRegistry instance;

    private final Map<String, AdPlatform<?>> platforms = new LinkedHashMap<String, AdPlatform<?>>();
    private File cacheRoot;

    private PlatformRegistry() {
    }

    public static synchronized PlatformRegistry getInstance() {
        if (instance == null) {
            instance = new PlatformRegistry();
        }
        return instance;
    }

    /** Builds the platforms again from the settings. */
    public synchronized void reload(Context context, Settings settings) {
        cacheRoot = new File(context.getCacheDir(), "belnelia/platform");
        cacheRoot.mkdirs();
        platforms.clear();
        for (JSONObject data : settings.platforms) {
            String alias = data.optString("alias", "");
            if (alias.length() == 0) {
                continue;
            }
            if ("ssp".equals(alias)) {
                HarmightPlatform platform = new HarmightPlatform(context);
                HarmightMeta meta = new HarmightMeta();
                meta.from(data);
                platform.setMeta(meta);
                platforms.put(alias, platform);
            } else {
                MappingPlatform platform = new MappingPlatform(alias);
                MappingMeta meta = new MappingMeta();
                meta.from(data);
                platform.setMeta(meta);
                platforms.put(alias, platform);
            }
        }
        LogUtils.info("platforms ready: " + platforms.keySet());
    }

    /** The platform of that alias, or null. */
    public synchronized AdPlatform<?> get(String alias) {
        return alias == null ? null : platforms.get(alias);
    }

    /** Where the platforms keep their files; null before the first reload. */
    public synchronized File getCacheRoot() {
        return cacheRoot;
    }
}
