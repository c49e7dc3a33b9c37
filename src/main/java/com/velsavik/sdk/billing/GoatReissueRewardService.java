/*
 * Recovers Google Play purchases that were paid for but not yet finished: it connects a
 * BillingClient, queries owned in-app purchases and then subscriptions, and keeps those that have
 * a local order id. It then sends each kept purchase to the server for verification, one at a
 * time, before consuming or acknowledging it. Everything runs through callbacks:
 * onBillingSetupFinished starts queryPurchases, onQueryPurchasesResponse runs once with
 * productType "inapp" and once with "subs", and then multipleRequest walks googlePurchases by
 * index. Each async completion calls multipleRequest(index + 1) until the list runs out, after
 * which the list is cleared and the connection ended. The shared state is productType,
 * curConnectionTime, googlePurchases and the single billingClient, and initToStart is the entry
 * point.
 */
package com.velsavik.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GooglePurchase;
import com.velsavik.sdk.billing.bean.OrderInfo;
import com.velsavik.sdk.billing.bean.Pur;
import com.velsavik.sdk.billing.storage.PurchaseStorage;
import com.velsavik.sdk.billing.utils.BillingClientUtils;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide singleton that serves as its own listener for billing setup, purchase updates and
 * purchase queries, so every billing result comes back to this one instance.
 */
public class GoatReissueRewardService implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, PurchasesResponseListener {
    private final String TAG = "GoatReissueReward";

    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private volatile static GoatReissueRewardService INSTANCE;

    private GoatReissueRewardService(Activity activity) {
        // Only the application context is kept, so the singleton does not hold on to the Activity.
        this.context = activity.getApplicationContext();
    }

    /**
     * The activity argument is used only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static GoatReissueRewardService getInstance(Activity activity) {
        if (INSTANCE == null) {
            synchronized (GoatReissueRewardService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoatReissueRewardService(activity);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Counts failed connection attempts for retryConnect; initToStart resets it to zero.
     */
    private int curConnectionTime = 0;
    /**
     * Chooses which query runs next and sets each purchase's inAppType flag; it starts as "inapp"
     * and becomes "subs" after the first query result.
     */
    private String productType = "inapp";

    private BillingClient billingClient;
    /**
     * Filled across both query passes, read by index in multipleRequest, and emptied only when
     * that walk reaches its end.
     */
    private List<GooglePurchase> googlePurchases = new ArrayList<>();
    private Context context;

    /**
     * The order matters: reset the retry counter, end any ready connection, then reconnect or
     * query. googlePurchases is not reset here.
     */
    public void initToStart() {
        Log.d(TAG, "initToStart");
        curConnectionTime = 0;
        destroy();
        checkBillingClientIsReady();
    }

    /**
     * Falls back to the lifecycle helper's application context when none was stored.
     */
    public Context getContext() {
        if (context == null) {
            context = LifecycleCallback.CREATE.getApplicationContext();
        }
        return context;
    }

    // Connects if the billing client isn't ready, otherwise queries purchases.
    private void checkBillingClientIsReady() {
        Log.d(TAG, "checkBillingClientIsReady");
        if (billingClient != null) {
            if (!billingClient.isReady()) {
                initConnection();
            } else {
                queryPurchases();
            }
        } else {
            initConnection();
        }
    }

