package com.quarinor.phicare.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON through one shared Gson. Reading gives null for null, empty or malformed text, so callers
 * can test the result instead of catching.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    /** For generic types, e.g. new TypeToken&lt;List&lt;MemberInfo&gt;&gt;() {}.getType(). */
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            Logger.e("JsonUtils", "not JSON of " + type + ": " + e);
            return null;
        }
    }
}
