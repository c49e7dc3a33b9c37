/*
 * Sends analytics events to the Adjust, Firebase, Facebook and AppsFlyer plugins and writes a
 * matching SDK log entry through LogManager. Before logging, it tags the parameters with
 * "track_event_<platform>" set to "1" or "0", according to whether the stored event config lists
 * the event for that platform. Both configs live in static fields set by setEventBody and
 * setSpecialEventBody, so they must be set before tracking for flags and spending tiers to take
 * effect. A purchase goes to the plugins and the log, fires first_purchase once per file cache,
 * and for USD purchases adds to a per-user cached total that can trigger one spending-tier event.
 */
package com.velsavik.sdk.base.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.Logger;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.plugin.PluginAdjust;
import com.velsavik.sdk.base.plugin.PluginAppsFlyer;
import com.velsavik.sdk.base.plugin.PluginFacebook;
import com.velsavik.sdk.base.plugin.PluginFirebase;
import com.velsavik.sdk.bean.AccumulateRevenue;
import com.velsavik.sdk.bean.GoatEventParams;
import com.velsavik.sdk.bean.GoatEventWithPriceParams;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.event.LogManager;
import com.velsavik.sdk.event.SDKSpecialEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Process-wide singleton. Its config is static, so every caller shares the same event and tier
 * settings.
 */
public class SDKTrackManager {

    /**
     * Boolean key in the file cache. It has no user id in it, unlike the accumulated-amount key,
     * so first_purchase fires once per cache no matter which user is logged in.
     */
    private static final String IAP_FIRST_KEY = "goat_first_pay";

    /**
     * Volatile so a thread that sees a non-null INSTANCE also sees it fully constructed under
     * double-checked locking.
     */
    private static volatile SDKTrackManager INSTANCE = null;

