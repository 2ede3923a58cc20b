/*
 * Static helpers over the default SharedPreferences. putValue picks the typed editor method from
 * the runtime class of the value. getString and removeValue take the context as an argument
 * instead of reading AppHelper's.
 */
package com.jaltalin.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class PreferenceUtils {

    /**
     * A null value, a missing AppHelper context, or a type other than String, Integer, Float,
     * Long, Boolean or Set leaves preferences unchanged, because each case returns before apply.
     */
    public static void putValue(String name, Object value) {
        if (value == null)
            return;

        if (AppHelper.getContext() == null)
            return;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext());
        SharedPreferences.Editor editor = settings.edit();

        if (value instanceof String)
            editor.putString(name, (String) value);
        else if(value instanceof Integer)
            editor.putInt(name, (int) value);
        else if(value instanceof Float)
            editor.putFloat(name, (float) value);
        else if(value instanceof Long)
            editor.putLong(name, (long) value);
        else if(value instanceof Boolean)
            editor.putBoolean(name, (boolean) value);
        else if(value instanceof Set)
            editor.putStringSet(name, (Set)value);
        else
            return;

        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public static String getString(Context context, String name, String defValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(name, defValue);
    }

    public static void removeValue(Context context, String key) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }
}
