/*
 * Reads and writes single string, boolean and int values in a private preferences file chosen by
 * name, opening the file again through getPreferences on every call. Each save ends with apply, so
 * later reads in the same process see the new value at once while the write to disk happens in the
 * background.
 */
package com.lanvarel.hellomusic.hellomusic.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to values in a named preferences file. An unset string reads as "" and an unset
 * int as 0; an unset boolean reads as the given default.
 */
public class CommonSharedPreferences {

    /**
     * MODE_PRIVATE keeps the file to this app, and the platform holds one instance per file name,
     * so opening it on every call is cheap.
     */
    private static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getPreferencesStringData(Context context, String name, String key) {
        return getPreferences(context, name).getString(key, "");
    }

    public static void savePreferencesStringData(Context context, String name, String key, String value) {
        getPreferences(context, name).edit().putString(key, value).apply();
    }

    public static boolean getPreferencesBooleanData(Context context, String name, String key, boolean defValue) {
        return getPreferences(context, name).getBoolean(key, defValue);
    }

    public static void savePreferencesBooleanData(Context context, String name, String key, boolean value) {
        getPreferences(context, name).edit().putBoolean(key, value).apply();
    }

    public static int getPreferencesIntData(Context context, String name, String key) {
        return getPreferences(context, name).getInt(key, 0);
    }

    public static void savePreferencesIntData(Context context, String name, String key, int value) {
        getPreferences(context, name).edit().putInt(key, value).apply();
    }
}
