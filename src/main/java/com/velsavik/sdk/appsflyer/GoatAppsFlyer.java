/*
 * Sets up AppsFlyer and keeps the install's paid attribution. init turns on debug logging in
 * sandbox builds, ties events to the device id, registers a conversion listener and starts the
 * library. Non-organic conversion data is cut down to a five-field JSON string in the file cache,
 * which getAttributionString reads back until cleanAttributionData removes it. Ordinary and
 * revenue events go through TrackEvent's name map, while special events are logged under their own
 * eventValue with no mapping.
 */
package com.velsavik.sdk.appsflyer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.velsavik.sdk.Logger;
import com.velsavik.sdk.appsflyer.analytics.TrackEvent;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.event.SDKSpecialEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry point of the AppsFlyer plugin. The install's conversion data is kept (as the JSON
 * attributionReward reads) until cleanAttributionData.
 */
public class GoatAppsFlyer {
    public static final String TAG = "plugin-appsflyer";
    private static final String ATTRIBUTION = "appsflyer_attribution";

    /**
     * The options are set before init and start so they are in place when the library begins; the
     * listener writes through the context given here.
     */
    public static void init(final Context context, String devKey, boolean sandbox, String deviceId) {
        AppsFlyerLib.getInstance().setDebugLog(sandbox);
        AppsFlyerLib.getInstance().setCustomerUserId(deviceId);
        AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                // A missing af_status becomes the text "null" through String.valueOf, so only an
                // explicit Organic value is skipped; a null map is skipped too.
                if (data == null || "Organic".equals(String.valueOf(data.get("af_status")))) {
                    return;
                }
                JsonObject json = new JsonObject();
                json.addProperty("network", value(data, "media_source"));
                json.addProperty("campaign", value(data, "campaign"));
                json.addProperty("adgroup", value(data, "af_adset"));
                json.addProperty("creative", value(data, "af_ad"));
                json.addProperty("extra", value(data, "af_sub1"));
                // Each kept conversion is written under the one ATTRIBUTION key that
                // getAttributionString and cleanAttributionData use.
                Cache.getInstance().getFileCache(context).writeString(ATTRIBUTION, json.toString());
            }

            @Override
            public void onConversionDataFail(String error) {
                Log.e(TAG, "onConversionDataFail: " + error);
            }

            // App-open attributions are ignored; only install conversion data is kept.
            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
            }

            @Override
            public void onAttributionFailure(String error) {
                Log.e(TAG, "onAttributionFailure: " + error);
            }
        }, context);
        AppsFlyerLib.getInstance().start(context);
        Logger.print("GT_VERSION", "com.velsavik.sdk.appsflyer", "3.0.34");
    }

    /**
     * A missing or null entry becomes an empty string, so each of the five JSON properties is
     * present as a string; for example, no af_sub1 gives "extra": "".
     */
    private static String value(Map<String, Object> data, String key) {
        Object v = data.get(key);
        return v == null ? "" : v.toString();
    }

    public static void trackEvent(Context context, String eventName, HashMap<String, Object> map) {
        TrackEvent.getInstance().trackEvent(context, eventName, map);
    }

    public static void trackRevenueEvent(Context context, String eventName, double amount, String currency, HashMap<String, Object> map) {
        TrackEvent.getInstance().trackRevenueEvent(context, eventName, amount, currency, map);
    }

    /** A special event carries the AppsFlyer event name itself (eventValue), logged executeTimes times. */
    public static void trackSpecialEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> map) {
        // An empty or null eventValue leaves no AppsFlyer name to log under, so the event only
        // goes to the error log.
        if (TextUtils.isEmpty(event.eventValue)) {
            Log.e(TAG, "appsflyer invalid trackSpecialEvent :" + event.eventName);
            return;
        }
        // An executeTimes of 0 or less logs nothing; 3 logs the same event three times with the
        // same map.
        for (int i = 0; i < event.executeTimes; i++) {
            AppsFlyerLib.getInstance().logEvent(context, event.eventValue, map == null ? new HashMap<String, Object>() : map);
        }
    }

    public static String appsFlyerUID(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static String getAttributionString(Context context) {
        return Cache.getInstance().getFileCache(context).readString(ATTRIBUTION, null);
    }

    public static void cleanAttributionData(Context context) {
        Cache.getInstance().getFileCache(context).remove(ATTRIBUTION);
    }
}
