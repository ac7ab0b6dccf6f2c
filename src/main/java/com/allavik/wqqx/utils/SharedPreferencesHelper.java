/*
 * Thin wrapper over one private preferences file; getInstance makes a new wrapper per call, yet
 * every wrapper sees the same data, because Android hands out one shared object per file name
 * within a process.
 */
package com.allavik.wqqx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public class SharedPreferencesHelper {

    private static final String PREFS_NAME = "wqqx_prefs";

    private final SharedPreferences mPrefs;

    private SharedPreferencesHelper(Context context) {
        // The application context keeps the wrapper from holding on to an activity.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        return new SharedPreferencesHelper(context);
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // commit writes to disk before returning, so the value is stored even if the process ends
        // right after; the calling thread waits meanwhile.
        mPrefs.edit().putString(key, value).commit();
    }

    /**
     * Reading a key stored with another type throws ClassCastException instead of returning the
     * default.
     */
    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        mPrefs.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }
}
