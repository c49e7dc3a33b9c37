/*
 * Runs one Google Play subscription purchase from start to finish. It takes the order details from
 * the "pay" extra and keeps a copy in a file cache under "subscribe". It then reacts, step by
 * step, to the LiveData published by SubscriptionClient: connect, check the subscription feature,
 * query existing purchases, and either verify a matching unacknowledged purchase with the server
 * or create a server order and launch the billing flow. Purchase updates are verified through
 * GoatBilling. Each finishing branch ends in doPurchaseFailureCallback or purchaseSuccessCallback,
 * which dismiss the loading view, notify the client's purchase callback and finish the activity.
 */
package com.velsavik.sdk.billing;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.billing.bean.BillingResponse;
import com.velsavik.sdk.billing.bean.GPPay;
import com.velsavik.sdk.billing.bean.OrderInfo;
import com.velsavik.sdk.billing.bean.Pur;
import com.velsavik.sdk.billing.clients.SubscriptionClient;
import com.velsavik.sdk.billing.storage.PurchaseStorage;
import com.velsavik.sdk.billing.utils.BillingClientUtils;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.functions.Consumer;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.CreateOrder;
import com.velsavik.sdk.views.ViewManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Class description: 该类用户顶层托管Google Subscription服务
 */
public class GoatSubscriptionActivity extends AppCompatActivity {

    private static final String TAG = "GoatSubscriptionActive";

    /**
     * Every client access in this activity goes through this helper, which passes the application
     * context rather than the activity.
     */
    private SubscriptionClient client() {
        return SubscriptionClient.getInstance(getApplication());
    }

    /**
     * Order and role details for the current purchase; it can be null, in which case hasGpPay
     * tries to reload it from the "subscribe" cache entry.
     */
    private GPPay gpPay;

    private final int maxConnectionTimes = 3;

    /**
     * Counts failed connection reports; with the limit of 3, the first and second failures call
     * create() again and the third reports failure and finishes.
     */
    private int currentConnectionTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //重置接口中保存的数据
        resetGpPay();

        // resetGpPay has already cleared the field and the cached copy, so a stale order from an
        // earlier run cannot be reloaded by hasGpPay.
        this.gpPay = (GPPay) getIntent().getSerializableExtra("pay");

        // With no order there is nothing to buy, so the flow ends before any observer is
        // registered or the client is created.
        if (gpPay == null) {
            doPurchaseFailureCallback("Order info is not set");
            return;
        }

        // Persist right away so hasGpPay can restore the order if the field is lost later in the
        // flow.
        saveGpPay();

        // Observers are registered before the client is attached and created, so the whole chain
        // below is in place when results start arriving.
        handlerObserver();

        // The client receives this activity's lifecycle events in addition to the explicit create
        // and destroy calls.
        getLifecycle().addObserver(client());

        // Starts the connection; the outcome comes back through connectionStatus.
        client().create();

        // The loading view stays up until a success or failure path dismisses it.
        ViewManager.showLoading(this, "Loading...");

