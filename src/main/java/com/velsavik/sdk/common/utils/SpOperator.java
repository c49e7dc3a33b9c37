/*
 * Wraps one private SharedPreferences file opened on the application context, giving string and
 * boolean reads with defaults, writes and removal; Cache builds the SDK's one instance.
 */
package com.velsavik.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file.
 */
public class SpOperator {
    protected final SharedPreferences preferences;

    protected SpOperator(Context context, String name) {
        this.preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String readString(String key) {
        // A missing key reads as the empty string, not null.
        return readString(key, "");
    }

    public String readString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void writeString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the value, but a process crash before the write can lose it.
        preferences.edit().putString(key, value).apply();
    }

    public boolean readBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
