/*
 * Sends analytics and revenue events to the Adjust SDK. init reads the app token, app secret and
 * optional default tracker from Android resources and the ad-config asset, registers session
 * callback parameters and then starts Adjust with Adjust.onCreate. Each tracking method lowercases
 * a logical event name and looks it up in a name-to-token map parsed from the "adjust" section of
 * goat_games_ad_configs.json. It then builds an AdjustEvent with partner parameters or revenue and
 * passes it to Adjust.trackEvent. The two adjustEventTracking overloads and
 * adjustFirstRevenueTracking share a lazily filled static map, while adjustRevenueTracking and
 * adjustRevenueTrackingYL parse a fresh local map on every call.
 */
package com.velsavik.sdk.internal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.utils.AssetsUtils;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

import java.util.Locale;
import java.util.Map;

/**
 * A lazy singleton: the JVM creates the Holder instance only when instance() first touches Holder,
 * so no explicit locking is needed.
 */
public class GoatAdjustHelper {

    /**
     * These constants are keys in the parsed config map, not Adjust tokens; they are already
     * lowercase, so the toLowerCase calls on them change nothing.
     */
    private static final String EVENT_REVENUE = "revenue";
    private static final String EVENT_FIRST_REVENUE = "first_purchase";
    static final String EVENT_GUEST_REGISTER = "adjustguest_reg";
    /**
     * The token cache shared by both adjustEventTracking overloads and adjustFirstRevenueTracking.
     * It is reparsed whenever it is null or empty, so an empty parse result is retried on the next
     * call.
     */
    private static Map<String, String> map;


    private static class Holder {
        private static final GoatAdjustHelper instance = new GoatAdjustHelper();
    }

    public static GoatAdjustHelper instance() {
        return GoatAdjustHelper.Holder.instance;
    }

    /**
     * The user id comes from GoatDataHelper at call time, so calling this again after the user
     * changes re-registers the new id under the same key.
     */
    public void addSessionParameterUserId() {
        String userId = GoatDataHelper.instance().getUserId();
        Adjust.addSessionCallbackParameter("goat_user_id", userId);
    }

