/*
 * Builds a new header map on each call from manifest meta-data, device values, the stored game
 * language and the current session token.
 */
package com.dalrevex.sdk.http.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.storage.LanguageStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers every server call carries: which app and game, which device, language, and the session token.
 */
public class HeaderFactory {
    public static Map<String, String> create(Context context) {
        // A fresh map per call, so a caller can change its copy without touching other requests.
        Map<String, String> map = new HashMap<>();
        MetaData metaData = MetaData.getInstance(context);
        map.put("appId", metaData.getValue("UNION_APP_ID"));
        map.put("gameId", metaData.getGameId());
        map.put("platform", metaData.getPlatform());
        map.put("packageName", context.getPackageName());
        map.put("appVersion", Device.get(11));
        map.put("sdkVersion", Device.get(13));
        map.put("deviceId", Device.get(4));
        map.put("androidId", Device.get(2));
        map.put("gaid", Device.get(3));
        map.put("language", LanguageStorage.getGameLanguage(context));
        // The token header is added only when accessToken returns a non-empty value; otherwise it
        // is left out instead of being sent empty.
        String token = AuthManager.accessToken(context);
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }
        return map;
    }
}
