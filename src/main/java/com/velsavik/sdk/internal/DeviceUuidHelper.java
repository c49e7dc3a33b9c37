package com.velsavik.sdk.internal;

import android.content.Context;

import com.velsavik.sdk.common.uuid.GoatUUID;

import java.util.UUID;

/**
 * The old API's face of the install's device UUID (GoatUUID).
 */
public class DeviceUuidHelper {
    private static final DeviceUuidHelper INSTANCE = new DeviceUuidHelper();
    private UUID uuid;

    public static DeviceUuidHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        uuid = UUID.fromString(GoatUUID.getUuid(context));
    }

    /** Null before init. */
    public UUID getUuid() {
        return uuid;
    }
}
