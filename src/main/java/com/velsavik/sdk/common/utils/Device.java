package com.velsavik.sdk.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.velsavik.sdk.common.uuid.GoatUUID;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device and app facts the SDK sends, read once at init and looked up by index:
 * 2 android id, 3 advertising id, 4 device id, 7 language, 8 OAID, 10 app version name,
 * 11 app version code, 12 device UUID, 13 SDK version, 25 AppsFlyer id. Unknown indexes give "".
 */
public class Device {
    private static final String KEY_DEVICE_ID = "goat_device_id";
    private static final Map<Integer, String> VALUES = new ConcurrentHashMap<>();

    public static void init(final Context context, String sdkVersion) {
        put(2, getAndroidId(context));
        put(4, getDeviceId(context));
        put(7, Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        put(12, GoatUUID.getUuid(context));
        put(13, sdkVersion);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            put(10, info.versionName);
            put(11, String.valueOf(Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The advertising id blocks, so it is read off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    if (info != null) {
                        put(3, info.getId());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String get(int index) {
        String value = VALUES.get(index);
        return value == null ? "" : value;
    }

    private static void put(int index, String value) {
        if (value != null) {
            VALUES.put(index, value);
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The id the server gave this device, else this install's UUID. */
    public static String getDeviceId(Context context) {
        String id = Cache.getInstance().getFileCache(context).readString(KEY_DEVICE_ID);
        return TextUtils.isEmpty(id) ? GoatUUID.getUuid(context) : id;
    }

    public static void setDeviceId(Context context, String deviceId) {
        Cache.getInstance().getFileCache(context).writeString(KEY_DEVICE_ID, deviceId);
        put(4, deviceId);
    }

    public static void setAppsFlyerUid(String uid) {
        put(25, uid);
    }

    /** WAM GB (the Efun game, SDKBase.initSDK): the Efun device id stands as the device id. */
    public static void setEfunDeviceId() {
        put(4, get(12));
    }
}
