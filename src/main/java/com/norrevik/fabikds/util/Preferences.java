/*
 * Reads and writes single typed values in one private SharedPreferences file chosen at
 * construction; each write opens its own editor and applies it, so every put, remove or clear is a
 * separate commit.
 */
package com.norrevik.fabikds.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over a SharedPreferences file; the one-argument form uses the app's main file.
 */
public class Preferences {
    private static final String DEFAULT_NAME = "FABI_KDS";
    /**
     * Instances built with the same name share the platform's single in-process object for that
     * file.
     */
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        this(context, DEFAULT_NAME);
    }

    public Preferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A missing key yields defValue; a key stored under another type makes the platform throw
     * ClassCastException instead of returning the default.
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory values at once and writes the file in the background, so a
        // read right after this sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
