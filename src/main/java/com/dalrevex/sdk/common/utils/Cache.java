/*
 * Gives the SDK one lazily opened private SharedPreferences file named "union_sdk_cache", reached
 * through Cache.getInstance().getFileCache(context). FileCache wraps typed reads and writes, and a
 * read of a missing key returns a default value.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store on the device (one SharedPreferences file).
 */
public class Cache {
    private static final Cache INSTANCE = new Cache();
    private FileCache fileCache;

    private Cache() {
    }

    public static Cache getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two first calls cannot open two wrappers. The application context is used so
     * no activity is kept alive, and any later context argument is ignored.
     */
    public synchronized FileCache getFileCache(Context context) {
        if (fileCache == null) {
            fileCache = new FileCache(context.getApplicationContext().getSharedPreferences("union_sdk_cache", Context.MODE_PRIVATE));
        }
        return fileCache;
    }

    public static class FileCache {
        private final SharedPreferences preferences;

        FileCache(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /** -1 when the key was never written. */
        public long readLong(String key) {
            return preferences.getLong(key, -1);
        }

        public void writeLong(String key, long value) {
            // apply() updates memory at once and writes to disk in the background, so an immediate
            // read sees the new value.
            preferences.edit().putLong(key, value).apply();
        }

        public int readInt(String key) {
            // Returns 0 for a missing key, so a stored 0 cannot be told apart from no value.
            return preferences.getInt(key, 0);
        }

        public void writeInt(String key, int value) {
            preferences.edit().putInt(key, value).apply();
        }

        public String readString(String key) {
            // Returns null for a missing key.
            return readString(key, null);
        }

        public String readString(String key, String defValue) {
            return preferences.getString(key, defValue);
        }

        public void writeString(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }

        public void remove(String key) {
            preferences.edit().remove(key).apply();
        }
    }
}
