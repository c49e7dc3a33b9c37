/*
 * Sends events to Firebase Analytics, calling FirebaseAnalytics.getInstance on each call rather
 * than holding an instance, and converts HashMap parameters into Bundles. It also applies consent.
 * setConsent records each consent type's grant in Device. setInitConsent then pushes the stored
 * grants to Firebase as the collection switch and the ad-personalisation user property.
 * setInitConsent can also run alone, to apply what Device already holds.
 */
package com.dalrevex.sdk.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.firebase.UnionFirebase;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Firebase Analytics events, the app instance id, and the user's consent: analytics storage turns
 * collection on or off, ad storage allows or stops ad personalisation.
 */
public class TrackEvent {
    private static final TrackEvent INSTANCE = new TrackEvent();

    private TrackEvent() {
    }

    public static TrackEvent getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventName, HashMap<String, Object> params) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, toBundle(params));
    }

    /**
     * Logged under its value, executeTimes times; an event without a value is dropped.
     */
    public void trackSpecialEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> params) {
        if (TextUtils.isEmpty(event.eventValue)) {
            Logger.print(UnionFirebase.TAG, "invalid special event", event.eventName);
            return;
        }
        for (int i = 0; i < event.executeTimes; i++) {
            // A new Bundle is built for each repeat; an executeTimes of zero or less logs nothing.
            FirebaseAnalytics.getInstance(context).logEvent(event.eventValue, toBundle(params));
        }
    }

    public void trackRevenueEvent(Context context, String eventName, double revenue, String currency) {
        Bundle bundle = new Bundle();
        // Only value and currency are sent; this method takes no caller parameters.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }

    /**
     * A payment not yet confirmed: its amount, and the amount paid before (prevAmount).
     */
    public void trackPreRevenueEvent(Context context, String eventName, double amount, String currency, double prevAmount, HashMap<String, Object> params) {
        Bundle bundle = toBundle(params);
        // Value and currency are put after the caller's parameters, so a params entry with the
        // same key is overwritten.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, amount);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        // prev_value is a custom parameter name, not one of the standard Param keys.
        bundle.putDouble("prev_value", prevAmount);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }

    /**
     * Status 1 grants a consent type, any other value refuses it.
     */
    public void setConsent(Context context, List<ConsentModeItemRequest> consents) {
        for (ConsentModeItemRequest consent : consents) {
            // For example, status 0 or 2 refuses. Types other than analytics_storage and
            // ad_storage are ignored.
            boolean granted = consent.status == 1;
            if ("analytics_storage".equals(consent.type)) {
                Device.setIsGrantedAnalyticsStorage(granted);
            } else if ("ad_storage".equals(consent.type)) {
                Device.setIsGrantedAdStorage(granted);
            }
        }
        // Runs even when nothing in the list matched, so Firebase is brought in line with Device
        // on every call.
        setInitConsent(context);
    }

    /** Applies the consent the device holds. */
    public void setInitConsent(Context context) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setAnalyticsCollectionEnabled(Device.isGrantedAnalyticsStorage());
        // The grant is sent as the text "true" or "false".
        analytics.setUserProperty(FirebaseAnalytics.UserProperty.ALLOW_AD_PERSONALIZATION_SIGNALS, String.valueOf(Device.isGrantedAdStorage()));
    }

    public void getAppInstanceId(Context context, OnCompleteListener<String> listener) {
        // The listener receives the id or the failure from the returned Task.
        FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(listener);
    }

    private static Bundle toBundle(HashMap<String, Object> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Any Number other than Double or Float is stored as a long, so 5 becomes 5L and a
                // BigDecimal 2.7 becomes 2. Double and Float go in as double, any other non-null
                // value as its toString text, and null values are skipped.
                if (value instanceof Number && !(value instanceof Double || value instanceof Float)) {
                    bundle.putLong(entry.getKey(), ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
                } else if (value != null) {
                    bundle.putString(entry.getKey(), value.toString());
                }
            }
        }
        return bundle;
    }
}
