package com.velsavik.sdk.http.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.common.utils.Crypts;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.MetaData;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers of every request: the game, the device and, once signed in, the user's token.
 */
public class HeaderFactory {

    public static Map<String, String> create(Context context) {
        return create(context, AuthManager.currentLoginUser(context).getToken(), null);
    }

    /** With the given token (and device id, when not null) instead of the stored ones. */
    public static Map<String, String> create(Context context, String token, String deviceId) {
        MetaData metaData = MetaData.getInstance(context);
        Map<String, String> headers = new HashMap<>();
        headers.put("gameId", metaData.getGameId());
        headers.put("platform", metaData.getValue("GOAT_PLATFORM"));
        headers.put("deviceId", deviceId == null ? Device.getDeviceId(context) : deviceId);
        headers.put("sdkVersion", Device.get(13));
        headers.put("appVersion", Device.get(10));
        headers.put("language", Device.get(7));
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "gt " + token);
        }
        return headers;
    }

    /** Signed for one path: sign = md5(gameId + path + timestamp + game key). */
    public static Map<String, String> create(Context context, String path) {
        Map<String, String> headers = create(context);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        headers.put("timestamp", timestamp);
        headers.put("sign", Crypts.md5(headers.get("gameId") + path + timestamp + MetaData.getInstance(context).getGameKey()));
        return headers;
    }
}