    private final List<String> mustTrackEventNames = Arrays.asList(
            "sdk_login_start",
            "sdk_login_success",
            "sdk_login_failure",
            "sdk_login_error",
            "adjustgust_reg",
            "revenue",
            "first_purchase"
    );

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating one.
     */
    public static SDKTrackManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKTrackManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKTrackManager();
                }
            }
        }
        return INSTANCE;
    }

    private SDKTrackManager() {

    }

    // 事件配置
    private static SDKEventBody eventBody;
    // 特殊事件配置
    private static Map<String, HashMap<String, SDKSpecialEvent>> specialEventMap;


    /**
     * 标记各第三方是否配置了该事件（1 已配置，0 未配置）
     *
     * @param event  事件名称
     */
    private void containerKey(HashMap<String, Object> params, @ThirdTrackingType String type, String event) {
        // With no config set, no flag keys are added at all, so log entries then carry no
        // track_event_ entries.
        if (eventBody == null) {
            return;
        }
        // The key is "track_event_" plus the platform string, e.g. "track_event_facebook". For
        // "revenue" with a facebook map that lacks it, "0" is written first and then overwritten
        // with "1". The Adjust branch has no such override, so the Adjust revenue flag follows the
        // config only.
        switch (type) {
            case ThirdTrackingType.ADJUST:
                if (eventBody.adjust != null && eventBody.adjust.containsKey(event)) {
                    params.put("track_event_" + type, "1");
                } else {
                    params.put("track_event_" + type, "0");
                }
                break;
            case ThirdTrackingType.FACEBOOK:
                if (eventBody.facebook != null && eventBody.facebook.containsKey(event)) {
                    params.put("track_event_" + type, "1");
                } else {
                    params.put("track_event_" + type, "0");
                }
                if (event.equals("revenue")) {
                    // 默认都要上报
                    params.put("track_event_" + type, "1");
                }
                break;
            case ThirdTrackingType.FIREBASE:
                if (eventBody.firebase != null && eventBody.firebase.containsKey(event)) {
                    params.put("track_event_" + type, "1");
                } else {
                    params.put("track_event_" + type, "0");
                }
                if (event.equals("revenue")) {
                    // 默认都要上报
                    params.put("track_event_" + type, "1");
                }
                break;
            case ThirdTrackingType.APPSFLYER:
                if (eventBody.appsflyer != null && eventBody.appsflyer.containsKey(event)) {
                    params.put("track_event_" + type, "1");
                } else {
                    params.put("track_event_" + type, "0");
                }
                if (event.equals("revenue")) {
                    // 默认都要上报
                    params.put("track_event_" + type, "1");
                }
                break;
        }
    }

    /**
     * 设置事件配置
     * @param body
     */
    public void setEventBody(SDKEventBody body) {
        // Replaces the config for every caller. Until this runs, containerKey and
        // containerRegisterKey leave params untouched.
        eventBody = body;
    }

    /**
     * Logs, per plugin, the events the registered config sends to it (an empty list before a config is set).
     */
    public void loadLogs(Context context) {
        // Gathers the key sets of the adjust, firebase and facebook maps only. Without a config
        // the printed body has empty lists.
        SDKLogBody logBody = new SDKLogBody();
        if (eventBody != null) {
            if (eventBody.adjust != null) logBody.adjust.addAll(eventBody.adjust.keySet());
            if (eventBody.firebase != null) logBody.firebase.addAll(eventBody.firebase.keySet());
            if (eventBody.facebook != null) logBody.facebook.addAll(eventBody.facebook.keySet());
        }
        Logger.print("trackEvent - loadLogs", logBody);
    }

    /**
     * 设置特殊事件配置
     * @param specialEventBody
     */
    public void setSpecialEventBody(TreeMap<String, HashMap<String, SDKSpecialEvent>> specialEventBody) {
        Logger.print("trackEvent - setSpecialEventBody", specialEventBody);
        // Stored as given. The map's own iteration order later decides which spending tier is
        // checked first in trackRevenueEvent.
        specialEventMap = specialEventBody;
    }

    /**
     * 上报事件, 固定参数
     *
     * @param context   上下文
     * @param eventName 事件名字
     */
    public void trackEvent(Context context, String eventName) {
        // Delegates with no params, so plugins and the log get an empty map apart from the
        // platform flags.
        this.trackEvent(context, eventName, null);
    }

    public void trackEvent(Context context, String eventName, GoatEventParams goatEventParams) {
        // A null or empty name is dropped with no plugin call and no log.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        if (goatEventParams == null) {
            params = new HashMap<>();
        } else {
            // Each field of the params object becomes a map entry, keyed as GsonUtils names it.
            Map<String, Object> eventParamsMap = GsonUtils.class2Map(goatEventParams);
            for (Map.Entry<String, Object> entry : eventParamsMap.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        // A priced params object sends only amount and currency to Adjust, Firebase and AppsFlyer
        // as a revenue event. Facebook gets no call in this branch. The full field map still goes
        // to the SDK log.
        if (goatEventParams instanceof GoatEventWithPriceParams) {
            GoatEventWithPriceParams goatEventWithPriceParams = (GoatEventWithPriceParams) goatEventParams;

            GoatPay goatPay = new GoatPay();
            goatPay.setAmount(goatEventWithPriceParams.amount);
            goatPay.setCurrency(goatEventWithPriceParams.currency);

            //Adjust
            PluginAdjust.getInstance().trackRevenueEvent(context, eventName, goatPay);
            //Firebase
            PluginFirebase.getInstance().trackRevenueEvent(context, eventName, goatPay);
            //AppsFlyer
            PluginAppsFlyer.getInstance().trackRevenueEvent(context, eventName, goatPay);
        } else {
            //Adjust
            PluginAdjust.getInstance().trackEvent(context, eventName, params);
            //Firebase
            PluginFirebase.getInstance().trackEvent(context, eventName, params);
            //Facebook
            PluginFacebook.getInstance().trackEvent(context, eventName, params);
            //AppsFlyer
            PluginAppsFlyer.getInstance().trackEvent(context, eventName, params);
        }
        // The flags are put into params only after the plugin calls have returned, so they are
        // meant for the SDK log call below.
        Log.i("GoatSDK", "Upload event : " + eventName);
        // 标记各第三方是否配置了该事件
        containerKey(params, ThirdTrackingType.ADJUST, eventName);
        containerKey(params, ThirdTrackingType.FACEBOOK, eventName);
        containerKey(params, ThirdTrackingType.FIREBASE, eventName);
        containerKey(params, ThirdTrackingType.APPSFLYER, eventName);
        // sdk log
        LogManager.getInstance().sdkLog(context, eventName, params);
    }


    /**
     * Adjust and Firebase each get both registration spellings, AppsFlyer gets only
     * "adjustguest_reg", and Facebook gets "complete_registration". The console line always names
     * "adjustgust_reg".
     */
    public void trackRegisterEvent(Context context) {
        //Adjust
        PluginAdjust.getInstance().trackEvent(context, "adjustgust_reg");
        PluginAdjust.getInstance().trackEvent(context, "adjustguest_reg");
        //Facebook
        PluginFacebook.getInstance().trackEvent(context, "complete_registration");
        //Firebase
        PluginFirebase.getInstance().trackEvent(context, "adjustgust_reg");
        PluginFirebase.getInstance().trackEvent(context, "adjustguest_reg");
        // AppsFlyer
        PluginAppsFlyer.getInstance().trackEvent(context, "adjustguest_reg");
        Log.i("GoatSDK", "Upload event : " + "adjustgust_reg");

        // Fresh map, so the registration log entry carries only the platform flags.
        HashMap<String, Object> params = new HashMap<>();

        // 标记各第三方是否配置了注册事件
        containerRegisterKey(context, params);
    }

    /**
     * 处理两个注册事件的上报:
     * 1. 如果后台配置了adjust: adjustgust_reg 则会上报， 生效的是古法语
     * 2. 其他第三方都会产出注册事件
     *
     * @param context
     */
    private void containerRegisterKey(Context context, HashMap<String, Object> params) {
        // With no config, the method returns before sdkLog, so no registration log entry is
        // written at all.
        if (eventBody == null) {
            return;
        }

        // fb 中 古法语和非古法语只认非古法语
        containerKey(params, ThirdTrackingType.FACEBOOK, "complete_registration");

        // For Firebase, and for AppsFlyer below, the flag is checked against "adjustgust_reg" when
        // the config lists that spelling, which yields "1". Otherwise it is checked against
        // "adjustguest_reg".
        if (eventBody.firebase != null && eventBody.firebase.containsKey("adjustgust_reg")) {
            containerKey(params, ThirdTrackingType.FIREBASE, "adjustgust_reg");
        } else {
            containerKey(params, ThirdTrackingType.FIREBASE, "adjustguest_reg");
        }

        if (eventBody.appsflyer != null && eventBody.appsflyer.containsKey("adjustgust_reg")) {
            containerKey(params, ThirdTrackingType.APPSFLYER, "adjustgust_reg");
        } else {
            containerKey(params, ThirdTrackingType.APPSFLYER, "adjustguest_reg");
        }

        // adjust 判断使用哪个注册事件上报
        if (eventBody.adjust != null && eventBody.adjust.containsKey("adjustgust_reg")) {
            // 使用古法语
            containerKey(params, ThirdTrackingType.ADJUST, "adjustgust_reg");
            // The logged event name follows the Adjust choice. If the adjust map contains
            // "adjustgust_reg", the entry is logged under that name, and under "adjustguest_reg"
            // otherwise.
            LogManager.getInstance().sdkLog(context, "adjustgust_reg", params);
        } else {
            // 使用非古法语
            containerKey(params, ThirdTrackingType.ADJUST, "adjustguest_reg");
            LogManager.getInstance().sdkLog(context, "adjustguest_reg", params);
        }

    }


    /**
     * Sends "revenue" to all four plugins, logs it with amount and currency, runs the once-only
     * first purchase, then updates the per-user USD total and spending tiers.
     */
    public void trackRevenueEvent(Context context, GoatPay goatPay) {
        // Adjust
        PluginAdjust.getInstance().trackRevenueEvent(context, "revenue", goatPay);
        // Firebase
        PluginFirebase.getInstance().trackRevenueEvent(context, "revenue", goatPay);
        // FB
        PluginFacebook.getInstance().trackRevenueEvent(context, "revenue", goatPay);
        // AppsFlyer
        PluginAppsFlyer.getInstance().trackRevenueEvent(context, "revenue", goatPay);

        // The same map is passed on to trackFirstPurchase, whose containerKey calls overwrite
        // these revenue flags. That is why the revenue sdkLog call comes before it.
        HashMap<String, Object> params = new HashMap<>();
        params.put("amount", goatPay.getAmount());
        params.put("currency", goatPay.getCurrency());

        Log.i("GoatSDK", "Upload event : " + "revenue");

        // 标记各第三方是否配置了该事件
        containerKey(params, ThirdTrackingType.ADJUST, "revenue");
        containerKey(params, ThirdTrackingType.FACEBOOK, "revenue");
        containerKey(params, ThirdTrackingType.FIREBASE, "revenue");
        containerKey(params, ThirdTrackingType.APPSFLYER, "revenue");

        // sdk log
        LogManager.getInstance().sdkLog(context, "revenue", params);

        // 1. 首充统计
        trackFirstPurchase(context, params);

        // 附加逻辑: 累计充值金额触发
        if (context == null) {
            // A null context falls back to the application context. The spending part then runs
            // only if that context exists and a user is logged in.
            context = LifecycleCallback.CREATE.getApplicationContext();
            if (context == null || AuthManager.currentLoginUser(context) == null) {
                // 未登录无需处理，直接使用上一步逻辑
                return;
            }
        }

        // 2. 累计经费
        // 只有美元后台才去判断充值金额，只要传入的货币是美元，就算展示的货币类型是美元
        if (!TextUtils.isEmpty(goatPay.getCurrency()) && TextUtils.equals("USD", goatPay.getCurrency())) {
            // 缓存中存着累计金额
            String json = Cache.getInstance().getFileCache(context).readString(AuthManager.currentLoginUser(context).getUserId() + "_accumulated_recharge_amount");
            // The cache key is "<userId>_accumulated_recharge_amount" and holds the
            // AccumulateRevenue JSON. An empty read, or a null parse result, starts from a new
            // object.
            AccumulateRevenue accumulateRevenue = null;
            if (!TextUtils.isEmpty(json)) {
                Logger.print("trackEvent: json: " + json);
                accumulateRevenue = GsonUtils.parse(json, AccumulateRevenue.class);
            }
            if (accumulateRevenue == null) {
                Logger.print("trackEvent: empty new: ");
                accumulateRevenue = new AccumulateRevenue();
            }
            Logger.print("trackEvent - accumulateRevenue", accumulateRevenue);
            Logger.print("trackEvent: goatPay: " + goatPay.getAmount() + " -- " + goatPay.getCurrency());

            // 新累计金额
            long newAmount = accumulateRevenue.accumulateAmount + Math.round(goatPay.getAmount());

            // The new total adds the rounded purchase to the stored total, e.g. 40 + round(9.6) =
            // 40 + 10 = 50. Each special-event key is a threshold, and its inner map gives the
            // event per platform.
            if (specialEventMap != null && specialEventMap.size() > 0) {
                // Keys are checked in the map's iteration order. For a TreeMap in natural String
                // order that is lexicographic, so "100" comes before "50". With a total of 120,
                // "100" matches first. With 60, "100" is skipped and "50" matches.
                for (Map.Entry<String, HashMap<String, SDKSpecialEvent>> entry : specialEventMap.entrySet()) {
                    Logger.print("trackEvent: Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    // Keys are parsed as doubles each time, so a non-numeric key throws
                    // NumberFormatException here.
                    if (newAmount >= Double.parseDouble(entry.getKey())) {
                        // 新累计金额大于等于指定金额 才生效，只处理第一个满足条件的档位
                        if (!(accumulateRevenue.isUploadedList.contains(entry.getKey()) || hasGreaterThan(accumulateRevenue.isUploadedList, Double.parseDouble(entry.getKey())))) {
                            // 不包含当前指定金额 且 不包含大于指定金额 才生效
                            // 执行上报逻辑
                            Logger.print("trackEvent: 执行上报逻辑 " + entry.getValue());
                            // Adjust
                            PluginAdjust.getInstance().trackSpecialRevenueEvent(context, entry.getValue().get(ThirdTrackingType.ADJUST), new HashMap<>());
                            // FB
                            PluginFacebook.getInstance().trackSpecialRevenueEvent(context, entry.getValue().get(ThirdTrackingType.FACEBOOK), new HashMap<>());
                            // Firebase
                            PluginFirebase.getInstance().trackSpecialRevenueEvent(context, entry.getValue().get(ThirdTrackingType.FIREBASE), new HashMap<>());

                            // Records the threshold key so it never fires again for this user.
                            // Through hasGreaterThan, it also keeps any lower threshold from
                            // firing later. AppsFlyer receives no tier event.
                            accumulateRevenue.isUploadedList.add(entry.getKey());
                        }
                        // Stops at the first threshold the total reaches, even when that one was
                        // already sent. At most one tier fires per purchase, and later, lower keys
                        // are not examined.
                        break;
                    }
                }
            }
            // The total is saved whether or not a tier fired. Non-USD purchases never change it,
            // since this block runs only for "USD".
            accumulateRevenue.accumulateAmount = newAmount;

            // 缓存最新的累计充值金额
            Cache.getInstance().getFileCache(context).writeString(AuthManager.currentLoginUser(context).getUserId() + "_accumulated_recharge_amount", GsonUtils.toJson(accumulateRevenue));
        }
    }

    // 定义一个辅助方法来判断列表中是否有大于 curKey 的 key
    private boolean hasGreaterThan(List<String> keys, double curKey) {
        // Returns true as soon as any stored key parses to a value strictly above curKey. For
        // example, ["100"] against 50 gives true, while ["50"] against 50 gives false.
        for (String key : keys) {
            // 将 key 转换为 double 进行比较
            if (Double.parseDouble(key) > curKey) {
                return true;
            }
        }
        return false;
    }


    /**
     * Reuses the revenue params, so the first_purchase log carries amount and currency plus its
     * own flags. Once the cache flag is true, this method does nothing.
     */
    private void trackFirstPurchase(Context context, HashMap<String, Object> params) {
        if (!Cache.getInstance().getFileCache(context)
                .readBoolean(IAP_FIRST_KEY, false)) {
            // 首充事件
            PluginAdjust.getInstance().trackEvent(context, "first_purchase");
            // FB
            PluginFacebook.getInstance().trackEvent(context, "first_purchase");
            // Firebase
            PluginFirebase.getInstance().trackEvent(context, "first_purchase");
            // AppsFlyer
            PluginAppsFlyer.getInstance().trackEvent(context, "first_purchase");

            // Set only after all four plugins were called, and before logging. Every later
            // purchase through this cache skips the block.
            Cache.getInstance().getFileCache(context)
                    .writeBoolean(IAP_FIRST_KEY, true);

            Log.i("GoatSDK", "Upload event : " + "first_purchase");

            // 标记各第三方是否配置了该事件
            containerKey(params, ThirdTrackingType.ADJUST, "first_purchase");
            containerKey(params, ThirdTrackingType.FACEBOOK, "first_purchase");
            containerKey(params, ThirdTrackingType.FIREBASE, "first_purchase");
            containerKey(params, ThirdTrackingType.APPSFLYER, "first_purchase");

            // sdk log
            LogManager.getInstance().sdkLog(context, "first_purchase", params);
        }
    }

    /**
     * 只要事件仅需要SDKLog，停止上报第三方
     *
     * @param context
     * @param eventName
     */
    public void trackOnlyLog(Context context, String eventName) {
        // Delegates with null params, which becomes an empty map.
        this.trackOnlyLog(context, eventName, null);
    }

    public void trackOnlyLog(Context context, String eventName, GoatEventParams goatEventParams) {
        // No plugin is called. Only the SDK log gets the event, with flags for Adjust, Facebook
        // and Firebase and no AppsFlyer flag.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        if (goatEventParams == null) {
            params = new HashMap<>();
        } else {
            Map<String, Object> eventParamsMap = GsonUtils.class2Map(goatEventParams);
            for (Map.Entry<String, Object> entry : eventParamsMap.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        Log.i("GoatSDK", "Upload event : " + eventName);

        // 标记各第三方是否配置了该事件
        containerKey(params, ThirdTrackingType.ADJUST, eventName);
        containerKey(params, ThirdTrackingType.FACEBOOK, eventName);
        containerKey(params, ThirdTrackingType.FIREBASE, eventName);
        // sdk log
        LogManager.getInstance().sdkLog(context, eventName, params);
    }

    /**
     * 只要SDKLog的参数事件
     *
     * @param context
     * @param eventName
     */
    public void trackParamOnlyLog(Context context, String eventName) {
        // Resolves to the HashMap overload with null, which the callee swaps for an empty map
        // before adding role fields.
        this.trackParamOnlyLog(context, eventName, null);
    }

    /**
     * Wraps one key/value pair in a new map. The role defaults below are then added around it.
     */
    public void trackParamOnlyLog(Context context, String eventName, String key, Object value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        // 上报参数日志
        this.trackParamOnlyLog(context, eventName, params);
    }

    /**
     * Log-only path. It fills in server and role details from the current login role but leaves
     * any value the caller already supplied.
     */
    public void trackParamOnlyLog(Context context, String eventName, HashMap<String, Object> params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // 避免外部传入的对象是空的导致上报出问题
        if (context == null) {
            // With neither a caller context nor an application context, the event is dropped.
            if (LifecycleCallback.CREATE.getApplicationContext() == null) {
                return;
            } else {
                context = LifecycleCallback.CREATE.getApplicationContext();
            }
        }

        if (params == null) {
            params = new HashMap<>();
        }
        // Each default is added only when the key is absent, so a caller-provided serverId, for
        // example, is kept as is.
        if (!params.containsKey("serverId")) {
            params.put("serverId", AuthManager.currentLoginRole().getGoatServerId());
        }
        if (!params.containsKey("serverName")) {
            params.put("serverName", AuthManager.currentLoginRole().getGoatServerName());
        }
        if (!params.containsKey("roleId")) {
            params.put("roleId", AuthManager.currentLoginRole().getGoatRoleId());
        }
        if (!params.containsKey("roleName")) {
            params.put("roleName", AuthManager.currentLoginRole().getGoatRoleName());
        }
        if (!params.containsKey("roleLevel")) {
            params.put("roleLevel", AuthManager.currentLoginRole().getGoatRoleLevel());
        }

        Log.i("GoatSDK", "Upload event : " + eventName);

        // 标记各第三方是否配置了该事件
        containerKey(params, ThirdTrackingType.ADJUST, eventName);
        containerKey(params, ThirdTrackingType.FACEBOOK, eventName);
        containerKey(params, ThirdTrackingType.FIREBASE, eventName);

        // sdk log
        LogManager.getInstance().sdkLog(context.getApplicationContext(), eventName, params);
    }

    /**
     * 用户中心使用的上报方式
     *
     * @param context
     * @param eventName
     */
    public void userCenterTrackLog(Context context, String eventName) {
        // Uses "v1" as the gid_version value when no other is given.
        this.userCenterTrackLog(context, eventName, "v1", null, null);
    }

    public void userCenterTrackLog(Context context, String eventName, String gaidUniondId) {
        this.userCenterTrackLog(context, eventName, gaidUniondId, null, null);
    }

    public void userCenterTrackLog(Context context, String eventName, String key, Object value) {
        this.userCenterTrackLog(context, eventName, "v1", key, value);
    }

    /**
     * gid_version is always set. The extra pair is added only for a non-empty key. The map then
     * goes through trackParamOnlyLog, which adds role defaults and flags.
     */
    public void userCenterTrackLog(Context context, String eventName, String gaidUniondId, String key, Object value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid_version", gaidUniondId);
        if (!TextUtils.isEmpty(key)) {
            params.put(key, value);
        }
        // 上报参数日志
        this.trackParamOnlyLog(context, eventName, params);
    }

    /**
     * Source-only annotation that marks the type parameter of containerKey. Its strings serve both
     * as flag key suffixes and as lookup keys into each tier's per-platform map.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface ThirdTrackingType {
        String ADJUST = "adjust";
        String APPSFLYER = "appsflyer";
        String FIREBASE = "firebase";
        String FACEBOOK = "facebook";
    }
}
