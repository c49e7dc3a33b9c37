/*
 * Stand-in for the Adjust Android SDK (v4, com.adjust.sdk:adjust-android), which no registry here serves.
 * Attribution is not rebuilt: this keeps what the app hands to Adjust (settings, session parameters,
 * tracked events, push token, opened links) in memory and answers from it. The adid, which Adjust's
 * servers hand out, is made here once per install (a random id kept in the app's preferences).
 * Only the members the project's code calls.
 */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Adjust {
    static AdjustConfig config;
    static String adid;
    static boolean resumed;
    static String pushToken;
    static Uri openedUrl;
    static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();
    static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    /** Adjust's servers attribute an install; here none is, unless a test sets one. */
    public static AdjustAttribution attribution;

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        SharedPreferences prefs = adjustConfig.context.getSharedPreferences("adjust_standin", Context.MODE_PRIVATE);
        adid = prefs.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).apply();
        }
    }

    public static synchronized void onResume() {
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    /** Events before onCreate are dropped, as the SDK has not started; one without a token is reported failed. */
    public static void trackEvent(AdjustEvent event) {
        AdjustConfig started;
        synchronized (Adjust.class) {
            started = config;
            if (started == null) {
                return;
            }
            if (!TextUtils.isEmpty(event.eventToken)) {
                trackedEvents.add(event);
            }
        }
        if (TextUtils.isEmpty(event.eventToken)) {
            if (started.onEventTrackingFailedListener != null) {
                started.onEventTrackingFailedListener.onFinishedEventTrackingFailed(
                        new AdjustEventFailure(event.eventToken, "Missing Event Token"));
            }
        } else if (started.onEventTrackingSucceededListener != null) {
            started.onEventTrackingSucceededListener.onFinishedEventTrackingSucceeded(
                    new AdjustEventSuccess(event.eventToken, "Event tracked"));
        }
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    /** Null until onCreate. */
    public static synchronized String getAdid() {
        return adid;
    }

    public static synchronized void setPushToken(String token) {
        pushToken = token;
    }

    public static void setPushToken(String token, Context context) {
        setPushToken(token);
    }

    /** Reads the Google advertising id off the main thread and hands it (null without Play services) to the main thread. */
    public static void getGoogleAdId(final Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = null;
                try {
                    id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    // no Google Play services on this device
                }
                final String googleAdId = id;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
                    }
                });
            }
        }).start();
    }

    /** The Fire OS advertising id, which Amazon devices keep in the secure settings; null elsewhere. */
    public static String getAmazonAdId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    public static synchronized void appWillOpenUrl(Uri url, Context context) {
        openedUrl = url;
    }

    /** Nothing in the app switches Adjust off. */
    public static boolean isEnabled() {
        return true;
    }

    public static synchronized AdjustAttribution getAttribution() {
        return attribution;
    }
}
