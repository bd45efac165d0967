package com.hdgq.locationlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): typed values in
 * a named preferences file, the type taken from the value or the default.
 */
public class SharedPreferencesUtils {
    public static void setParam(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else editor.putString(key, String.valueOf(value));
        editor.commit();
    }

    public static Object getParam(Context context, String fileName, String key, Object defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) return preferences.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Boolean) return preferences.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Float) return preferences.getFloat(key, (Float) defaultValue);
        if (defaultValue instanceof Long) return preferences.getLong(key, (Long) defaultValue);
        return preferences.getString(key, (String) defaultValue);
    }
}
