/*
 * Fans app events and purchase events out to Adjust, Firebase and Facebook, and optionally posts
 * purchase details to the payment-log endpoint. It is a lazily created singleton. init must run
 * first, because it sets up the three analytics helpers and creates the InternalAnalytics that
 * recordIapError delegates to. init also flushes any IAP errors stored by an earlier session.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.facebook.FacebookEventHelper;
import com.velsavik.sdk.google.FirebaseAnalyticsHelper;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.pay.util.Purchase;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.AssetsUtils;
import com.velsavik.sdk.utils.DataCheck;
import com.velsavik.sdk.utils.LogUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class TrackEventManager {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile TrackEventManager instance;

    public static final String KEY_AMOUNT = "amount";

    public static final String KEY_CURRENCY = "currency";

    public static final String KEY_GOLD_FLOW = "goldFlow";

    public static final String KEY_GOLD_FLOW_ERROR_CODE = "goldFlowErrorCode";

    public static final String KEY_PURCHASE_BUNDLE = "purchaseBundle";


    public static TrackEventManager getInstance() {
        if (instance == null) {
            synchronized (TrackEventManager.class) {
                if (instance == null) {
                    instance = new TrackEventManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until init runs. recordIapError depends on it.
     */
    private InternalAnalytics mInternalAnalytics;

    public void init(Context ctx) {
        GoatAdjustHelper.instance().init(ctx, VelsaVikConfig.getInstance().isDebug());
        FirebaseAnalyticsHelper.instance().init(ctx);
        FacebookEventHelper.instance().init(ctx);
        mInternalAnalytics = new InternalAnalytics(ctx);
        // Passes false so that stored errors are uploaded regardless of the 10-record threshold.
        mInternalAnalytics.queryIapError(ctx, false);
        if (VelsaVikConfig.getInstance().isDebug()) {
            LogUtils.e(AssetsUtils.parseFileFromAssets(ctx, "goat_games_ad_configs.json"));
        }
    }

    /**
     * The first-registration preference controls only the first Facebook call. The Adjust event
     * and the Facebook call after it run on every invocation.
     */
    public void trackEventRegistration(Context ctx) {
        // 第一次注册发送给facebook
        boolean isFirstLogin = SharedPrefs.with(GoatInternal.instance().getContext()).readBoolean("goat_user_first_registration", true);
        if (isFirstLogin) {
            FacebookEventHelper.instance().logEventCompletedRegisteration();
            SharedPrefs.with(GoatInternal.instance().getContext()).writeBoolean("goat_user_first_registration", false);
        }
        // 每次注册都需要上报给adjust
        GoatAdjustHelper.instance().adjustEventTracking(ctx, "adjustguest_reg");

        // 上报注册进入facebook
        FacebookEventHelper.instance().logEventCompletedRegisteration();
    }

    /**
     * Returns without tracking anything when the entity or its event name is empty. Role info is
     * saved before any channel is checked.
     */
    public void trackEvent(Activity activity, GoatTrackingEventEntity trackingEventEntity) {
        if (trackingEventEntity == null || TextUtils.isEmpty(trackingEventEntity.getEventName())) {
            return;
        }
        GoatDataHelper.instance().saveRoleInfo(trackingEventEntity);
        // With no channel list, the event goes to Adjust only.
        if (trackingEventEntity.getEventChannel() == null || trackingEventEntity.getEventChannel().length <= 0) {
            GoatAdjustHelper.instance().adjustEventTracking(activity, trackingEventEntity.getEventName(), trackingEventEntity.getBundle());
            return;
        }

        // Channel names must match exactly. ALL matches every branch, and GOAT only produces a log
        // line. For example, {"FIREBASE","FACEBOOK"} reaches Firebase and Facebook but not Adjust.
        if (Arrays.asList(trackingEventEntity.getEventChannel()).contains("GOAT") || Arrays.asList(trackingEventEntity.getEventChannel()).contains("ALL")) {
            LogUtils.i("EVENT_CHANNEL: GOAT");
        }

        if (Arrays.asList(trackingEventEntity.getEventChannel()).contains("ADJUST") || Arrays.asList(trackingEventEntity.getEventChannel()).contains("ALL")) {
            LogUtils.i("EVENT_CHANNEL: ADJUST");
            GoatAdjustHelper.instance().adjustEventTracking(activity, trackingEventEntity.getEventName(), trackingEventEntity.getBundle());
        }

        if (Arrays.asList(trackingEventEntity.getEventChannel()).contains("FIREBASE") || Arrays.asList(trackingEventEntity.getEventChannel()).contains("ALL")) {
            LogUtils.i("EVENT_CHANNEL: FIREBASE");
            FirebaseAnalyticsHelper.instance().trackEvent(activity, trackingEventEntity);
        }

        if (Arrays.asList(trackingEventEntity.getEventChannel()).contains("FACEBOOK") || Arrays.asList(trackingEventEntity.getEventChannel()).contains("ALL")) {
            LogUtils.i("EVENT_CHANNEL: FACEBOOK");
            FacebookEventHelper.instance().logEvent(activity, trackingEventEntity);
        }
    }

    /**
     * Nothing is sent when the currency is empty. The price is not checked.
     */
    public void trackRevenueEvent(Context ctx, Double price, String currency) {
        if (!TextUtils.isEmpty(currency)) {
            GoatAdjustHelper.instance().adjustRevenueTracking(ctx, price, currency);
            FacebookEventHelper.instance().logEventPurchase(price, currency);
            FirebaseAnalyticsHelper.instance().trackEventPurchase(ctx, price, currency);
        }
    }

    /**
     * Builds the Bundle that trackRevenueEventSuccess reads. It does not add KEY_PURCHASE_BUNDLE,
     * so a caller that wants the payment log must put the nested purchase bundle in under that
     * key.
     */
    public Bundle buildRevenueBundle(double amount, String currency, String gotFlow) {
        Bundle bundle = new Bundle();
        bundle.putDouble(KEY_AMOUNT, amount);
        bundle.putString(KEY_CURRENCY, currency);
        bundle.putString(KEY_GOLD_FLOW, gotFlow);
        return bundle;
    }

    /**
     * Runs only for a non-null bundle, and only when its currency is non-empty. A missing amount
     * reads as 0.0.
     */
    public void trackRevenueEventSuccess(Context ctx, Bundle bundle) {
        DataCheck.executeIfDataNoNull(bundle, new DataCheck.IExecuteCallback<Bundle>() {
            @Override
            public void execute(Bundle data) throws Exception {
                String currency = data.getString(KEY_CURRENCY);
                if (!TextUtils.isEmpty(currency)) {
                    double amount = data.getDouble(KEY_AMOUNT);
                    GoatAdjustHelper.instance().adjustRevenueTracking(ctx, amount, currency);
                    FacebookEventHelper.instance().logEventPurchase(amount, currency);
                    FirebaseAnalyticsHelper.instance().trackEventPurchase(ctx, amount,currency);
                    // When the server-side payment-log switch is on, the nested purchase bundle is
                    // converted to a map and posted. The outcome is only logged.
                    if (GoatDataHelper.instance().getPaymentLogSwitch()) {
                        Bundle purchaseBundle = bundle.getBundle(KEY_PURCHASE_BUNDLE);
                        InnerCallback paymentLogCallback = new InnerCallback() {
                            @Override
                            public void onResponse(int cmd, JSONObject json) {
                                int state = json.optInt("errCode", -1);
                                if (state == 0) {
                                    LogUtils.i("request paymentlog success");
                                }
                            }

                            @Override
                            public void onError(int cmd, String msg) {
                                LogUtils.i("request paymentlog error:" + msg);
                            }
                        };
                        HttpManager.paymentLog(DataCheck.bundleToMap(purchaseBundle), paymentLogCallback);
                    }
                }
            }
        });
    }

    /**
     * Revenue tracking always runs first. The payment-log post follows only when the switch is on,
     * and it builds its fields from the Purchase, the configured game ID, the current user and the
     * package name.
     */
    public void trackRevenueEventWithLog(Context context, Double amount, String currency, Purchase purchase) {
        trackRevenueEvent(context, amount, currency);
        if (GoatDataHelper.instance().getPaymentLogSwitch()) {
            HashMap<String, String> purchaseLogMap = new HashMap<>();
            // The developer payload is sent as order_id, and the purchase's original JSON and
            // signature are sent as the receipt.
            purchaseLogMap.put("order_id", purchase.getDeveloperPayload());
            purchaseLogMap.put("game_id", VelsaVikConfig.getInstance().getGameId());
            purchaseLogMap.put("user_id", GoatDataHelper.instance().getUserId());
            purchaseLogMap.put("sku_id", purchase.getSku());
            purchaseLogMap.put("os_name", "android");
            purchaseLogMap.put("signature", purchase.getSignature());
            purchaseLogMap.put("receipt_data", purchase.getOriginalJson());
            purchaseLogMap.put("app_id", AppUtils.getPackageName(context));
            InnerCallback paymentLogCallback = new InnerCallback() {
                @Override
                public void onResponse(int cmd, JSONObject json) {
                    int state = json.optInt("errCode", -1);
                    if (state == 0) {
                        LogUtils.i("request paymentlog success");
                    }
                }

                @Override
                public void onError(int cmd, String msg) {
                    LogUtils.i("request paymentlog error:" + msg);
                }
            };
            HttpManager.paymentLog(purchaseLogMap, paymentLogCallback);
        }
    }

    /**
     * 该方式需手动控制
     * 调起支付页面
     *
     * @param ctx
     */
    public void trackOpenRevenueEvent(Context ctx, String price, String currency) {
        // Requires both price and currency. It sends sdk_open_payment to Adjust and Firebase, and
        // an add-to-cart event to Facebook.
        if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(currency)) {
            GoatAdjustHelper.instance().adjustEventTracking(ctx, "sdk_open_payment");
            FacebookEventHelper.instance().logEventAddToCart(price, currency);
            FirebaseAnalyticsHelper.instance().trackEvent(ctx, "sdk_open_payment");
        }
    }

    /**
     * Throws if init has not run, because mInternalAnalytics is still null.
     */
    public void recordIapError(Context context, String userId, String goatOrderId, int responseCode, String responseMessage) {
        mInternalAnalytics.recordIapError(context, userId, goatOrderId, responseCode, responseMessage);
    }
}