    /**
     * Builds a fresh client on every call and replaces the old reference. If no context can be
     * found, the call counts as a failed attempt through retryConnect.
     */
    public void initConnection() {
        if (context == null) {
            context = LifecycleCallback.CREATE.getApplicationContext();
            if (context == null) {
                retryConnect();
                Log.e(TAG, "initConnection: context is null");
                return;
            }
        }

        billingClient = BillingClient
                .newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // The connection result arrives in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * Only a ready client is ended, and the reference is kept; checkBillingClientIsReady will then
     * see it as not ready and build a new one.
     */
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient != null && billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    private void retryConnect() {
        // Retry to connect Google billing service.
        this.curConnectionTime++;
        // Example: after initToStart the counter is 0. The first failure makes it 1 and retries,
        // the second makes it 2 and retries, and the third makes it 3 and stops, so at most three
        // attempts fail.
        if (this.curConnectionTime < 3) {
            checkBillingClientIsReady();
        } else {
            // Destroy the connection.
            destroy();
            Log.d(TAG, "Google服务连接状态:无法连接，行为终止");
        }
    }

    /**
     * Requires billingClient to be non-null; the results go to onQueryPurchasesResponse with the
     * current productType.
     */
    public void queryPurchases() {
        Log.e(TAG, "queryPurchases查询商品: " + productType);
        billingClient.queryPurchasesAsync(QueryPurchasesParams
                .newBuilder()
                .setProductType(productType)
                .build(), this);
    }

    private boolean isInAppType() {
        // An empty productType is reset to "inapp", and the method returns true because the
        // assignment result is non-null.
        return TextUtils.isEmpty(productType) ? (productType = "inapp") != null : TextUtils.equals("inapp", productType);
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // Any response code other than OK counts as a failed attempt.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Google服务连接成功");
            // Each successful setup starts again with the in-app pass.
            productType = "inapp";
            queryPurchases();
        } else {
            retryConnect();
        }
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // An empty result still reaches the type switch below, so an empty in-app result still
        // leads to the subscription query.
        if (list.isEmpty()) {
            Log.d(TAG, "未查询到待消费/确定商品");
        } else {
            for (Purchase purchase : list) {
                if (purchase != null) {
                    Log.e(TAG, "查询到的商品: " + purchase);
                    String originalJson = purchase.getOriginalJson();
                    // Fields are parsed from the purchase JSON, and the state, signature and raw
                    // JSON are copied from the Purchase object.
                    Pur pur = BillingClientUtils.getGson().fromJson(originalJson, Pur.class);
                    pur.originalJson = purchase.getOriginalJson();
                    pur.signature = purchase.getSignature();
                    pur.purchaseTransformState = purchase.getPurchaseState();
                    // Read before productType changes, so this is true on the in-app pass and
                    // false on the subscription pass.
                    pur.inAppType = isInAppType();
                    // Products ending in ".pre" or ".rew" are skipped on both passes. The state
                    // check below runs only on the in-app pass.
                    if (pur.productId.endsWith(".pre")
                            || pur.productId.endsWith(".rew")) {
                        // Skip ".pre" and ".rew" products.
                        continue;
                    } else {
                        if (isInAppType()) {
                            if (purchaseInvalid(pur)) {
                                // Skip purchases that are not in the purchased state.
                                continue;
                            }
                        }
                    }
                    // To ignore which order status already acknowledged.
                    if (pur.productId.endsWith(".sub")) {
                        // A subscription that is already acknowledged needs no further work.
                        if (purchase.isAcknowledged()) {
                            Log.d(TAG, "查询到已经确定的订阅商品[" + pur.productId + "],确认状态:" + purchase.isAcknowledged());
                            continue;
                        }
                    }
                    // The purchase is kept only if an order id can be found for it.
                    addToList(pur, purchase);
                } else {
                    Log.d(TAG, "未查询到待消费商品:null");
                }
            }
        }
        // Example: the in-app pass keeps 2 purchases, productType becomes "subs" and a second
        // query runs; that pass keeps 1, so processing starts at index 0 of a 3-item list.
        if (isInAppType()) {
            productType = "subs";
            queryPurchases();
        } else {
            multipleRequest(0);
        }
    }

