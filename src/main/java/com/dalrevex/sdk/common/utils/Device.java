/*
 * Gathers device and app facts once in init and stores them as strings in a fixed table that
 * get(int) reads by index. The device id is a random UUID saved in Cache the first time and reused
 * after that. The advertising id is filled in later by a background thread. Static setters can
 * later replace the device id and the app instance id, and they also hold two consent flags.
 */
package com.dalrevex.sdk.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dalrevex.sdk.bean.UnionConstants;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * What the SDK knows of the device, by index (get(int)): 0 package, 1 app version name, 2 android id,
 * 3 advertising id, 4 device id, 5 model, 6 brand, 7 language, 8 OAID, 9 OS version, 11 app version code,
 * 13 SDK version, 15 screen ratio, 18 network operator, 19 CPU model, 20 CPU cores, 21 CPU max Hz,
 * 24 last-open time, 26 OS type, 27 RAM, 28 disk, 29 ABIs, 30 app set id, 31 app instance id.
 */
public class Device {
    /**
     * There are 32 slots, and some indices such as 10, 12 and 14 are never written by init.
     */
    private static final String[] VALUES = new String[32];
    /**
     * Both consent flags are false until their setters are called.
     */
    private static boolean isGrantedAdStorage;
    private static boolean isGrantedAnalyticsStorage;

    public static void init(final Context context, String sdkVersion) {
        // Every slot starts as "", so an index that is not set, or a step that fails, reads as ""
        // and not null.
        java.util.Arrays.fill(VALUES, "");
        VALUES[0] = context.getPackageName();
        try {
            // If this lookup throws, indices 1 and 11 keep "" and init carries on.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VALUES[1] = info.versionName == null ? "" : info.versionName;
            VALUES[11] = String.valueOf(info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        VALUES[2] = androidId == null ? "" : androidId;
        Cache.FileCache cache = Cache.getInstance().getFileCache(context);
        String deviceId = cache.readString("device_id");
        // A UUID is created only when no id is stored, so the value survives restarts until the
        // app's data is cleared.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            cache.writeString("device_id", deviceId);
        }
        VALUES[4] = deviceId;
        VALUES[5] = Build.MODEL;
        VALUES[6] = Build.BRAND;
        VALUES[7] = getLanguage();
        VALUES[9] = Build.VERSION.RELEASE;
        VALUES[13] = sdkVersion;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The value is width by height in pixels in the current orientation, for example
        // "1080x2340".
        VALUES[15] = dm.widthPixels + "x" + dm.heightPixels;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        VALUES[18] = tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
        VALUES[19] = Build.HARDWARE;
        VALUES[20] = String.valueOf(Runtime.getRuntime().availableProcessors());
        // The sysfs file gives kHz, which is multiplied by 1000: "2841600" becomes "2841600000".
        // Any failure, such as a missing file, gives "".
        VALUES[21] = readCpuMaxHz();
        // A last-open time that was never written gives "-1".
        VALUES[24] = String.valueOf(cache.readLong(UnionConstants.CACHE_KEY_LAST_OPEN_DATE));
        VALUES[26] = "android";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            VALUES[27] = String.valueOf(memoryInfo.totalMem);
        }
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        VALUES[28] = String.valueOf(statFs.getTotalBytes());
        VALUES[29] = String.join(",", Build.SUPPORTED_ABIS);
        // The advertising id lookup blocks, so it runs off the calling thread. Until it finishes,
        // get(3) returns "", and any failure also leaves "".
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                VALUES[3] = info.getId() == null ? "" : info.getId();
            } catch (Throwable e) {
                VALUES[3] = "";
            }
        }).start();
    }

    private static String readCpuMaxHz() {
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return String.valueOf(Long.parseLong(reader.readLine().trim()) * 1000);
        } catch (Exception e) {
            return "";
        }
    }

    /** "" for an index nothing has set. */
    public static String get(int index) {
        // An index outside 0 to 31 throws ArrayIndexOutOfBoundsException.
        return VALUES[index] == null ? "" : VALUES[index];
    }

    /** The Efun SDK keys its devices by the android id: the WAM game reports that one as its device id. */
    public static void setEfunDeviceId() {
        // Copies the Android id over the device id. It must run after init, because init sets
        // index 4 again.
        VALUES[4] = get(2);
    }

    public static void setAppInstanceId(String appInstanceId) {
        VALUES[31] = appInstanceId;
    }

    public static void setIsGrantedAdStorage(boolean granted) {
        isGrantedAdStorage = granted;
    }

    public static void setIsGrantedAnalyticsStorage(boolean granted) {
        isGrantedAnalyticsStorage = granted;
    }

    public static boolean isGrantedAdStorage() {
        return isGrantedAdStorage;
    }

    public static boolean isGrantedAnalyticsStorage() {
        return isGrantedAnalyticsStorage;
    }

    /** Language and country, e.g. "en_US". */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // A locale with no country gives a trailing underscore, for example "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getNetworkType(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type other than Wi-Fi, Ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
