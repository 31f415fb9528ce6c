package com.quarinor.phicare.data.local.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in groups, one SharedPreferences file a group ("app_config", "user_info").
 * A value is read back with the type of the default that is asked with it.
 */
public class SharedPreferencesHelper {

    private final Context context;

    public SharedPreferencesHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences group(String group) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    /** Keeps a Boolean, Integer, Long, Float or String (anything else as its text). */
    public void put(String group, String key, Object value) {
        SharedPreferences.Editor editor = group(group).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** The value kept under key, of defaultValue's type; defaultValue when there is none. */
    public Object get(String group, String key, Object defaultValue) {
        SharedPreferences prefs = group(group);
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        return prefs.getString(key, (String) defaultValue);
    }

    public void remove(String group, String key) {
        group(group).edit().remove(key).apply();
    }
}
