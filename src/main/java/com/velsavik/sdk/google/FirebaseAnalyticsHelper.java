/*
 * Sends analytics events to Firebase, renaming the SDK's event names through the "firebase"
 * section of goat_games_ad_configs.json. The parsed config sits in one static map shared by the
 * overloads that rename, and it is loaded again only while it is null or empty. The overload
 * taking a raw key skips the map and logs that key as given. init must run first, because every
 * overload uses mFirebaseAnalytics.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.utils.AssetsUtils;
import com.velsavik.sdk.utils.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Map;

/**
 * 谷歌统计
 */
public class FirebaseAnalyticsHelper {

    private static class Holder {
        private static final FirebaseAnalyticsHelper instance = new FirebaseAnalyticsHelper();
    }

    public static FirebaseAnalyticsHelper instance() {
        return Holder.instance;
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    public void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * tracks a purchase as the revenue event
     *
     * @param value    price
     * @param currency currency code, USD if empty
     */
    public void trackEventPurchase(Context context, double value, String currency) {
        // Puts the amount under both "value" and "price" and sends it as the "revenue" event. It
        // reaches Firebase only if the config maps "revenue", and a null or empty currency becomes
        // "USD".
        Bundle bundle = new Bundle();
        currency = TextUtils.isEmpty(currency) ? "USD" : currency;
        bundle.putDouble("value", value);
        bundle.putDouble("price", value);
        bundle.putString("currency", currency);
        trackEvent(context, "revenue", bundle);
    }

    /**
     * Static cache shared by all instances and overloads. A config with no entries leaves it
     * empty, so it is parsed again on every call.
     */
    private static Map<String, String> map;

    public void trackEvent(Context context, String eventName) {
        if (map == null || map.size() < 1) {
            map = parseJsonToMap(context);
        }
        // The name is lowercased with Locale.ENGLISH before lookup, for example "Tutorial_Done"
        // becomes "tutorial_done". Names with no entry are dropped, and a null name throws
        // NullPointerException.
        if (map.containsKey(eventName.toLowerCase(Locale.ENGLISH))) {
            LogUtils.i("json eventValue" + map.get(eventName.toLowerCase(Locale.ENGLISH)));
            mFirebaseAnalytics.logEvent(map.get(eventName.toLowerCase(Locale.ENGLISH)), null);
        }
    }

    public void trackEvent(Context context, String eventName, Bundle bundle) {
        if (map == null || map.size() < 1) {
            map = parseJsonToMap(context);
        }
        if (map.containsKey(eventName.toLowerCase(Locale.ENGLISH))) {
            LogUtils.i("FirebaseAnalytics eventValue: " + map.get(eventName.toLowerCase(Locale.ENGLISH)));
            mFirebaseAnalytics.logEvent(map.get(eventName.toLowerCase(Locale.ENGLISH)), bundle);
        }
    }

    public void trackEvent(String key, Bundle bundle) {
        // No mapping happens here: the key goes straight to Firebase.
        mFirebaseAnalytics.logEvent(key, bundle);
    }

    public void trackEvent(Activity activity, GoatTrackingEventEntity trackingEventEntity) {
        if (trackingEventEntity == null) return;
        // The entity's bundle is used when present. Otherwise an empty bundle is sent, so the
        // event is still logged with no parameters.
        Bundle bundle = trackingEventEntity.getBundle() != null ? trackingEventEntity.getBundle() : new Bundle();
        if (map == null || map.size() < 1) {
            map = parseJsonToMap(activity);
        }
        String eventName = trackingEventEntity.getEventName();
        LogUtils.i("eventName", eventName + " \\bundle" + bundle.toString());
        if (map.containsKey(eventName.toLowerCase(Locale.ENGLISH))) {
            LogUtils.i("FirebaseAnalytics eventValue: " + map.get(eventName.toLowerCase(Locale.ENGLISH)));
            mFirebaseAnalytics.logEvent(map.get(eventName.toLowerCase(Locale.ENGLISH)), bundle);
        }
    }

    private Map<String, String> parseJsonToMap(Context context) {
        String type = "firebase";
        String jsonFileName = "goat_games_ad_configs.json";
        return AssetsUtils.parseJsonToMap(context, type, jsonFileName);
    }

}
