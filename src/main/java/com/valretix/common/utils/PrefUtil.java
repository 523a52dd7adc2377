/*
 * Wraps one SharedPreferences file in static getters and setters. getInstance must run first to
 * choose the file, and each later call switches every reader and writer to the newly named file.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preference file, opened once by getInstance. Before that, reads give "" and 0 and
 * writes are dropped.
 */
public class PrefUtil {
    private static final PrefUtil sInstance = new PrefUtil();
    /**
     * Shared by all static methods and null until getInstance runs, which is why each method
     * checks it first.
     */
    private static SharedPreferences sPreferences;

    public static PrefUtil getInstance(Context context, String name) {
        sPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sInstance;
    }

    public static String getString(String key) {
        return sPreferences == null ? "" : sPreferences.getString(key, "");
    }

    public static void putString(String key, String value) {
        if (sPreferences != null) {
            // apply writes to disk in the background, but the value is in memory at once, so a
            // read right after sees it.
            sPreferences.edit().putString(key, value).apply();
        }
    }

    public static long getLong(String key) {
        return sPreferences == null ? 0 : sPreferences.getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        if (sPreferences != null) {
            sPreferences.edit().putLong(key, value).apply();
        }
    }
}
