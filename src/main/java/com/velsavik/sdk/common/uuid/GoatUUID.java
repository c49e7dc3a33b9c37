/*
 * Makes a random UUID once per install and keeps it in the SDK's file cache, so it lasts until the
 * app's data is cleared.
 */
package com.velsavik.sdk.common.uuid;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.Cache;

import java.util.UUID;

/**
 * This install's device UUID: made once, then kept in the SDK's cache.
 */
public class GoatUUID {
    private static final String KEY_UUID = "goat_device_uuid";

    /**
     * Synchronized so that two first calls cannot each make and store a different UUID.
     */
    public static synchronized String getUuid(Context context) {
        String uuid = Cache.getInstance().getFileCache(context).readString(KEY_UUID);
        // This test also covers a key that was never written, because readString defaults to "".
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            Cache.getInstance().getFileCache(context).writeString(KEY_UUID, uuid);
        }
        return uuid;
    }
}
