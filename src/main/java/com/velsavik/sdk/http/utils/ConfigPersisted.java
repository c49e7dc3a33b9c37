package com.velsavik.sdk.http.utils;

import com.velsavik.sdk.bean.GoatCfg;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.storage.ConfigStorage;

/**
 * Keeps the data of a /api/v1/config answer as the SDK configuration.
 */
public class ConfigPersisted {
    public static void persisted(Object data) {
        if (data == null) {
            return;
        }
        GoatCfg cfg = data instanceof GoatCfg ? (GoatCfg) data : GsonUtils.parse(GsonUtils.toJson(data), GoatCfg.class);
        if (cfg != null) {
            ConfigStorage.setCfg(cfg);
        }
    }
}
