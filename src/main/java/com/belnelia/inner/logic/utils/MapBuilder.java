package com.belnelia.inner.logic.utils;

import java.util.Map;

/**
 * Builds a map of a given class in one expression.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class MapBuilder {

    private final Map map;

    private MapBuilder(Map map) {
        this.map = map;
    }

    /** A builder of a new, empty map of that class. */
    public static MapBuilder create(Class<? extends Map> type) {
        try {
            return new MapBuilder(type.newInstance());
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + type, e);
        }
    }

    public MapBuilder add(String key, String value) {
        map.put(key, value);
        return this;
    }

    public MapBuilder addAll(Map entries) {
        if (entries != null) {
            map.putAll(entries);
        }
        return this;
    }

    /** The map built. */
    public Map map() {
        return map;
    }
}
