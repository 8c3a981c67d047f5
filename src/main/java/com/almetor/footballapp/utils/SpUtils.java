/*
 * Reads and writes typed values in the app's private preferences file "football".
 */
package com.almetor.footballapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.almetor.footballapp.MyApplication;

/**
 * SharedPreference 帮助类，使用本App的统一SharedPreference
 *
 */
public final class SpUtils {
    /**
     * The file is opened when the class is first loaded, so MyApplication.instance must already be
     * set before any call.
     */
    private static final SharedPreferences prefs = MyApplication.instance.getBaseContext().getSharedPreferences("football", Context.MODE_PRIVATE);

    public static void putInt(String key, int value) {
        // commit writes to disk synchronously before it returns, so each put blocks the calling
        // thread.
        prefs.edit().putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int def) {
        // Returns def when the key is absent. If the key holds a value of another type,
        // SharedPreferences throws ClassCastException.
        return prefs.getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }
}