    public void init(Context context, boolean isDebug) {
        String adjustToken = ResUtils.getStringValue(context, "goat_games_adjust_app_token");
        // Without a token the whole setup is skipped, so Adjust.onCreate is never reached from
        // here and later events depend on Adjust being started some other way.
        if (TextUtils.isEmpty(adjustToken)) {
            LogUtils.e("Adjust init is failure because app token is null");
        } else {
            // 初始化
            String environment;
            // Debug builds report to the sandbox environment, and all other builds report to
            // production.
            if (isDebug) {
                environment = AdjustConfig.ENVIRONMENT_SANDBOX;
            } else {
                environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            }
            final AdjustConfig config = new AdjustConfig(context, adjustToken, environment);

            // Both listeners only log the response, and tracking results are not fed back to
            // callers.
            config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                @Override
                public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                    Log.i("Adjust", "AdjustEventSuccess: " + eventSuccessResponseData.toString());
                }
            });
            config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                @Override
                public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                    Log.i("Adjust", "AdjustEventFailure: " + eventFailureResponseData.toString());
                }
            });

            // The secret is a string-array resource whose first five entries are parsed as longs;
            // extra entries are ignored. With fewer than five entries or a non-numeric one, an
            // error is logged and setup continues without a secret.
            String[] appSecret = ResUtils.getStringArrayValue(context, "goat_games_adjust_app_secret");
            if (appSecret != null && appSecret.length >= 5) {
                try {
                    config.setAppSecret(Long.parseLong(appSecret[0]), Long.parseLong(appSecret[1]),
                            Long.parseLong(appSecret[2]), Long.parseLong(appSecret[3]), Long.parseLong(appSecret[4]));
                } catch (Exception e) {
                    LogUtils.e("Adjust setAppSecret is failure");
                }
            } else {
                LogUtils.e("Adjust setAppSecret is failure");
            }
            String platformStr = VelsaVikConfig.getInstance().getPlatform();
            // The default tracker is set only when the platform equals "VelsaVik", ignoring case,
            // and the resource string is non-empty. The resource value only gates this step; the
            // tracker passed in comes from the "pre_install_tracker" key of the asset JSON.
            if ("VelsaVik".equalsIgnoreCase(platformStr)) {
                String token = ResUtils.getStringValue(context, "pre_install_tracker");
                if (!TextUtils.isEmpty(token)) {
                    Map<String, String> map = parseJsonToMap(context);
                    LogUtils.i("Adjust pre_install_tracker " + token);
                    config.setDefaultTracker(map.get("pre_install_tracker"));
                }
            }

            // Device id, platform and user id are registered as session callback parameters before
            // Adjust.onCreate, so they are in place when the SDK starts with this config.
            String deviceId = GoatDataHelper.instance().getUUID();
            Adjust.addSessionCallbackParameter("goat_device_id", deviceId);
            Adjust.addSessionCallbackParameter("goat_platform", VelsaVikConfig.getInstance().getPlatform());
            addSessionParameterUserId();
            Adjust.onCreate(config);
        }
    }

    /**
     * Reads the "adjust" section of the asset JSON as a map from lowercase event names to Adjust
     * event tokens.
     */
    private Map<String, String> parseJsonToMap(Context context) {
        String fileName = "goat_games_ad_configs.json";
        String tag = "adjust";
        return AssetsUtils.parseJsonToMap(context, tag, fileName);
    }

    /**
     * adjust埋点
     *
     * @param eventName 事件名
     */
    public void adjustEventTracking(Context ctx, String eventName) {
        if (map == null || map.size() < 1) {
            map = parseJsonToMap(ctx);
        }
        // Lookup is case-insensitive on the caller's side: "Login" and "LOGIN" both become
        // "login", so JSON keys must be lowercase to match.
        if (map.containsKey(eventName.toLowerCase(Locale.ENGLISH))) {
            adjustEventTracking(map.get(eventName.toLowerCase(Locale.ENGLISH)), null);
        } else {
            LogUtils.e("eventName not find : " + eventName);
        }


    }

    /**
     * adjust埋点
     *
     * @param eventName 事件名
     */
    public void adjustEventTracking(Context ctx, String eventName, Bundle bundle) {
        if (map == null || map.size() < 1) {
            map = parseJsonToMap(ctx);
        }
        // Same lookup as the single-argument overload, but the Bundle entries are forwarded as
        // partner parameters.
        if (map.containsKey(eventName.toLowerCase(Locale.ENGLISH))) {
            adjustEventTracking(map.get(eventName.toLowerCase(Locale.ENGLISH)), bundle);
        } else {
            LogUtils.e("eventName not find : " + eventName);
        }

    }


    /**
     * 发送adjust事件
     *
     * @param eventToken 事件token
     * @param bundle     事件参数
     */
    private void adjustEventTracking(String eventToken, Bundle bundle) {
        // With an empty token nothing is sent, so unknown or blank config entries fail quietly
        // apart from the log.
        if (TextUtils.isEmpty(eventToken)) {
            LogUtils.e("Missing Event Token");
        } else {
            LogUtils.i("adjust eventToken: " + eventToken);
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    // Each value is turned into a string by concatenation: an int 5 becomes "5",
                    // and a null value becomes the text "null".
                    adjustEvent.addPartnerParameter(key, bundle.get(key) + "");
                    LogUtils.d("adjustEventTracking Bundle key: " + key + "value: " + bundle.get(key));
                }
            }
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * adjust Revenue
     *
     * @param moneyFloat 价格
     */
    void adjustRevenueTracking(Context ctx, Double moneyFloat, String currency) {
        // This method does not touch the cached static map. It parses the asset again on every
        // call and sends nothing when there is no "revenue" key.
        Map<String, String> map = parseJsonToMap(ctx);
        LogUtils.i("adjustRevenueTracking: " + map.get(EVENT_REVENUE));
        if (map.containsKey(EVENT_REVENUE.toLowerCase(Locale.ENGLISH))) {
            adjustRevenueTracking(map.get(EVENT_REVENUE.toLowerCase(Locale.ENGLISH)), moneyFloat, currency);
        }
    }

    /**
     * Adjust的Revenue第一次充值Tracking
     *
     * @param moneyFloat 第一次购买的价格
     */
    public void adjustFirstRevenueTracking(Context ctx, Double moneyFloat, String currency) {
        // Unlike adjustRevenueTracking, this path reuses and fills the shared cache before looking
        // up "first_purchase".
        if (map == null || map.size() < 1) {
            map = parseJsonToMap(ctx);
        }
        LogUtils.i("adjustRevenueTracking: " + map.get(EVENT_FIRST_REVENUE));
        if (map.containsKey(EVENT_FIRST_REVENUE.toLowerCase(Locale.ENGLISH))) {
            adjustRevenueTracking(map.get(EVENT_FIRST_REVENUE.toLowerCase(Locale.ENGLISH)), moneyFloat, currency);
        }
    }

    /**
     * adjust Revenue
     *
     * @param eventToken 事件token
     * @param price      价格
     */
    private void adjustRevenueTracking(String eventToken, Double price, String currency) {
        if (TextUtils.isEmpty(eventToken)) {
            LogUtils.e("Adjust Missing Event Token");
        }

        LogUtils.d("eventToken:" + eventToken);
        // An empty or null currency falls back to USD, so a price of 4.99 with currency "" is
        // reported as 4.99 USD.
        if (TextUtils.isEmpty(currency)) {
            currency = "USD";
        }
        // Only NumberFormatException is caught here, and any other exception from the SDK calls
        // propagates to the caller.
        try {
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            adjustEvent.setRevenue(price, currency);
            Adjust.trackEvent(adjustEvent);

        } catch (NumberFormatException e) {
            LogUtils.e("Price字符串传入错误，不是一个浮点数");
        }
    }

    /**
     * Resolves the "purchase_success" token from a freshly parsed map and does nothing when that
     * key is absent.
     */
    public void adjustRevenueTrackingYL(Context ctx, GoatPayEntity payEntity, String purcahseToken, boolean isFirst) {
        Map<String, String> map = parseJsonToMap(ctx);
        String PURCHASE = "purchase_success";
        LogUtils.i("adjustRevenueTracking: " + map.get(PURCHASE));
        if (map.containsKey(PURCHASE.toLowerCase(Locale.ENGLISH))) {
            adjustRevenueTrackingYL(map.get(PURCHASE.toLowerCase(Locale.ENGLISH)), payEntity, purcahseToken, isFirst);
        }

    }

    private void adjustRevenueTrackingYL(String eventToken, GoatPayEntity entity, String purcahseToken, boolean isFirst) {
        if (TextUtils.isEmpty(eventToken) || TextUtils.isEmpty(purcahseToken)) {
            LogUtils.e("Adjust Missing Event Token or purchase token");
        }
        // A null entity stops the event entirely, with only an error logged.
        if (entity == null) {
            LogUtils.e("payEntity is empty");
        } else {
            LogUtils.d("eventToken:" + eventToken);
            try {
                AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                // Revenue uses the entity's own amount and currency with no USD fallback. The
                // remaining parameters are fixed shop and monetize labels plus the SKU id.
                adjustEvent.setRevenue(entity.getAmount(), entity.getCurrency());
                adjustEvent.addPartnerParameter("page_name", "shop");
                adjustEvent.addPartnerParameter("item_type", "shop");
                adjustEvent.addPartnerParameter("activity_type", "shop");
                adjustEvent.addPartnerParameter("general_type", "monetize");
                adjustEvent.addPartnerParameter("general_name", "purchase");
                adjustEvent.addPartnerParameter("sku_name", entity.getSkuId());
                // isFirst is sent as the text "true" or "false", and the purchase token is sent
                // under the "detail" key.
                adjustEvent.addPartnerParameter("is_first", String.valueOf(isFirst));
                adjustEvent.addPartnerParameter("detail", purcahseToken);
                Adjust.trackEvent(adjustEvent);
            } catch (Exception e) {
                LogUtils.e("adjustRevenueTrackingYL is failure");
            }
        }


    }

    /**
     * 初始化push_tocken
     */
    public void initPushToken(Context context, String token) {
        try {
            // The token is only forwarded while Adjust reports itself enabled. A null context
            // selects the overload without a context, and any exception is logged rather than
            // thrown.
            if (Adjust.isEnabled()) {
                if (context == null)
                    Adjust.setPushToken(token);
                else
                    Adjust.setPushToken(token, context);
            }
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage(), ex);
        }
    }
}
