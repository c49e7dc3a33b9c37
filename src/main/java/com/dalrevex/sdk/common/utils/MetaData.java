/*
 * Reads the app's manifest meta-data through one lazily created instance and returns each value as
 * a string, "" when it is missing. The game id, platform and environment helpers are built on
 * getValue.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's manifest meta-data (UNION_* keys).
 */
public class MetaData {
    /**
     * Volatile with double-checked locking, so other threads see a fully built instance. Only the
     * first context passed is ever used.
     */
    private static volatile MetaData INSTANCE;
    private final Context context;
    private Bundle metaData;

    private MetaData(Context context) {
        this.context = context.getApplicationContext();
    }

    public static MetaData getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MetaData.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MetaData(context);
                }
            }
        }
        return INSTANCE;
    }

    private Bundle getBundle() {
        // Loaded on first use. If the lookup fails the bundle stays null, getValue returns "", and
        // the next call tries again.
        if (metaData == null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                metaData = appInfo.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }

    /** Never null: "" for a missing key. */
    public String getValue(String key) {
        // Any value type is turned into text with toString, so a numeric meta-data value 10002,
        // which Android stores as an Integer, reads as "10002".
        Object value = getBundle() == null ? null : getBundle().get(key);
        return value == null ? "" : value.toString();
    }

    public String getGameId() {
        return getValue("UNION_GAME_ID");
    }

    public String getPlatform() {
        return getValue("UNION_PLATFORM");
    }

    public boolean isHuaWei() {
        return "huawei".equalsIgnoreCase(getPlatform());
    }

    public boolean isSandbox() {
        // Only the exact value "release" counts as release, so a missing key ("") means sandbox.
        return !"release".equals(getValue("UNION_ENV"));
    }

    /** The WAM global game (id 10002) on Google Play or VelsaVik. */
    public boolean isWamGb() {
        // Unlike isHuaWei, the platform names here are compared with case.
        return "10002".equals(getGameId()) && ("GooglePlay".equals(getPlatform()) || "VelsaVik".equals(getPlatform()));
    }
}
