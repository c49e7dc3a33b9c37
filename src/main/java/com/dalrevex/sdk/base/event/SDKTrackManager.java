/*
 * Routes the SDK's events to SDKLogManager's event log. Only trackEvent with UnionEventParams also
 * hands the event, with its params turned into a map, to PluginManager's analytics plugins. The
 * other methods differ only in the payload they build: none, one key and value, a map, or fixed
 * keys such as code and msg for failures and amount and currency for revenue. One eagerly created
 * instance serves every caller.
 */
package com.dalrevex.sdk.base.event;

import android.app.Activity;
import android.content.Context;

import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.event.SDKLogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's event tracking. Every event goes to the SDK's own event log (SDKLogManager marks which analytics
 * platforms also track it).
 */
public class SDKTrackManager {
    private static final SDKTrackManager INSTANCE = new SDKTrackManager();

    public static SDKTrackManager getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventName) {
        SDKLogManager.getInstance().trackOnlyLog(context, eventName);
    }

    /** A game's event: also tracked by each analytics plugin that is on. */
    public void trackEvent(Context context, String eventName, UnionEventParams params) {
        SDKLogManager.getInstance().trackOnlyLog(context, eventName, params);
        PluginManager.getInstance().trackEvent(context, eventName, GsonUtils.class2Map(params));
    }

    public void trackRegisterEvent(Activity activity) {
        SDKLogManager.getInstance().trackOnlyLog(activity, "sdk_register");
    }

    public void trackFailureEvent(Activity activity, String eventName, int code, String msg) {
        // Failure events carry the code and message the failure came with, so a failed visitor
        // sign-in is logged as sdk_login_failure with both.
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("msg", msg);
        SDKLogManager.getInstance().trackOnlyLog(activity, eventName, params);
    }

    public void trackRevenueEvent(Activity activity, UnionPay pay) {
        HashMap<String, Object> params = new HashMap<>();
        // Amount and currency are taken straight from the UnionPay with no conversion, so pay must
        // not be null.
        params.put("amount", pay.getAmount());
        params.put("currency", pay.getCurrency());
        SDKLogManager.getInstance().trackOnlyLog(activity, "revenue", params);
    }

    public void logEventOnlySelf(Context context, String eventName, UnionEventParams params) {
        SDKLogManager.getInstance().trackOnlyLog(context, eventName, params);
    }

    public void trackParamOnlyLog(Context context, String eventName) {
        SDKLogManager.getInstance().trackOnlyLog(context, eventName);
    }

    public void trackParamOnlyLog(Context context, String eventName, String key, Object value) {
        SDKLogManager.getInstance().trackOnlyLog(context, eventName, key, value);
    }

    public void trackParamOnlyLog(Context context, String eventName, Map<String, Object> params) {
        // The map is copied into a new HashMap before it is passed on, so a null map throws
        // NullPointerException right here.
        SDKLogManager.getInstance().trackOnlyLog(context, eventName, new HashMap<>(params));
    }

    /** The account screens' events. */
    public void userCenterTrackLog(Activity activity, String eventName) {
        // Takes the same path as trackParamOnlyLog and differs only in requiring an Activity.
        SDKLogManager.getInstance().trackOnlyLog(activity, eventName);
    }

    public void userCenterTrackLog(Activity activity, String eventName, String key, String value) {
        SDKLogManager.getInstance().trackOnlyLog(activity, eventName, key, value);
    }
}
