/*
 * Translates app event names into Adjust event tokens through a name-to-token map and tracks them,
 * optionally with revenue, through a lazily created singleton. setEventsMap must be called first;
 * until then every event is rejected and only logged.
 */
package com.velsavik.sdk.adjust.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.velsavik.sdk.adjust.GoatAdjust;

import java.util.Map;

public class TrackEvent {

    private static volatile TrackEvent instance;
    private Map<String, String> mEventsMap;

    private TrackEvent() {
    }

    /**
     * Double-checked locking on the volatile field creates one instance even when several threads
     * call first.
     */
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

    public void trackEvent(Context context, String name, Map<String, Object> eventValues){
        if (invalidEventName(name)) {
            Log.e(GoatAdjust.TAG,"invalid event name :" + name);
            return;
        }

        // The map value, not the name, becomes the Adjust token: with {"level_up" -> "abc123"},
        // trackEvent("level_up") sends token abc123.
        AdjustEvent adjustEvent = new AdjustEvent(transformByName(name));
        if (eventValues != null) {
            for (Map.Entry<String, Object> en : eventValues.entrySet()) {
                adjustEvent.addPartnerParameter(en.getKey(), en.getValue() + "");
            }
        }
        Adjust.trackEvent(adjustEvent);
    }

    public void trackRevenueEvent(String revenue, double value, String currency, Map<String, String> eventValues) {
        // Checked before the name, so a zero or negative value such as 0.0 is rejected even for a
        // mapped name.
        if (TextUtils.isEmpty(currency) || value <= 0) {
            Log.e(GoatAdjust.TAG, "Missing Event Token or Currency");
            return;
        }
        if (invalidEventName(revenue)) {
            Log.e(GoatAdjust.TAG, "invalid event name :" + revenue);
            return;
        }
        AdjustEvent adjustEvent = new AdjustEvent(transformByName(revenue));
        if (eventValues != null) {
            for (Map.Entry<String, String> en : eventValues.entrySet()) {
                adjustEvent.addPartnerParameter(en.getKey(), en.getValue());
            }
        }
        adjustEvent.setRevenue(value, currency);
        Adjust.trackEvent(adjustEvent);
    }

    private String transformByName(String name) {
        return mEventsMap.get(name);
    }

    private boolean invalidEventName(String name) {
        return mEventsMap == null || !mEventsMap.containsKey(name);
    }


    /**
     * The map is held by reference, so later changes to it change which names are accepted.
     */
    public void setEventsMap(Map<String, String> eventsMap) {
        this.mEventsMap = eventsMap;
    }
}
