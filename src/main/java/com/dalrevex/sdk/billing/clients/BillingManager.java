/*
 * Runs a Google Play in-app purchase for the SDK and reports one outcome per dispatcher.
 * startConnection stores the payment request, also saving it to the file cache under "pay", and
 * connects the billing client if it is not ready. It then looks for an unconsumed purchase of the
 * same product. An owned one is verified with the server and consumed before a new purchase
 * starts; otherwise a server order is created and the Play purchase screen opens with that order
 * id as the profile id. New purchases come back through onPurchasesUpdated, are verified and
 * consumed, and the result is posted on the main thread to the dispatcher given to setDispatcher,
 * which is then cleared.
 */
package com.dalrevex.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.billing.UnionBilling;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.lifecycle.AppLifecycleMonitor;
import com.dalrevex.sdk.storage.CommonStorage;
import com.dalrevex.sdk.views.ViewManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile BillingManager INSTANCE;
    private static final String TAG = "UnionBillingManager";
    /**
     * Receives at most one result: sendSuccess and sendFailure clear it after use, so it must be
     * set again before each purchase.
     */
    private Dispatcher<JsonObject> currentDispatcher;
    /**
     * All results and the Play launch are posted here so dispatchers and activities are touched on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final BillingClient billingClient;
    /**
     * Holds the activity passed to launchBillingFlow; finishActivity clears it, after which
     * getActivity falls back to the lifecycle monitor's current activity.
     */
    private WeakReference<Activity> weakReference;
    private GPPay gpPay;
    private final AtomicInteger reconnectCount = new AtomicInteger(0);

    // 防重：正在处理的 Token 集合
    private final Set<String> processingTokens = Collections.synchronizedSet(new HashSet<>());

    private BillingManager(Application am) {
        // Registers this object as the purchase listener; pending one-time purchases are enabled,
        // and pending ones reach the PENDING branch of queryAndProcessPurchases.
        billingClient = BillingClient.newBuilder(am)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * The Application is used only on the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static BillingManager getInstance(Application am) {
        if (INSTANCE == null) {
            synchronized (BillingManager.class) {
                if (INSTANCE == null) INSTANCE = new BillingManager(am);
            }
        }
        return INSTANCE;
    }

    public synchronized void setDispatcher(Dispatcher<JsonObject> dispatcher) {
        this.currentDispatcher = dispatcher;
    }

    /**
     * Call setDispatcher first, since every path out of here ends in sendSuccess or sendFailure.
     */
    public void startConnection(GPPay pay) {
        // Clears the old request and its cached copy before the new one is stored, so a failed
        // save cannot leave the old product in the cache.
        resetGpPay();
        this.gpPay = pay;
        saveGpPay();

        if (billingClient.isReady()) {
            queryAndProcessPurchases();
        } else {
            try {
                // The result arrives in onBillingSetupFinished or onBillingServiceDisconnected.
                billingClient.startConnection(this);
            } catch (Exception e) {
                // A throwing connect is reported the same way as a dropped connection, as failure
                // code -1.
                onBillingServiceDisconnected();
            }
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // A successful setup resets the reconnect counter.
            reconnectCount.set(0);
            queryAndProcessPurchases();
        } else {
            sendFailure(billingResult.getResponseCode(), "startConnection:" + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        sendFailure(-1, "startConnection: Google Play connection fail, Please try it again later.");
    }

    /**
     * 核心：校验与消耗逻辑恢复 (QueryExitPurchases)
     */
    public void queryAndProcessPurchases() {
        // Only INAPP purchases are checked, matching the product type used when launching the
        // flow.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, list) -> {
                    // A non-OK query result posts no result to the dispatcher.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (!list.isEmpty()) {
                            Purchase purchase = null;
                            // Takes the first owned purchase whose product list contains the
                            // requested SKU; purchases of other products are ignored.
                            for (Purchase p : list) {
                                if (p.getProducts().contains(gpPay.getSkuId())) {
                                    purchase = p;
                                    break;
                                }
                            }
                            if (purchase == null) {
                                Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品:null");
                                createOrderAndLaunch();
                                return;
                            }
                            // The numeric cases follow Purchase.PurchaseState: 0 unspecified, 1
                            // purchased, 2 pending.
                            switch (purchase.getPurchaseState()) {
                                case 0:
                                    sendFailure(-1, "Your last purchase state is unspecified,please concat the Google Play");
                                    break;
                                case 1:
                                    // 发现未消耗商品，进入校验消耗流程
                                    verifyAndConsume(purchase, false, true);
                                    break;
                                case 2:
                                    sendFailure(-1, "Your last purchase state is pending,please try it again later.");
                                    break;
                            }
                        }else createOrderAndLaunch();
                    }
                }
        );
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        int code = billingResult.getResponseCode();
        // Each purchase in the list is verified separately; a null list with OK falls to the final
        // error branch.
        if (code == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                verifyAndConsume(purchase, true, false);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            sendFailure(code, "User Canceled");
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d(TAG, "Item already owned detected in callback, triggering recovery...");
            // 关键：当前商品已拥有，立即开启恢复查询
            queryAndProcessPurchases();
            sendFailure(code, "You already own this item. We are restoring it, please try again later.");
        } else {
            sendFailure(code, "Google Play Error: " + billingResult.getDebugMessage());
        }
    }



    private void createOrderAndLaunch() {
        // Reloads the request from the file cache if the field is empty, as when the process was
        // recreated.
        if (!hasGpPay()) {
            sendFailure(-1, "gpPay is null,please try it again.");
            return;
        }

        CreateOrder request = new CreateOrder();
        request.setSkuId(gpPay.getSkuId());
        // The amount is sent to the server as text by string concatenation.
        request.setAmount(gpPay.getAmount() + "");
        request.setCurrency(gpPay.getCurrency());
        request.setServerId(gpPay.getServerId());
        request.setServerName(gpPay.getServerName());
        request.setRoleId(gpPay.getRoleId());
        request.setRoleName(gpPay.getRoleName());
        request.setCpOrderId(gpPay.getCpOrderId());
        request.setPayWay("GooglePlay");
        request.setExt(gpPay.getExt());

        UnionHttpApi.createOrder(
                getActivity(),
                request,
                new DispatcherCallback<OrderInfo>() {
                    @Override
                    public void onSuccess(String msg, OrderInfo result) {
                        // The loading view is dismissed only on this path before the Play UI
                        // opens.
                        ViewManager.dismissLoading();
                        if (result == null || TextUtils.isEmpty(result.orderId)) {
                            sendFailure(-1, "Create order failed: response empty");
                            return;
                        }
                        launchBillingFlow(
                                getActivity(),
                                gpPay.getSkuId(),
                                gpPay.getUserId(),
                                result.orderId
                        );
                    }

                    @Override
                    public void onFailure(final int code, final String error) {
                        sendFailure(code,error);
                    }

                    @Override
                    public void onError(Exception e) {
                        sendFailure(-1,e.getMessage());
                    }
                },
                new TypeToken<Resp<OrderInfo>>() {
                }
        );
    }

    /**
     * 异步校验并自动消耗 (fromGooglePlay 为 true 表示来自购买回调，
     * autoLaunchIfConsumed 为 true 表示消耗后重新拉起购买)
     */
    private void verifyAndConsume(Purchase purchase, boolean fromGooglePlay, boolean autoLaunchIfConsumed) {
        // Pending and unspecified purchases are skipped here and left for a later query.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;

        String token = purchase.getPurchaseToken();
        // Check and add are two steps on a synchronized set; callers run on billing-client
        // callbacks.
        if (processingTokens.contains(token)) return;
        processingTokens.add(token);

        // This is the server order id set in launchBillingFlow, not Google's order id.
        String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        Log.d(TAG, "Verifying purchase: GoogleID=" + purchase.getOrderId() + ", UnionID=" + orderId);
        UnionBilling.getInstance().verifyPaymentWithoutOrderId(getActivity(), orderId, purchase.getSignature(), purchase.getOriginalJson(), new DispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String msg, OrderInfo result) {
                // Tracking errors are caught so a revenue-report failure never stops the consume
                // below.
                try {
                    UnionPay pay = new UnionPay();
                    pay.setAmount(result.amount);
                    pay.setCurrency(result.currency);
                    SDKTrackManager.getInstance().trackRevenueEvent(getActivity(), pay);
                    Log.d(TAG, "QueryExitPurchases - 商品已确认，上报第三方");
                } catch (Exception e) {
                    Log.i("TAG", "Catch acknowledgeAndConsumeThenLaunchPurchaseFlow Exception");
                }

                consumePurchase(purchase, autoLaunchIfConsumed);

            }

            @Override
            public void onFailure(int code, String err) {

                // The token is released so a later query can retry this purchase.
                processingTokens.remove(token);
                // For codes 1014 and 1011 the purchase is still consumed, as on success.
                if (code == 1014 || code == 1011) {
                    consumePurchase(purchase, autoLaunchIfConsumed);
                } else if (fromGooglePlay) {
                    sendFailure(code, err);
                }

            }

            @Override
            public void onError(Exception e) {

                processingTokens.remove(token);
                if (fromGooglePlay) {
                    sendFailure(-1, e.getMessage());
                }

            }
        });
    }

    private void consumePurchase(Purchase purchase,boolean autoLaunchIfConsumed) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, (br, t) -> {
            // Released whatever the outcome, so a failed consume can be retried by the next query.
            processingTokens.remove(purchase.getPurchaseToken());

            if (br.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // On the recovery path a consume only clears the old purchase; the requested
                // purchase is made by a new order.
                if (autoLaunchIfConsumed) {
                    createOrderAndLaunch(); // 消耗掉恢复的订单后，重新拉起购买
                } else {
                    JsonObject json = new JsonObject();
                    // Success carries Google's order id, not the server order id.
                    json.addProperty("orderId", purchase.getOrderId());
                    sendSuccess(json);
                }
            } else {
                sendFailure(br.getResponseCode(), "Consume failed: " + br.getDebugMessage());
            }
        });
    }

    private void launchBillingFlow(Activity activity, String skuId, String userId, String orderId) {
        // Saved so the activity is finished once the result is sent.
        weakReference = new WeakReference<>(activity);
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(skuId).setProductType(BillingClient.ProductType.INAPP).build()
                )).build();

        // Launching the billing flow must run on the UI thread, so the details callback is moved
        // to the main handler.
        billingClient.queryProductDetailsAsync(queryParams, (br, list) -> mainHandler.post(() -> {
            if (br.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                // One product was requested, so the first entry is the requested SKU.
                ProductDetails details = list.get(0);
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                        .setObfuscatedAccountId(userId)
                        .setObfuscatedProfileId(orderId)
                        .setIsOfferPersonalized(CommonStorage.inEu != 1)
                        .build();
                BillingResult result = billingClient.launchBillingFlow(activity, params);
                // Only a launch failure is reported here; the purchase outcome arrives later in
                // onPurchasesUpdated.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    sendFailure(result.getResponseCode(), "Launch Google UI failed: " + result.getDebugMessage());
                }
            } else {
                sendFailure(br.getResponseCode(), "Product not found or Google Play error.");
            }
        }));
    }

    private void sendSuccess(JsonObject data) {
        mainHandler.post(() -> {
            finishActivity();
            // Locks the same monitor as setDispatcher, so a dispatcher set during delivery is not
            // lost or delivered twice.
            synchronized (BillingManager.this) {
                if (currentDispatcher != null) {
                    DispatcherManager.getInstance().onSuccess(currentDispatcher, "Success", data);
                    currentDispatcher = null;
                }
            }
        });
    }

    private void sendFailure(int code, String msg) {
        mainHandler.post(() -> {
            // Finishes the hosting activity even if no dispatcher is waiting.
            finishActivity();
            synchronized (BillingManager.this) {
                if (currentDispatcher != null) {
                    DispatcherManager.getInstance().onFailure(currentDispatcher, code, msg);
                    currentDispatcher = null;
                }
            }
        });
    }


    private void finishActivity() {
        if (weakReference != null) {
            Activity activity = weakReference.get();
            // Skips finish on an activity already closing or destroyed.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
            weakReference = null;
        }
    }

    private Activity getActivity() {
        if (weakReference != null) {
            return weakReference.get();
        } else {
            return AppLifecycleMonitor.getInstance().getActivity();
        }
    }

    private boolean hasGpPay() {
        if (gpPay == null) {
            try {
                // A blank or missing cache entry means no request; a parse error also returns
                // false.
                String json = Cache.getInstance().getFileCache(getActivity()).readString("pay", "");
                if (TextUtils.isEmpty(json)) {
                    return false;
                }
                gpPay = GsonUtils.parse(json, GPPay.class);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    private void resetGpPay() {
        gpPay = null;
        try {
            // Loading is dismissed inside the try, so a cache error also skips the dismiss.
            Cache.getInstance().getFileCache(getActivity()).remove("pay");
            ViewManager.dismissLoading();
        } catch (Exception e) {
            Log.i("TAG", "Catch Cache remove Exception");
        }
    }

    private void saveGpPay() {
        if (gpPay != null) {
            try {
                // The saved JSON is what hasGpPay reads back if the field is later empty.
                String json = GsonUtils.toJson(gpPay);
                Cache.getInstance().getFileCache(getActivity()).writeString("pay", json);
            } catch (Exception e) {
                Log.i("TAG", "Catch Cache writeString Exception");
            }
        }
    }

}
