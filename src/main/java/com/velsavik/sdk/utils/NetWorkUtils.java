package com.velsavik.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The network the device is on, and the headers of the old API's requests.
 */
public class NetWorkUtils {
    /** "WIFI", "MOBILE"..., or "NONE" when offline. */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    /** The device's first non-loopback IPv4 address, or "". */
    public static String getIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("NetWorkUtils getIpAddress", e);
        }
        return "";
    }

    /** The game, the device and, once signed in, the token ("gt ..."), as the legacy server reads them. */
    public static Map<String, String> getHeaderMap() {
        Map<String, String> headers = new HashMap<>();
        headers.put("gameId", VelsaVikConfig.getInstance().getGameId());
        headers.put("platform", VelsaVikConfig.getInstance().getPlatform());
        headers.put("deviceId", GoatDataHelper.instance().getUUID());
        headers.put("os_name", "android");
        String token = GoatDataHelper.instance().getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", token);
        }
        return headers;
    }
}
