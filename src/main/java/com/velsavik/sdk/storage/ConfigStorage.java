/*
 * Holds the server's SDK configuration in one static field, backed by a file cache entry. initCfg
 * restores the saved JSON and then sends a config request, setCfg replaces the configuration and
 * saves it, and getCfg reads it. setCfg saves to disk only after initCfg has stored the
 * application context.
 */
package com.velsavik.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.velsavik.sdk.Logger;
import com.velsavik.sdk.bean.GoatCfg;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.GetSdkConfig;

/**
 * The server's SDK configuration (GoatCfg): the last one is kept, and initCfg asks for a fresh one.
 */
public class ConfigStorage {
    /**
     * The file cache key under which the configuration JSON is saved; renaming it leaves
     * configurations saved earlier unread.
     */
    private static final String KEY_CFG = "goat_sdk_config";
    /**
     * Stays null until a saved configuration is parsed or setCfg is called.
     */
    private static GoatCfg cfg;
    private static Context appContext;

    /** Loads the kept configuration and asks the server for the current one (ConfigPersisted keeps it). */
    public static void initCfg(Context context) {
        // The application context is kept rather than the caller's context, so the static field
        // does not hold an Activity.
        appContext = context.getApplicationContext();
        String json = Cache.getInstance().getFileCache(appContext).readString(KEY_CFG);
        // With no saved JSON, cfg keeps its current value, which is null on first launch.
        if (!TextUtils.isEmpty(json)) {
            cfg = GsonUtils.parse(json, GoatCfg.class);
        }
        GoatHttpApi.getSdkConfig(appContext, new GetSdkConfig(), new GoatIDispatcherSuccess<GoatCfg>() {
            @Override
            public void onSuccess(String message, GoatCfg data) {
                // The success handler logs the returned configuration.
                Logger.print("ConfigStorage - initCfg", String.valueOf(data));
            }
        }, new TypeToken<Resp<GoatCfg>>() {
        });
    }

    public static GoatCfg getCfg() {
        return cfg;
    }

    /**
     * The new value is stored in memory first, so getCfg sees it even when it cannot be saved yet.
     */
    public static void setCfg(GoatCfg newCfg) {
        cfg = newCfg;
        // Null until initCfg has run; until then the configuration lives only in memory.
        if (appContext != null) {
            Cache.getInstance().getFileCache(appContext).writeString(KEY_CFG, GsonUtils.toJson(newCfg));
        }
    }
}
