/*
 * Wraps the Adjust SDK behind static calls. init builds an AdjustConfig for sandbox or production
 * and applies an optional app secret from manifest metadata. It then starts Adjust and attaches
 * platform and device id as session callback parameters. Named and revenue events go through the
 * TrackEvent singleton, id lookups go through AdditionalFeatures, and special events are sent
 * directly with their own token. Attribution is exposed as JSON until a file-cache flag marks it
 * used.
 */
package com.velsavik.sdk.adjust;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.oaid.AdjustOaid;
import com.velsavik.sdk.adjust.analytics.TrackEvent;
import com.velsavik.sdk.adjust.features.AdditionalFeatures;
import com.velsavik.sdk.adjust.parameters.CustomParameters;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.Clazz;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.event.SDKSpecialEvent;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class GoatAdjust {
    public static final String TAG = "plugin-adjust";

    public static void init(Context context, String appToken, String platform, String deviceId, boolean isDebug) {
        // An empty or null token fails here, before any Adjust state is touched.
        if (TextUtils.isEmpty(appToken)) {
            throw new IllegalArgumentException("Missing App Token");
        }
        // AdjustOaid.readOaid runs only when Clazz.isDependency accepts the OAID class name, and
        // always before Adjust is started below.
        if (Clazz.isDependency("com.adjust.sdk.oaid.AdjustOaid")) {
            AdjustOaid.readOaid();
        }
        AdjustConfig config;
        // Debug builds report to the sandbox environment with verbose logging; otherwise
        // production is used with the default log level.
        if (isDebug) {
            config = new AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_SANDBOX);
            config.setLogLevel(LogLevel.VERBOSE);
        } else {
            config = new AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        }
        String adjustSecret = MetaData.getInstance(context).getValue("ADJUST_SECRET");
        if (!TextUtils.isEmpty(adjustSecret)) {
            // The metadata must hold exactly five underscore-separated integers, e.g. "1_2_3_4_5"
            // gives secretId 1 and info values 2 to 5. Any other count skips the secret silently,
            // while a non-numeric part makes Long.parseLong throw, so init stops before
            // Adjust.onCreate.
            final String[] splits = adjustSecret.split("_");
            if (splits != null && splits.length == 5) {
                final long secretId = Long.parseLong(splits[0]);
                final long info1 = Long.parseLong(splits[1]);
                final long info2 = Long.parseLong(splits[2]);
                final long info3 = Long.parseLong(splits[3]);
                final long info4 = Long.parseLong(splits[4]);
                config.setAppSecret(secretId, info1, info2, info3, info4);
            }
        }

        Adjust.onCreate(config);

        // Both values are sent with Adjust sessions as goat_platform and goat_device_id; null
        // values are passed through as they are.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("goat_platform", platform);
        params.put("goat_device_id", deviceId);
        CustomParameters.setSessionCallbackParameter(params);

        // Logs this module's name and version as "com.velsavik.sdk.adjust:3.0.2" under the
        // GT_VERSION tag.
        String all = String.format("%s:%s", "com.velsavik.sdk.adjust", "3.0.2");
        Log.i("GT_VERSION", all);
    }

    public static void onResume() {
        Adjust.onResume();
    }

    public static void onPause() {
        Adjust.onPause();
    }


    public static void trackEvent(Context context, String eventName, Map<String, Object> parameters) {
        TrackEvent.getInstance().trackEvent(context, eventName, parameters);
    }

    public static void trackRevenueEvent(String revenue, double value, String currency, Map<String, String> eventValues) {
        TrackEvent.getInstance().trackRevenueEvent(revenue, value, currency, eventValues);
    }

    public static String adjustId() {
        return AdditionalFeatures.adjustId();
    }

    public static void pushToken(Context context, String pushNotificationsToken) {
        AdditionalFeatures.pushToken(context, pushNotificationsToken);
    }

    public static String googleAdId(Context context) {
        return AdditionalFeatures.googleAdId(context);
    }

    public static String amazonAdId(Context context) {
        return AdditionalFeatures.amazonAdId(context);
    }

    public static void setSessionCallbackParameter(Map<String, String> params) {
        CustomParameters.setSessionCallbackParameter(params);
    }

    /**
     * A special event carries the Adjust token itself (eventValue); it is tracked executeTimes times.
     */
    public static void trackSpecialEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> params) {
        if (TextUtils.isEmpty(event.eventValue)) {
            Log.e(TAG, "adjust invalid trackSpecialEvent :" + event.eventName);
            return;
        }
        // Each repetition builds a fresh AdjustEvent with the same partner parameters, so
        // executeTimes 3 sends three identical events and zero or a negative count sends none.
        // Values are turned into text with + "", so a null value becomes "null".
        for (int i = 0; i < event.executeTimes; i++) {
            AdjustEvent adjustEvent = new AdjustEvent(event.eventValue);
            if (params != null) {
                for (Map.Entry<String, Object> en : params.entrySet()) {
                    adjustEvent.addPartnerParameter(en.getKey(), en.getValue() + "");
                }
            }
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * The install's attribution as JSON (network, campaign, adgroup, creative, extra), or null when
     * there is none or it was used (cleanAttributionData).
     */
    public static String getAttributionString(Context context) {
        AdjustAttribution attribution = Adjust.getAttribution();
        // The used flag lives in the persistent file cache, so once cleanAttributionData has run
        // this returns null on every later call, across restarts.
        if (attribution == null || Cache.getInstance().getFileCache(context).readBoolean(ATTRIBUTION_USED, false)) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("network", attribution.network);
        json.addProperty("campaign", attribution.campaign);
        json.addProperty("adgroup", attribution.adgroup);
        json.addProperty("creative", attribution.creative);
        json.addProperty("extra", attribution.clickLabel);
        return json.toString();
    }

    /**
     * Marks the attribution as consumed; nothing in this class resets the flag.
     */
    public static void cleanAttributionData(Context context) {
        Cache.getInstance().getFileCache(context).writeBoolean(ATTRIBUTION_USED, true);
    }

    /**
     * File-cache key shared by getAttributionString and cleanAttributionData.
     */
    private static final String ATTRIBUTION_USED = "adjust_attribution_used";
}
