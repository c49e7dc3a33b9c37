/*
 * Lazily created singleton that writes the latest ping result as JSON to a file cache under one
 * key. Each write overwrites the previous entry, and clear removes it.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.storage;

import android.content.Context;

import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.PingDiagResult;

/**
 * The last network diagnosis of this device.
 */
public class NetDiagStorage {
    private static final String KEY = "net_diag_result";
    private static NetDiagStorage INSTANCE;
    private final Cache.FileCache cache;

    private NetDiagStorage(Context context) {
        cache = Cache.getInstance().getFileCache(context);
    }

    /**
     * Synchronized so that two threads cannot create two instances. Only the context from the
     * first call is used, and later contexts are ignored.
     */
    public static synchronized NetDiagStorage getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NetDiagStorage(context);
        }
        return INSTANCE;
    }

    /**
     * Each save replaces the previous result stored under the same key.
     */
    public void save(PingDiagResult result) {
        cache.writeString(KEY, GsonUtils.toJson(result));
    }

    public void clear() {
        cache.remove(KEY);
    }
}