        Log.d(TAG, "开始链接Google服务");
    }

    @Override
    protected void onDestroy() {
        // Tears down the client connection when the activity goes away for any reason, including
        // after finish().
        client().destroy();
        Log.d(TAG, "断开Google服务链接");
        super.onDestroy();
    }

    /**
     * 处理所有观察目标
     **/
    private void handlerObserver() {

        // A true status moves on to the feature check; a false status counts as one failed attempt
        // toward maxConnectionTimes.
        client().connectionStatus.observe(this, b -> {
            Log.d(TAG, "Google服务连接状态: " + b);
            if (b) {
                client().checkFeatureSupported();
            } else {
                currentConnectionTime += 1;
                if (currentConnectionTime < maxConnectionTimes) {
                    client().create();
                } else {
                    Log.d(TAG, "Google服务链接状态:无法链接，行为终止");
                    doPurchaseFailureCallback("Google Play connection fail,Please try it again later.");
                }
            }
        });

        // A null result is handled the same as a non-OK code and ends the flow as unsupported.
        client().supportResult.observe(this, result -> {
            if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                client().queryPurchases();
            } else {
                doPurchaseFailureCallback("Google Play unsupported feature: subscription, please update Play Sore");
            }
        });

        /** 查询当前用户交易结果 **/
        client().queryPurchases.observe(this, list -> {
            // No purchases on record means a fresh purchase: create an order, then query the SKU
            // and launch billing.
            if (list == null || list.size() == 0) {
                Log.d(TAG, "未查询到待消费商品:0");
                launchBillingFlowWithQuerySkuDetail();
            } else {

                // Needed because findCurrentPurchase compares against gpPay's SKU id.
                if (!hasGpPay()) {
                    doPurchaseFailureCallback("Can not create the order");
                    return;
                }

                // Only a purchase whose productId equals the requested SKU counts; any other owned
                // item is ignored here.
                final Pur pur = findCurrentPurchase(list);

                if (pur == null) {
                    Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品:null");
                    launchBillingFlowWithQuerySkuDetail();
                } else {
                    Log.d(TAG, "QueryExitPurchases -  查询到商品[" + pur.productId + "]");

                    //验证交易状态
                    if(purchaseInvalid(pur)){
                        // purchaseInvalid has already reported the failure and finished the
                        // activity.
                        return;
                    }

                    Log.d(TAG, "QueryExitPurchases -  查询到购买交易商品,确认状态:" + pur.acknowledged);

                    // An acknowledged purchase of the same SKU is already active, so a new
                    // purchase is refused.
                    if (pur.acknowledged) {
                        doPurchaseFailureCallback("The user already owns this item");
                    } else {

                        // An order id carried by the purchase record means it came from an earlier
                        // order request and can be verified directly.
                        final String orderID = pur.getGoatOrderId();

                        //goatOrderID不为空说明是由本地接口请求订单支付，直接进行验证
                        if (!TextUtils.isEmpty(orderID)) {

                            Log.d(TAG, "QueryExitPurchases -  查询到待消费商品订单ID号:" + orderID);

                            orderVerifyAcknowledge(orderID, pur);

                        } else {

                            // Otherwise, look up an order id saved locally for the same original
                            // JSON receipt.
                            final String localCacheOrderId = BillingClientUtils.queryGoatOrderIdFromLocalPurchase(this, pur.originalJson);

                            if (TextUtils.isEmpty(localCacheOrderId)) {

                                // No order id anywhere, so a new server order is created and its
                                // id is used to verify the existing purchase.
                                Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品本地订单号，使用最新订单号:" + localCacheOrderId);

                                generateOrder(new Consumer<String>() {
                                    @Override
                                    public void accept(String s) throws Throwable {
                                        orderVerifyAcknowledge(s, pur);
                                    }
                                });

                            } else {

                                orderVerifyAcknowledge(localCacheOrderId, pur);
                            }

                        }
                    }
                }

            }
        });

        /** 订阅实例 **/
        client().querySku.observe(this, new Observer<BillingResponse>() {
            @Override
            public void onChanged(BillingResponse billingResponse) {

                // An OK result from the SKU query leads straight into launching the billing flow
                // for the cached order.
                Log.e(TAG, "querySku onChanged: " + billingResponse.code + "__" + billingResponse.message);

                if (billingResponse.code == BillingClient.BillingResponseCode.OK) {
                    if (!hasGpPay()) {
                        doPurchaseFailureCallback("gpPay is null,please try it again.");
                        return;
                    }
                    client().launchBillingFlow(GoatSubscriptionActivity.this, gpPay.getSkuId(), gpPay.getUserId(), gpPay.getObfuscatedProfileId());
                } else {
                    doPurchaseFailureCallback(billingResponse.message);
                }
            }
        });

        /** 执行购买流 **/
        client().launchResult.observe(this, new Observer<BillingResponse>() {
            @Override
            public void onChanged(BillingResponse billingResponse) {
                // Code 0 is BillingResponseCode.OK; here it only logs a tracking event, because
                // the purchase result arrives later through other observers.
                if(billingResponse.code == 0){
                    try {
                        SDKTrackManager.getInstance().trackEvent(getApplicationContext(), "open_pay_interface");
                    }catch (Exception e){
                       e.printStackTrace();
                    }
                }else{
                    doPurchaseFailureCallback(billingResponse.message);
                }
            }
        });

        /** 购买流异常(Google显示的异常信息) **/
        client().purchaseError.observe(this, result -> {
            // ITEM_ALREADY_OWNED still ends the flow as a failure, but without the toast.
            doPurchaseFailureCallback(result.message,result.code != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
        });

        /** 购买流程 **/
        client().purchasesSuccess.observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                /**
                 * 如果purchases不为空，应该需要在所有的购买记录中找到本次购买的订单
                 **/
                if (purchases == null || purchases.size() == 0) {
                    // An empty update after a purchase cannot be matched to this order, so the
                    // flow fails.
                    Log.d(TAG, "PurchasesUpdate - 没有任何购买的商品");
                    doPurchaseFailureCallback("You don't have any purchases");
                } else {
                    // The order may have been lost, so it is restored from the cache before
                    // matching.
                    if (!hasGpPay()) {
                        doPurchaseFailureCallback("Can not create the order");
                        return;
                    }
                    //查找当前交易
                    final Pur pur = findCurrentPurchase(purchases);

                    // Purchases were returned, but none matches the requested SKU.
                    if (pur == null) {
                        Log.d(TAG, "PurchasesUpdate -  未查询到购买的商品");
                        doPurchaseFailureCallback("Your purchase is not match the process");
                    } else {

                        // Only the PURCHASED state continues; other states have already been
                        // reported and finished.
                        if (purchaseInvalid(pur)) {
                            return;
                        }
                        //确认状态为真，则已经确认
                        if (pur.acknowledged) {
                            // Already acknowledged, so no server verification is needed and the
                            // flow succeeds immediately.
                            Log.d(TAG, "此订阅商品 - 已经确定");
                            purchaseSuccessCallback();
                        } else {

                            // Replaces the loading text while the server verifies the purchase.
                            ViewManager.showLoading(GoatSubscriptionActivity.this, "Pending...");

                            String orderID = pur.getGoatOrderId();

                            //未查询到已购商品订单ID号
                            if (TextUtils.isEmpty(orderID)) {

                                //使用接口传递的订单ID号
                                orderID = gpPay.getOrderId();

                                // The fallback id is the one generateOrder stored before launching
                                // billing. The receipt and signature are copied into gpPay and
                                // written to the cache and to PurchaseStorage, so they survive if
                                // verification does not complete.
                                Log.d(TAG, "PurchasesUpdate - 未查询到已购商品订单ID号，将订单和票据存本地");

                                //返回的票据信息，本地保存
                                gpPay.setSignature(pur.signature);
                                gpPay.setReceiptData(pur.originalJson);

                                saveGpPay();

                                try {
                                    //购买成功后的票据存本地
                                    PurchaseStorage.getInstance(GoatSubscriptionActivity.this).add(gpPay);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Log.d(TAG, "PurchasesUpdate -  查询到已购商品订单ID号:" + orderID);
                            }

                            // Both branches converge here with an order id and the matched
                            // purchase.
                            orderVerifyAcknowledge(orderID, pur);
                        }
                    }
                }
            }
        });
    }

    /**
     * 查找当前购买的交易
     **/
    private Pur findCurrentPurchase(List<Purchase> list) {

        // Returns the first purchase whose productId matches gpPay's SKU id, or null if none
        // matches; callers must ensure gpPay is set.
        Pur cur = null;

        for (Purchase purchase : list) {

            String recordJson = purchase.getOriginalJson();

            Pur pur = GsonUtils.GSON.fromJson(recordJson, Pur.class);

            Log.e(TAG, "findCurrentPurchase: " + pur);

            if (pur.productId.equals(gpPay.getSkuId())) {
                //购买成功需要用到的票据信息
                pur.originalJson = purchase.getOriginalJson();
                pur.signature = purchase.getSignature();
                // The state is taken from Purchase.getPurchaseState() instead of the parsed
                // purchaseState, and purchaseInvalid checks only this copied value.
                pur.purchaseTransformState = purchase.getPurchaseState();
                cur = pur;
                break;
            }
        }

        return cur;
    }

    /**
     * 本次交易是否有效，目前只有已购买状态的才算有效
     **/
    private boolean purchaseInvalid(Pur pur) {

        Log.d(TAG, "PurchasesUpdate - 支付状态: " + pur.purchaseState + " — " + pur.purchaseTransformState);

        // Returns true after reporting a failure and finishing for UNSPECIFIED_STATE, PENDING or
        // any other non-PURCHASED state, so callers only need to return.
        if (pur.purchaseTransformState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            doPurchaseFailureCallback("Your purchase state is unspecified,please concat the Google Play");
            return true;
        } else if (pur.purchaseTransformState == Purchase.PurchaseState.PENDING) {
            doPurchaseFailureCallback("Your purchase state is pending,please try it again later.");
            return true;
        } else if (pur.purchaseTransformState != Purchase.PurchaseState.PURCHASED) {
            doPurchaseFailureCallback("Your purchase state is not purchased");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 生成本次购买的订单
     **/
    private void generateOrder(Consumer<String> consumer) {

        if (!hasGpPay()) {
            doPurchaseFailureCallback("gpPay is null,please try it again.");
            return;
        }

        // Builds the create-order request from the cached order and role details.
        final CreateOrder createOrder = gpPay.toCreateOrder();

        GoatHttpApi.createOrder(this, createOrder, new GoatIDispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String msg, OrderInfo orderInfo) {
                // An empty order id from the server is treated as a failure even though the call
                // succeeded.
                if (TextUtils.isEmpty(orderInfo.orderId)) {
                    doPurchaseFailureCallback("Can not create the order");
                } else {

                    // The response arrives asynchronously, so gpPay is checked again before it is
                    // written.
                    if (!hasGpPay()) {
                        doPurchaseFailureCallback("gpPay is null,please try it again.");
                        return;
                    }
                    // Stores and persists the new id; this is the value purchasesSuccess falls
                    // back to when the purchase record carries no order id.
                    gpPay.setOrderId(orderInfo.orderId);
                    saveGpPay();
                    Log.d(TAG, "创建订单成功，订单ID: " + orderInfo.orderId);
                    // Errors thrown by the continuation are printed and swallowed, so no failure
                    // path is reached from here.
                    if (consumer != null) {
                        try {
                            consumer.accept(orderInfo.orderId);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                doPurchaseFailureCallback(msg);
            }

            @Override
            public void onError(Exception e) {
                doPurchaseFailureCallback(e.getMessage());
            }
        }, new TypeToken<Resp<OrderInfo>>() {
        });
    }

    /**
     * Order first, purchase second: a server order must exist before the SKU query and billing
     * flow start, and their results come back through querySku and launchResult.
     */
    private void launchBillingFlowWithQuerySkuDetail() {

        if (!hasGpPay()) {
            doPurchaseFailureCallback("gpPay is null,please try it again.");
            return;
        }

        final String skuId = gpPay.getSkuId();
        if (TextUtils.isEmpty(skuId)) {
            doPurchaseFailureCallback("Sku ID is not set,please try it again.");
        } else {

            generateOrder(new Consumer<String>() {
                @Override
                public void accept(String s) throws Throwable {
                    client().querySkuDetailOrLaunchBillFlow(GoatSubscriptionActivity.this, skuId, gpPay.getUserId(), gpPay.getObfuscatedProfileId());
                }
            });
        }

    }

    /**
     * Verifies the purchase with the server under the given order id; each outcome ends the
     * activity through a success or failure callback.
     */
    final void orderVerifyAcknowledge(String orderID, final Pur purchase) {

        final GoatIDispatcherCallback callback = new GoatIDispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String msg, OrderInfo orderInfo) {

                //上报第三方收入事件
                try {
                    // Revenue is reported using the amount and currency returned by the server,
                    // not values from the purchase.
                    GoatPay goatPay = new GoatPay();
                    goatPay.setAmount(orderInfo.amount);
                    goatPay.setCurrency(orderInfo.currency);
                    SDKTrackManager.getInstance().trackRevenueEvent(getApplicationContext(), goatPay);
                    Log.d(TAG, "QueryExitPurchases - 商品已确认，上报第三方");
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    // The locally stored purchase entry matching this receipt JSON is removed once
                    // verification succeeds.
                    PurchaseStorage.getInstance(GoatSubscriptionActivity.this).delete(purchase.originalJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                purchaseSuccessCallback();
            }

            @Override
            public void onFailure(int code, String msg) {
                // These two codes count as success, matching the log text; unlike onSuccess, no
                // revenue event is sent and the stored purchase is not deleted.
                if (code == 1014 || code == 1011) {
                    Log.d(TAG, "QueryExitPurchases - 订单已被确认，此次是重新发起的校验请求");
                    purchaseSuccessCallback();
                } else {
                    doPurchaseFailureCallback(msg);
                }
            }

            @Override
            public void onError(Exception e) {
                doPurchaseFailureCallback(e.getMessage());
            }
        };

        Log.d(TAG, "QueryExitPurchases - 发起校验订单请求");
        // The retry counter is reset before each verification request so earlier attempts do not
        // use up its retries.
        GoatBilling.getInstance().resetCurRetryTimes();
        GoatBilling.getInstance().verifyPaymentWithoutOrderId(this, orderID, purchase.signature, purchase.originalJson, callback);
    }

    /**
     * Shows the message to the user by default.
     */
    private void doPurchaseFailureCallback(String msg) {
        doPurchaseFailureCallback(msg, true);
    }

    /**
     * Shared failure path: dismiss loading, optionally show a toast, report code 1 with the
     * message to the client's purchase callback on the UI thread, then finish.
     */
    private void doPurchaseFailureCallback(String msg, boolean showToast) {
        ViewManager.dismissLoading();

        if(showToast){
            Toaster.show(this, msg);
        }

        runOnUiThread(() -> {
            GoatIDispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), 1, msg);
        });

        finish();
    }

    /**
     * Shared success path: dismiss loading, then toast and report success with an empty JsonObject
     * on the UI thread before finishing.
     */
    private void purchaseSuccessCallback() {
        ViewManager.dismissLoading();
        runOnUiThread(() -> {
            Toast.makeText(getApplicationContext(), "The purchase process completed successfully", Toast.LENGTH_LONG).show();
            GoatIDispatcherManager.getInstance().onSuccess(client().getPurchaseCallback(), "The purchase process completed successfully", new JsonObject());
        });

        finish();
    }

    /**
     * Desc: 存一份当前的订单和角色信息，防止支付过程中被系统回收
     **/
    private void saveGpPay() {

        // Nothing is written while gpPay is null; serialization or write errors are printed and
        // ignored.
        if (gpPay != null) {
            try {
                String json = BillingClientUtils.getGson().toJson(gpPay);
                Cache.getInstance().getFileCache(getApplicationContext()).writeString("subscribe", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Desc: 判断当前是否有存储的订单和角色信息
     **/
    private boolean hasGpPay() {

        // A missing or empty cache entry, or any read or parse error, yields false and leaves
        // gpPay null; a successful parse restores gpPay.
        if (gpPay == null) {
            try {
                String content = Cache.getInstance().getFileCache(getApplicationContext()).readString("subscribe", "");
                if (TextUtils.isEmpty(content)) {
                    return false;
                } else {
                    gpPay = BillingClientUtils.getGson().fromJson(content, GPPay.class);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Desc: 重置当前订单和角色信息
     **/
    private void resetGpPay() {
        // Clears both the in-memory order and its cached copy, so hasGpPay cannot restore it until
        // saveGpPay runs again.
        gpPay = null;
        try {
            Cache.getInstance().getFileCache(getApplicationContext()).remove("subscribe");
            ViewManager.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty body without a call to super makes the back key do nothing, so the user cannot
     * back out mid-flow; the activity closes through the finish calls in the success and failure
     * paths.
     */
    @Override
    public void onBackPressed() {
    }
}
