/*
 * Wraps a single AppEventsLogger, created lazily on the first getInstance call from that caller's
 * application context. It turns the SDK's HashMap parameters into Bundles for plain events,
 * repeated special events, purchases and initiated checkouts.
 */
package com.dalrevex.sdk.facebook.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.facebook.UnionFacebook;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Facebook app events through one AppEventsLogger.
 */
public class TrackEvent {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile TrackEvent instance;
    private final AppEventsLogger logger;

    private TrackEvent(Context context) {
        logger = AppEventsLogger.newLogger(context.getApplicationContext());
    }

    /**
     * The context matters only on the first call; later calls return the same logger whatever
     * context they pass.
     */
    public static TrackEvent getInstance(Context context) {
        if (instance == null) {
            synchronized (TrackEvent.class) {
                if (instance == null) {
                    instance = new TrackEvent(context);
                }
            }
        }
        return instance;
    }

    /**
     * @param params may be null
     */
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        logger.logEvent(eventName, toBundle(params));
    }

    /**
     * Logged under its value, executeTimes times; an event without a value is dropped.
     */
    public void trackSpecialEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> params) {
        if (TextUtils.isEmpty(event.eventValue)) {
            Logger.print(UnionFacebook.TAG, "invalid special event", event.eventName);
            return;
        }
        // One Bundle is built once and reused for every repeat of the event.
        Bundle bundle = toBundle(params);
        // An executeTimes of zero or less logs nothing; 3 logs the same event three times.
        for (int i = 0; i < event.executeTimes; i++) {
            logger.logEvent(event.eventValue, bundle);
        }
    }

    public void trackRevenueEvent(double amount, String currencyCode) {
        // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
        // currency, so a bad code fails here before anything is logged.
        logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currencyCode));
    }

    /**
     * A payment started but not yet confirmed: logged as Facebook's initiated checkout, with its value.
     */
    public void trackPreRevenueEvent(double amount, String currencyCode, HashMap<String, Object> params) {
        Bundle bundle = toBundle(params);
        // The currency goes in as a parameter because this logEvent overload takes only the
        // numeric value besides the name.
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, amount, bundle);
    }

    private static Bundle toBundle(HashMap<String, Object> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Only Double, Integer and Long keep their number type. Float, Short and any other
                // value, e.g. 1.5f, are stored as their toString text, and null values are
                // skipped.
                if (value instanceof Double) {
                    bundle.putDouble(entry.getKey(), (Double) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(entry.getKey(), (Long) value);
                } else if (value != null) {
                    bundle.putString(entry.getKey(), value.toString());
                }
            }
        }
        return bundle;
    }
}
