/*
 * Wraps one SharedPreferences file, named from VersionUtil's prefix plus "sp", with typed getters
 * and setters; the put and get overloads just forward by argument type. Every write opens a new
 * editor and commits synchronously, returning whether it reached storage, so a call blocks its
 * thread on disk I/O.
 */
package com.peltelio.yidaocar.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltelio.yidaocar.utility.VersionUtil;

public class SharedPrefsHelper {
    private static final String TAG = SharedPrefsHelper.class.getSimpleName();

    public static final String PREFS_NAME = VersionUtil.getPrefix() + "sp";
    private SharedPreferences prefs = null;

    public SharedPrefsHelper(Context context) {
        // Constructor
        prefs = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public boolean putBoolean(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean putInt(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean putLong(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean putString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    /**
     * Getters return the default when the key is absent; a value stored under another type makes
     * the platform throw ClassCastException.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * An int argument picks this overload and stores an int, so pass a long such as 5L when the
     * key is later read with getLong.
     */
    public boolean put(String key, int value) {
        return putInt(key, value);
    }

    public boolean put(String key, long value) {
        return putLong(key, value);
    }

    public String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public long get(String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

}
