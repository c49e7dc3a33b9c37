package com.dalrevex.sdk.storage;

import android.app.Activity;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.google.gson.reflect.TypeToken;

/**
 * The SDK configuration the server serves (null until it arrives); it also tells whether purchases need an
 * age choice and whether the player is in the EU.
 */
public class ConfigStorage {
    private static UnionConfig cfg;

    public static void initCfg(Activity activity) {
        UnionHttpApi.getSdkConfig(activity, new DispatcherCallback<UnionConfig>() {
            @Override
            public void onSuccess(String msg, UnionConfig data) {
                cfg = data;
                if (data != null) {
                    CommonStorage.isNeedAge = data.needAge;
                    CommonStorage.inEu = data.inEu;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.print("ConfigStorage - initCfg", code, msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.print("ConfigStorage - initCfg", e);
            }
        }, new TypeToken<Resp<UnionConfig>>() {
        });
    }

    public static UnionConfig getCfg() {
        return cfg;
    }
}
