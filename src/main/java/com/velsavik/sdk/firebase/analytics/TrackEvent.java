/*
 * Logs events to Firebase Analytics. Ordinary and revenue events are looked up in mEventsMap, set
 * through setEventsMap, and logged under the mapped name; if the map is not set or lacks the name,
 * an error is logged and nothing is sent. Special events skip the map and use their own name.
 * toBundle turns the value map into event parameters.
 */
package com.velsavik.sdk.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velsavik.sdk.event.SDKSpecialEvent;
import com.velsavik.sdk.firebase.GoatFirebase;

import java.util.Map;

/**
 * Firebase Analytics for the Firebase plugin: the SDK's event names are logged under the names the
 * firebase section of velsavik_events.json maps them to; unmapped names are dropped.
 */
public class TrackEvent {
    /**
     * Volatile, for the double-checked locking in getInstance.
     */
    private static volatile TrackEvent instance;
    /**
     * Null until setEventsMap is called, so every ordinary and revenue event is dropped before
     * then.
     */
    private Map<String, String> mEventsMap;

    private TrackEvent() {
    }

    public static TrackEvent getInstance() {
        if (instance == null) {
            synchronized (TrackEvent.class) {
                if (instance == null) {
                    instance = new TrackEvent();
                }
            }
        }
        return instance;
    }

    public void setEventsMap(Map<String, String> eventsMap) {
        this.mEventsMap = eventsMap;
    }

    public void trackEvent(Context context, String name, Map<String, Object> eventValues) {
        if (mEventsMap == null || !mEventsMap.containsKey(name)) {
            Log.e(GoatFirebase.TAG, "invalid event name :" + name);
            return;
        }
        FirebaseAnalytics.getInstance(context).logEvent(mEventsMap.get(name), toBundle(eventValues));
    }

    public void trackRevenueEvent(Context context, String name, double revenue, String currency) {
        if (mEventsMap == null || !mEventsMap.containsKey(name)) {
            Log.e(GoatFirebase.TAG, "invalid event name :" + name);
            return;
        }
        Bundle bundle = new Bundle();
        // The standard VALUE and CURRENCY keys let Firebase read the event as revenue.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        FirebaseAnalytics.getInstance(context).logEvent(mEventsMap.get(name), bundle);
    }

    /** A special event carries the Firebase event name itself (eventValue), logged executeTimes times. */
    public void trackSpecialEvent(Context context, SDKSpecialEvent event, Map<String, Object> eventValues) {
        if (TextUtils.isEmpty(event.eventValue)) {
            Log.e(GoatFirebase.TAG, "firebase invalid trackSpecialEvent :" + event.eventName);
            return;
        }
        // executeTimes 3 logs three identical events; zero or a negative count logs none.
        for (int i = 0; i < event.executeTimes; i++) {
            FirebaseAnalytics.getInstance(context).logEvent(event.eventValue, toBundle(eventValues));
        }
    }

    /**
     * Double, Integer and Long values keep their numeric type. Any other value is stored as its
     * toString text, and null values are left out. E.g. {"lvl":5,"ok":true,"x":null} gives int
     * lvl=5 and string ok="true".
     */
    private static Bundle toBundle(Map<String, Object> values) {
        Bundle bundle = new Bundle();
        if (values != null) {
            for (Map.Entry<String, Object> en : values.entrySet()) {
                Object v = en.getValue();
                if (v instanceof Double) {
                    bundle.putDouble(en.getKey(), (Double) v);
                } else if (v instanceof Integer) {
                    bundle.putInt(en.getKey(), (Integer) v);
                } else if (v instanceof Long) {
                    bundle.putLong(en.getKey(), (Long) v);
                } else if (v != null) {
                    bundle.putString(en.getKey(), v.toString());
                }
            }
        }
        return bundle;
    }
}
