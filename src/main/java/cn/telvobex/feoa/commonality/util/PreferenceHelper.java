package cn.telvobex.feoa.commonality.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value settings kept in one SharedPreferences file. init must run once, from the
 * Application, before getInstance is used.
 */
public class PreferenceHelper {
    private static final String PREFERENCES_NAME = "fe_preferences";

    private static PreferenceHelper instance;

    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
    }

    public static PreferenceHelper getInstance() {
        return instance;
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float under key. Any other value is stored as its
     * toString(), and null removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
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

    /**
     * Reads key with the type of defaultValue, which is returned when the key is absent or holds
     * a value of another type. A null default reads a String.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        try {
            Object value;
            if (defaultValue instanceof Boolean) {
                value = preferences.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                value = preferences.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Long) {
                value = preferences.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                value = preferences.getFloat(key, (Float) defaultValue);
            } else {
                value = preferences.getString(key, (String) defaultValue);
            }
            return (T) value;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }
}