    private boolean purchaseInvalid(Pur pur) {
        Log.d(TAG, "PurchasesUpdate - 支付状态: "
                + pur.purchaseState
                + " — " + pur.purchaseTransformState);
        // Only the PURCHASED state passes; UNSPECIFIED, PENDING and any other state are rejected,
        // each with its own log.
        if (pur.purchaseTransformState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            Log.d(TAG, "Your last purchase state is unspecified,please concat the Google Play");
            return true;
        } else if (pur.purchaseTransformState == Purchase.PurchaseState.PENDING) {
            Log.d(TAG, "Your purchase state is pending,please try it again later.");
            return true;
        } else if (pur.purchaseTransformState != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "Your purchase state is not purchased");
            return true;
        }
        return false;
    }

    private void addToList(Pur pur, Purchase purchase) {
        // The order id comes from the purchase JSON first; if that is empty, local storage is
        // looked up by the original JSON.
        String goatOrderId = pur.getGoatOrderId();
        if (TextUtils.isEmpty(goatOrderId)) {
            goatOrderId = BillingClientUtils.queryGoatOrderIdFromLocalPurchase(context, purchase.getOriginalJson());
        }

        if (TextUtils.isEmpty(goatOrderId)) {
            // Without a local order id the purchase can't be verified, so it is not added.
            Log.d(TAG, "待消费/确定品本地订单号未查询到,无法确认");
        } else {
            Log.d(TAG, "查询到待消费/确定的商品：" + pur.productId + ",对应的商品本地订单号:" + goatOrderId);
            GooglePurchase googlePurchase = new GooglePurchase(pur.productId);
            googlePurchase.setGoatOrderId(goatOrderId);
            googlePurchase.setSkuId(pur.productId);
            googlePurchase.setPurchaseToken(pur.purchaseToken);
            googlePurchase.setOriginalJson(purchase.getOriginalJson());
            googlePurchase.setSignature(purchase.getSignature());
            googlePurchase.setInAppType(pur.inAppType);
            googlePurchases.add(googlePurchase);
        }
    }

    /**
     * Purchases are handled one at a time because each async step calls this with the next index.
     * With an empty list it clears the list and ends the connection at once.
     */
    private void multipleRequest(int index) {
        if (index < googlePurchases.size()) {
            acknowledgeAndConsume(index);
        } else {
            googlePurchases.clear();
            destroy();
        }
    }

    /**
     * In-app purchases are consumed; subscriptions take the acknowledge path.
     */
    private void consumeOrAcknowledge(GooglePurchase purchase, int index) {
        if (purchase.isInAppType()) {
            consumeSku(index, purchase.getPurchaseToken());
        } else {
            acknowledgePurchase(index);
        }
    }

    private void consumeSku(final int index, String purchaseToken) {
        try {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                    Log.d(TAG, "内购商品消费结果:" + billingResult.getResponseCode());
                    // Moves to the next purchase whatever the consume response code was.
                    multipleRequest(index + 1);
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes no billing call; it logs and moves to the next index.
     */
    private void acknowledgePurchase(int index) {
        Log.d(TAG, "acknowledgePurchase - 订阅商品的验单成功，服务端已确认订阅");
        multipleRequest(index + 1);
    }

    private void acknowledgeAndConsume(final int index) {
        // The verification request carries the stored order id, signature, original JSON and the
        // "GooglePlay" channel.
        final GooglePurchase googlePurchase = googlePurchases.get(index);
        try {
            GoatIDispatcherCallback callback = new GoatIDispatcherCallback<OrderInfo>() {
                @Override
                public void onSuccess(String requestId, OrderInfo orderInfo) {

                    // Report the revenue event to third-party tracking.
                    try {
                        GoatPay goatPay = new GoatPay();
                        goatPay.setAmount(orderInfo.amount);
                        goatPay.setCurrency(orderInfo.currency);
                        // Revenue uses the amount and currency returned by the server. Errors are
                        // caught so tracking never blocks the consume step.
                        SDKTrackManager.getInstance().trackRevenueEvent(context, goatPay);
                        Log.d(TAG, "商品已确认，上报第三方");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Remove the verified purchase from local storage.
                        PurchaseStorage.getInstance(context).delete(googlePurchase.getOriginalJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Every purchase in the list was added with a non-empty order id, so this
                    // branch normally leads to consumeOrAcknowledge.
                    if (TextUtils.isEmpty(googlePurchase.getGoatOrderId())) {
                        // No local order id: move on to the next purchase.
                        multipleRequest(index + 1);
                    } else {
                        consumeOrAcknowledge(googlePurchase, index);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (!TextUtils.isEmpty(googlePurchase.getGoatOrderId())) {
                        // Only these two server codes, which the log says mean the order was
                        // already verified, lead to consume or acknowledge. Any other failure
                        // skips the purchase and leaves it unconsumed.
                        if (code == 1014
                                || code == 1011) {
                            Log.d(TAG, "订单已被确认，此次是重新发起的校验请求");
                            // if the order verification completed then to acknowledge or consume purchase item.
                            consumeOrAcknowledge(googlePurchase, index);
                            return;
                        }
                    }

                    multipleRequest(index + 1);
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, String.valueOf(e.getMessage()));
                    if (TextUtils.isEmpty(googlePurchase.getGoatOrderId())) {
                        // No local order id: move on to the next purchase.
                        multipleRequest(index + 1);
                    } else {
                        consumeOrAcknowledge(googlePurchase, index);
                    }
                }
            };
            Log.d(TAG, "发起校验订单请求");
            // The request is asynchronous; the callback above decides the next step and continues
            // the chain.
            GoatHttpApi.verifyReceiptDataWithOrderId(context, new VerifyReceiptDataWithOrderId(googlePurchase.getGoatOrderId(), googlePurchase.getSignature(), googlePurchase.getOriginalJson(), "GooglePlay"), callback, new TypeToken<Resp<OrderInfo>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
