package com.velsavik.sdk.common.utils;

import android.content.Context;

/**
 * The SDK's key-value store: one preferences file for everything the new API keeps.
 */
public class Cache {
    private static final String FILE_CACHE = "goat_sdk_file_cache";
    private static final Cache INSTANCE = new Cache();
    private SpOperator fileCache;

    private Cache() {
    }

    public static Cache getInstance() {
        return INSTANCE;
    }

    public synchronized SpOperator getFileCache(Context context) {
        if (fileCache == null) {
            fileCache = new SpOperator(context, FILE_CACHE);
        }
        return fileCache;
    }
}
