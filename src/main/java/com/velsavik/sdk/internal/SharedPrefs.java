/*
 * Each call to with builds a new wrapper over the same preferences file, so instances hold no
 * state of their own and can be made freely. The ForResult writes commit synchronously, blocking
 * the calling thread on disk, and return whether the commit succeeded. write and writeInt apply
 * instead: they return at once, the write finishes in the background, and a failure goes unseen.
 */
package com.velsavik.sdk.internal;

import android.content.Context;

import com.velsavik.sdk.common.utils.SpOperator;

/**
 * The old API's key-value store (its own preferences file), in the names it calls: write applies,
 * writeForResult commits and tells whether it was written.
 */
public class SharedPrefs extends SpOperator {
    private static final String FILE_NAME = "goat_sdk_prefs";

    private SharedPrefs(Context context) {
        super(context, FILE_NAME);
    }

    public static SharedPrefs with(Context context) {
        return new SharedPrefs(context);
    }

    public String read(String key) {
        return readString(key);
    }

    public String read(String key, String defValue) {
        return readString(key, defValue);
    }

    public void write(String key, String value) {
        writeString(key, value);
    }

    public boolean writeForResult(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean writeForResult(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public void writeInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Returns defValue when the key is missing. If the key holds another type, getInt throws
     * ClassCastException.
     */
    public int readInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean writeBooleanForResult(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }
}
