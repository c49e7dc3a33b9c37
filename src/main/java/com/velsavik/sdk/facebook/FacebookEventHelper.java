/*
 * Sends the SDK's tracking events to Facebook App Events, renaming them through the "facebook"
 * section of the goat_games_ad_configs.json asset, and reports purchases with an amount and a
 * currency. One shared instance holds a single AppEventsLogger. init creates that logger, and
 * logEvent and logEventPurchase both use it, so init has to run before either one.
 */
package com.velsavik.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.utils.AssetsUtils;
import com.velsavik.sdk.utils.LogUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

/**
 * log facebook standard event
 */
public class FacebookEventHelper {

    /**
     * Holder idiom: the JVM builds the instance once, when Holder is first loaded, which happens
     * on the first call to instance().
     */
    static class Holder {
        private static final FacebookEventHelper instance = new FacebookEventHelper();
    }

    public static FacebookEventHelper instance() {
        return Holder.instance;
    }

    private AppEventsLogger logger;

    public void init(Context context) {
        logger = AppEventsLogger.newLogger(context);
        // Turns on the Facebook SDK's automatic app event logging, which runs alongside the events
        // logged by hand below.
        FacebookSdk.setAutoLogAppEventsEnabled(true);
    }

    public void logEvent(Activity activity, GoatTrackingEventEntity trackingEventEntity) {
        if (trackingEventEntity == null) return;
        // The config is parsed again on every call, because nothing here caches it.
        Map<String, String> map = parseJsonToMap(activity);
        String eventName = trackingEventEntity.getEventName();
        LogUtils.i("json eventValue" + map.toString());
        // The lookup key is the name lowercased with Locale.ENGLISH, so the device locale cannot
        // change it. For example, "Level_Up" looks up "level_up". A null name, or a name with no
        // entry, logs nothing.
        if (eventName != null && map.containsKey(eventName.toLowerCase(Locale.ENGLISH))) {
            LogUtils.i("json eventValue" + map.get(eventName.toLowerCase(Locale.ENGLISH)));
            logger.logEvent(map.get(eventName.toLowerCase(Locale.ENGLISH)));
        }
    }

    public void logEventCompletedRegisteration() {
    }

    public void logEventAddToCart(String price, String currency) {
    }

    public void logEventLevel() {
    }

    public void logEventPurchase(Double price, String currency) {
        // A null or empty currency becomes "USD". Currency.getInstance throws
        // IllegalArgumentException for a code that is not ISO 4217, and a null price throws when
        // it is unboxed.
        currency = TextUtils.isEmpty(currency) ? "USD" : currency;
        // new BigDecimal(double) keeps the exact binary value of the double, not its shortest
        // decimal form.
        BigDecimal bigDecimal = new BigDecimal(price);
        logger.logPurchase(bigDecimal, Currency.getInstance(currency));
    }

    private Map<String, String> parseJsonToMap(Context context) {
        String type = "facebook";
        String jsonFileName = "goat_games_ad_configs.json";
        return AssetsUtils.parseJsonToMap(context, type, jsonFileName);
    }

}
