/*
 * Wraps one SharedPreferences file, lock_settings, in static getters and setters. Until init runs,
 * prefs is null and every other call throws NullPointerException. Calling init again just points
 * at the same file again.
 */
package com.sybenia.gesturelock.c;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static store of the lock screen settings over the app's SharedPreferences; init must run first.
 */
public class PreferenceStore {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("lock_settings", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void setCustomWallpaperPath(String path) {
        prefs.edit().putString("KEY_CUSTOM_WALLPAPER_PATH", path).apply();
    }
}
