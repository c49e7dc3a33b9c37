/*
 * Lazily loads and caches the app's manifest meta-data Bundle behind a process-wide singleton,
 * then answers string lookups and a few derived flags from it. getInstance creates the single
 * instance with the first context it receives and replaces that context only if it is null.
 * getBundle asks the PackageManager until a bundle is obtained and then reuses the same Bundle,
 * including values written by setValue. getValue turns a missing bundle or an absent key into an
 * empty string, and the game-id, game-key, platform and environment checks all depend on that.
 */
package com.velsavik.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MetaData {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile MetaData INSTANCE;
    public Context context;
    private Bundle metaData;

    private MetaData(Context context) {
        this.context = context;
    }

    public static MetaData getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MetaData.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MetaData(context);
                }
            }
        }
        // Later calls never swap in their context; the one from the first call stays unless it is
        // null.
        if (INSTANCE.context == null) {
            INSTANCE.context = context;
        }
        return INSTANCE;
    }

    public Bundle getBundle() {
        // A failed lookup or an app with no meta-data leaves this null, so the next call queries
        // the PackageManager again.
        if (metaData == null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                metaData = appInfo.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }

    public void setValue(String key, String value) {
        // Writes go only into the cached in-memory Bundle, not the manifest, and nothing happens
        // when no bundle could be loaded.
        if (getBundle() != null) {
            getBundle().putString(key, value);
        }
    }

    public String getValue(String key) {
        if (getBundle() == null) {
            return "";
        }
        // Any stored value type is turned into text with toString; an absent key falls through to
        // the empty string.
        Object object = getBundle().get(key);
        if (object != null) {
            return object.toString();
        }
        return "";
    }

    /**
     * True when either of the two fixed combinations of game id, package name and platform
     * matches.
     */
    public boolean isWamGb() {
        return wamGb() || velsaVik();
    }

    private boolean wamGb() {
        return "10002".equals(getGameId())
                && "com.stgl.global".equals(context.getPackageName())
                && "GooglePlay".equals(getValue("GOAT_PLATFORM"));
    }

    private boolean velsaVik() {
        return "10002".equals(getGameId())
                && "com.velsavik.wam.gb.goat".equals(context.getPackageName())
                && "VelsaVik".equals(getValue("GOAT_PLATFORM"));
    }

    public String getGameId() {
        String gameId = MetaData.getInstance(context).getValue("GOAT_GAME_ID");
        // A stored id of "10008" on a Huawei platform is reported as "10016"; every other id
        // passes through unchanged.
        if ("10008".equals(gameId) && isHuaWei()) {
            gameId = "10016";
        }
        return gameId;
    }

    public String getGameKey() {
        String gameKey = MetaData.getInstance(context).getValue("GOAT_GAME_KEY");
        // Tests the raw GOAT_GAME_ID rather than getGameId, so the "10008" check still matches
        // even though getGameId would have remapped it.
        if ("10008".equals(MetaData.getInstance(context).getValue("GOAT_GAME_ID")) && isHuaWei()) {
            gameKey = "GAME_KEY_PLACEHOLDER";
        }
        return gameKey;
    }

    public boolean isHuaWei() {
        // Case-insensitive, so "HuaWei" and "HUAWEI" both count; getValue never returns null, so
        // toLowerCase has a string to work on.
        return "huawei".equals(MetaData.getInstance(context).getValue("GOAT_PLATFORM").toLowerCase());
    }

    public boolean isSandbox() {
        // Anything other than exactly "release", including a missing key read as an empty string,
        // counts as sandbox.
        return !"release".equals(MetaData.getInstance(context).getValue("GOAT_ENV"));

    }

    /**
     * Source-only holder of the meta-data key names; the methods above use the same strings as
     * literals.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MetaDataKey {
        String GOAT_GAME_ID = "GOAT_GAME_ID";
        String GOAT_GAME_KEY = "GOAT_GAME_KEY";
        String GOAT_ENV = "GOAT_ENV";
        String GOAT_PLATFORM = "GOAT_PLATFORM";
        String GOAT_APP_ID = "GOAT_APP_ID";
    }
}
