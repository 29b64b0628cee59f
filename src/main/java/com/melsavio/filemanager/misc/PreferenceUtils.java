/*
 * Every getter and setter looks the preferences up again through prefs, which goes through the
 * application context, so passing an Activity keeps nothing tied to it. Reads return the caller's
 * default when the key is absent. Each write opens its own editor for a single key. The writes use
 * apply, which updates memory at once and writes to disk in the background, except putStringSet,
 * which uses commit and reports the result.
 */
package com.melsavio.filemanager.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Typed access to the application's default shared preferences.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply returns nothing, so a failed disk write is not reported to the caller.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Returns a copy the caller may change (empty when the key is unset), since the set that
     * SharedPreferences hands out must not be modified.
     */
    public static Set<String> getStringSet(Context context, String key) {
        return new HashSet<>(prefs(context).getStringSet(key, new HashSet<String>()));
    }

    public static boolean putStringSet(Context context, String key, Set<String> values) {
        // The values are copied before storing, so later changes to the caller's set do not reach
        // the stored one; commit writes on the calling thread and returns false when the write
        // fails.
        return prefs(context).edit().putStringSet(key, new HashSet<>(values)).commit();
    }
}
