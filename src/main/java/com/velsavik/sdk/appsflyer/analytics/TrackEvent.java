/*
 * Maps the SDK's event names to AppsFlyer's before logging. A lazily made singleton holds the map
 * set by setEventsMap. trackEvent drops any name the map lacks, and trackRevenueEvent adds revenue
 * and currency to a copy of the values before going through trackEvent.
 */
package com.velsavik.sdk.appsflyer.analytics;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.velsavik.sdk.appsflyer.GoatAppsFlyer;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer in-app events for the AppsFlyer plugin: the SDK's event names are logged under the names
 * the appsflyer section of velsavik_events.json maps them to; unmapped names are dropped.
 */
public class TrackEvent {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile TrackEvent instance;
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
        // Until setEventsMap is called, every event, revenue events included, is dropped here.
        if (mEventsMap == null || !mEventsMap.containsKey(name)) {
            Log.e(GoatAppsFlyer.TAG, "invalid event name :" + name);
            return;
        }
        AppsFlyerLib.getInstance().logEvent(context, mEventsMap.get(name), eventValues == null ? new HashMap<String, Object>() : eventValues);
    }

    public void trackRevenueEvent(Context context, String name, double revenue, String currency, Map<String, Object> eventValues) {
        // The copy keeps the two puts below from changing the caller's map; a caller's own revenue
        // or currency entries are overwritten.
        Map<String, Object> values = new HashMap<>(eventValues == null ? new HashMap<String, Object>() : eventValues);
        values.put(AFInAppEventParameterName.REVENUE, revenue);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        trackEvent(context, name, values);
    }
}
