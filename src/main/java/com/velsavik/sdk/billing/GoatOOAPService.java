/*
 * Restores Google Play in-app purchases that are paid and acknowledged but not yet consumed. It
 * either lists their product ids or replays each one through server order creation, receipt
 * verification and Google consumption. A caller sets a dispatcher, then calls initToStart with the
 * mode, the role and the expected purchases; that resets state and drives one BillingClient
 * through connect, at most three connection attempts, query and, in consume mode, a sequential
 * chain over the purchase list. The mode, role, list, retry counter and client are instance fields
 * shared by all asynchronous callbacks, so a new initToStart during a running chain changes what
 * that chain sees. Results go through the three do*Callback methods, which end the billing
 * connection and post on the current activity's UI thread.
 */
package com.velsavik.sdk.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GooglePurchase;
import com.velsavik.sdk.billing.bean.OrderInfo;
import com.velsavik.sdk.billing.bean.Pur;
import com.velsavik.sdk.billing.utils.BillingClientUtils;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.CreateOrder;
import com.velsavik.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.velsavik.sdk.views.ViewManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the connection listener and the purchase listener for each BillingClient it builds,
 * so setup results arrive in onBillingSetupFinished and drops in onBillingServiceDisconnected.
 */
public class GoatOOAPService implements BillingClientStateListener, PurchasesUpdatedListener {
    private static final String TAG = "GoatOOAPService";
    private BillingClient billingClient;
    private Context context;
    /**
     * Failed connection attempts since the last initToStart; retryConnect compares it against 3.
     */
    private int curConnectionTime = 0;
    /**
     * Receives the final result through GoatIDispatcherManager; it stays null until setCallback
     * and is not reset by initToStart.
     */
    private GoatIDispatcher<List<GooglePurchase>> callback;
    private GoatRole goatRole;
    /**
     * Selects the branch taken after the purchase query; only the exact strings "consume" and
     * "queryPurchase" lead to a result.
     */
    private String operaType = "queryPurchase";//consume or queryPurchase
    /**
     * In consume mode this is the caller's own list: queryPurchases and consumePurchase write into
     * its entries, and the same list is returned on success.
     */
    private List<GooglePurchase> googlePurchaseList = new ArrayList<>();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile GoatOOAPService INSTANCE = null;

    public GoatOOAPService(Context context) {
        // Keeps the application context so the long-lived singleton does not hold an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     */
    public static GoatOOAPService getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (GoatOOAPService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoatOOAPService(context);
                }
            }
        }
        return INSTANCE;
    }

    private Context getContext() {
        // Falls back to the context tracked by LifecycleCallback when none was stored.
        return context == null ? LifecycleCallback.CREATE.getApplicationContext() : context;
    }


    public void setCallback(GoatIDispatcher<List<GooglePurchase>> callback) {
        this.callback = callback;
    }

    /**
     * resetRole runs before the new role is assigned, so the cached role and any loading view from
     * a previous run are cleared even when this run then fails validation.
     */
    public void initToStart(String operaType, GoatRole goatRole, List<GooglePurchase> googlePurchaseList) {
        Log.d(TAG, "initToStart");
        this.operaType = operaType;
        curConnectionTime = 0;
        resetRole();
        this.goatRole = goatRole;
        // A missing role fails consume mode at once; queryPurchase mode may run without a role.
        if (!TextUtils.isEmpty(operaType) && TextUtils.equals("consume", operaType)) {
            if (goatRole == null) {
                doFailureCallback(-1, "goatRole info is not set");
                return;
            }
        }
        // Persisting the role lets hasRole restore it later if the field is null when an order is
        // created.
        saveRole();
        this.googlePurchaseList = googlePurchaseList;
        checkBillingClientIsReady();
    }

    /**
     * Reuses a connected client and queries directly; a missing or disconnected client is rebuilt,
     * since destroy ends the connection after each run.
     */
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


    public void initConnection() {
        // When no context can be found the attempt counts as a connection failure through
        // retryConnect.
        if (context == null) {
            context = LifecycleCallback.CREATE.getApplicationContext();
            if (context == null) {
                retryConnect();
                Log.e(TAG, "initConnection: context is null");
                return;
            }
        }
        // A fresh client is built on every call, replacing the previous reference.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }

    }

    /**
     * Ends the connection only when the client is ready; the reference stays, and
     * checkBillingClientIsReady later sees it as not ready and builds a new one.
     */
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient != null && billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }


    /**
     * Updates from purchase flows are not handled; this class works only from the
     * queryPurchasesAsync results.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

    /**
     * Requires billingClient to be built and connected; it is called from onBillingSetupFinished
     * or from checkBillingClientIsReady once the client is ready.
     */
    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: SkuType.INAPP");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult,
                    List<Purchase> purchases) {
                Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // Consume-mode inputs are checked only after the query returns, and a failed check
                // ends with an error rather than a failure.
                if (TextUtils.equals("consume", operaType)) {
                    if (googlePurchaseList == null || googlePurchaseList.size() == 0 || goatRole == null) {
                        doErrorCallback(new Exception("request parameter error"));
                        return;
                    }
                }
                // An empty purchase list ends the run with a failure in either mode.
                if (purchases.size() == 0) {
                    Log.d(TAG, "未查询到待消费商品:" + 0);
                    destroy();
                    doFailureCallback(-1, "未查询到待消费商品请先前往Google Play兑换商品再查询");
                    return;
                }
                List<GooglePurchase> purchaseList = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (purchase == null) {
                        Log.d(TAG, "未查询到待消费商品:null");
                        continue;
                    }
                    String jsonStr = purchase.getOriginalJson();
                    // The original JSON is parsed into Pur to read the product id, purchase token
                    // and the order id carried by the purchase.
                    Pur pur = BillingClientUtils.getGson().fromJson(jsonStr, Pur.class);
                    if (!pur.productId.endsWith(".rew")) {
                        //过滤非消耗品
                        continue;
                    }
                    // Only purchases in PURCHASED state continue; unspecified, pending and any
                    // other state are skipped with a log.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        Log.d(TAG, "Your last purchase state is unspecified,please concat the Google Play");
                        continue;
                    }

                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        Log.d(TAG, "Your last purchase state is pending,please try it again later.");
                        continue;
                    }
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        Log.d(TAG, "Your last purchase state is not purchased");
                        continue;
                    }
                    // A purchase that already carries an order id is skipped, so only purchases
                    // without one are restored here.
                    String goatOrderId = pur.getGoatOrderId();
                    if (!TextUtils.isEmpty(goatOrderId)) {
                        Log.d(TAG, "查询到待消费商品订单ID号[" + goatOrderId + "]");
                        continue;
                    }
                    Log.d(TAG, "已查询到待消费商品[" + pur.productId + "],确认状态:" + purchase.isAcknowledged());
                    // Only acknowledged purchases are collected; unacknowledged ones pass through
                    // without being recorded in either mode.
                    if (purchase.isAcknowledged()) {
                        Log.d(TAG, "未查询到待消费商品透传的订单号");
                        if (TextUtils.equals("consume", operaType)) {
                            // Every list entry whose sku matches receives this purchase's token,
                            // JSON and signature and is flagged for multipleRequest, so two
                            // entries with the same sku both point at the same purchase.
                            for (GooglePurchase googlePurchase : googlePurchaseList) {
                                if (TextUtils.equals(pur.productId, googlePurchase.getSkuId())) {
                                    googlePurchase.setPurchaseToken(pur.purchaseToken);
                                    googlePurchase.setOriginalJson(purchase.getOriginalJson());
                                    googlePurchase.setSignature(purchase.getSignature());
                                    googlePurchase.setNeedRequestConsume(true);
                                }
                            }
                        } else if (TextUtils.equals("queryPurchase", operaType)) {
                            // Query mode returns only the product id, with no token.
                            purchaseList.add(new GooglePurchase(pur.productId));
                        }
                    }
                }
                // Consume mode hands over to the sequential chain starting at index 0; any other
                // mode value gets no callback.
                if (TextUtils.equals("consume", operaType)) {
                    multipleRequest(0);
                } else if (TextUtils.equals("queryPurchase", operaType)) {
                    destroy();
                    if (purchaseList.size() > 0) {
                        doSuccessCallback("Successfully", purchaseList);
                    } else {
                        doFailureCallback(-1, "未查询到待消费商品请先前往Google Play兑换商品再查询");
                    }
                }
            }
        });
    }


    /**
     * A dropped service connection counts as one failed attempt.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        retryConnect();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // A successful setup goes straight to the query; any other response code counts as a
        // failed attempt.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            queryPurchases();
        } else {
            retryConnect();
        }
    }

    /**
     * curConnectionTime counts from each initToStart, so the first and second failures retry and
     * the third reports failure (1 and 2 are below 3, then 3 stops).
     */
    private void retryConnect() {
        curConnectionTime++;
        if (curConnectionTime < 3) {
            checkBillingClientIsReady();
        } else {
            doFailureCallback(-1, "Google Play connection fail,Please try it again later.");
            Log.d(TAG, "Google服务链接状态:无法链接，行为终止");
        }
    }

    /**
     * Walks googlePurchaseList one index at a time, each async callback calling the next step, so
     * at most one order, verification or consumption is in flight. With three entries where only
     * index 1 is flagged: 0 is skipped, 1 runs generateOrder and its callbacks call
     * multipleRequest(2), 2 is skipped, and 3 equals the size, so the list is cleaned and
     * returned.
     */
    private void multipleRequest(int index) {
        if (index < this.googlePurchaseList.size()) {
            if (this.googlePurchaseList.get(index).isNeedRequestConsume()) {
                generateOrder(index, this.googlePurchaseList.get(index));
            } else {
                multipleRequest(index + 1);
            }
        } else {
            // Reaching the end reports success with the whole list, whether or not each entry's
            // order, verification or consumption succeeded.
            for (GooglePurchase googlePurchase : googlePurchaseList) {
                googlePurchase.clean();
            }
            doSuccessCallback("Successfully", googlePurchaseList);
        }
    }

    /**
     * Creates a server order for one flagged entry; an empty order id, a failure or an error skip
     * to the next index, while a returned order id goes on to verification.
     */
    private void generateOrder(int index, GooglePurchase googlePurchase) {
        // A missing role aborts the entire chain with a failure, not just this entry.
        if (!hasRole()) {
            doFailureCallback(-1, "gpPay is null,please try it again.");
            return;
        }
        CreateOrder createOrder = new CreateOrder();
        // Sku, amount, currency and cp order id come from the caller's entry, while server and
        // role fields come from goatRole.
        createOrder.setSkuId(googlePurchaseList.get(index).getSkuId());
        createOrder.setAmount(googlePurchaseList.get(index).getAmount() + "");
        createOrder.setCurrency(googlePurchaseList.get(index).getCurrency());
        createOrder.setServerId(goatRole.getGoatServerId());
        createOrder.setServerName(goatRole.getGoatServerName());
        createOrder.setRoleId(goatRole.getGoatRoleId());
        createOrder.setRoleName(goatRole.getGoatRoleName());
        createOrder.setCpOrderId(googlePurchaseList.get(index).getCpOrderId());
        // The pay way is read from the GOAT_PLATFORM metadata value.
        createOrder.setPayWay(MetaData.getInstance(getContext()).getValue("GOAT_PLATFORM"));
        createOrder.setExt(goatRole.getGoatExt());
        GoatHttpApi.createOrder(getContext(), createOrder, new GoatIDispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String message, OrderInfo data) {
                if (TextUtils.isEmpty(data.orderId)) {
                    multipleRequest(index + 1);
                } else {
                    checkOrderValid(index, data.orderId, googlePurchase);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG, "createOrder" + message);
                multipleRequest(index + 1);
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "createOrder" + e.getMessage());
                multipleRequest(index + 1);
            }
        }, new TypeToken<Resp<OrderInfo>>() {
        });
    }

    /**
     * Sends the order id with the purchase's signature and original JSON for server verification,
     * then moves to consumption or to the next index depending on the outcome.
     */
    private void checkOrderValid(int index, String orderId, GooglePurchase googlePurchase) {
        GoatIDispatcherCallback<OrderInfo> callback = new GoatIDispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String message, OrderInfo data) {
                /* 检验订单通过后需要进行
                   1.上报收入事件
                   2.调用Google接口消费商品
                 */
                try {
                    // The revenue event is wrapped so that a tracking exception still reaches the
                    // consumption in finally.
                    GoatPay goatPay = new GoatPay();
                    goatPay.setAmount(data.amount);
                    goatPay.setCurrency(data.currency);
                    SDKTrackManager.getInstance().trackRevenueEvent(GoatOOAPService.this.getContext(), goatPay);

                    Log.d(TAG, "商品已确认，上报第三方");
                } catch (Exception e) {
                    Log.i("TAG", "Catch checkOrderValid Exception");
                } finally {
                    //google消费商品
                    consumePurchase(index, googlePurchase.getPurchaseToken());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // 1014 / 1011: the order was already verified, consume it anyway
                if (code == 1014 || code == 1011) {
                    Log.d(TAG, "订单已被确认，此次是重新发起的校验请求");
                    consumePurchase(index, googlePurchase.getPurchaseToken());
                } else {
                    // Any other failure code leaves this purchase unconsumed and continues with
                    // the next entry.
                    Log.d(TAG, message);
                    multipleRequest(index + 1);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, e.getMessage());
                multipleRequest(index + 1);
            }
        };
        Log.d(TAG, "发起校验订单请求");
        VerifyReceiptDataWithOrderId request = new VerifyReceiptDataWithOrderId(orderId, googlePurchase.getSignature(), googlePurchase.getOriginalJson(), "GooglePlay");
        GoatHttpApi.verifyReceiptDataWithOrderId(getContext(), request, callback, new TypeToken<Resp<OrderInfo>>() {
        });
    }

    /**
     * google消费商品
     */
    private void consumePurchase(final int index, String tk) {
        // Consumes by purchase token; whatever the response, the entry is marked and the chain
        // advances to index + 1.
        Log.d(TAG, "执行商品消费:" + index + " token" + tk);
        try {
            ConsumeParams consumeParams = ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(tk)
                    .build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    Log.d(TAG, "确认商品的消费状态:" + billingResult.getResponseCode());
                    // Only an OK response marks the entry successful; every other code marks it as
                    // an error.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        googlePurchaseList.get(index).setSuccessful();
                    } else {
                        googlePurchaseList.get(index).setError();
                    }
                    multipleRequest(index + 1);
                }
            });
        } catch (Exception e) {
            Log.i("TAG", "Catch consumePurchase Exception");
        }
    }

    /**
     * Ends the billing connection first, then delivers on the UI thread of the current activity;
     * with no current activity the result is dropped after logging.
     */
    private void doSuccessCallback(String msg, List<GooglePurchase> list) {
        destroy();
        if (LifecycleCallback.CREATE.getCurrentActivity() == null) {
            Log.e(TAG, "doSuccessCallback: 当前activity 被系统销毁，无法回调");
            return;
        }
        LifecycleCallback.CREATE.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoatIDispatcherManager.getInstance().onSuccess(callback, msg, list);
            }
        });

    }

    /**
     * Same delivery as doSuccessCallback, routed to onFailure with the given code and message.
     */
    private void doFailureCallback(int code, String msg) {
        destroy();
        if (LifecycleCallback.CREATE.getCurrentActivity() == null) {
            Log.e(TAG, "doSuccessCallback: 当前activity 被系统销毁，无法回调");
            return;
        }
        LifecycleCallback.CREATE.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoatIDispatcherManager.getInstance().onFailure(callback, code, msg);
            }
        });

    }

    /**
     * Same delivery as doSuccessCallback, routed to onError with the exception.
     */
    private void doErrorCallback(Exception e) {
        destroy();
        if (LifecycleCallback.CREATE.getCurrentActivity() == null) {
            Log.e(TAG, "doSuccessCallback: 当前activity 被系统销毁，无法回调");
            return;
        }
        LifecycleCallback.CREATE.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoatIDispatcherManager.getInstance().onError(callback, e);
            }
        });

    }


    /**
     * Stores the role as JSON under the ooap_role key in the file cache; a null role writes
     * nothing, and write errors are only logged.
     */
    private void saveRole() {
        if (goatRole != null) {
            try {
                String jsonStr = BillingClientUtils.getGson().toJson(goatRole);
                Cache.getInstance().getFileCache(getContext()).writeString("ooap_role", jsonStr);
            } catch (Exception e) {
                Log.i("TAG", "Catch saveRole Exception");
            }
        }
    }

    /**
     * Returns true at once when the field is set; otherwise restores the role from the ooap_role
     * entry, returning false when the entry is empty or reading or parsing throws.
     */
    private boolean hasRole() {
        if (goatRole == null) {
            try {
                String jsonStr = Cache.getInstance().getFileCache(getContext()).readString("ooap_role", "");
                if (TextUtils.isEmpty(jsonStr)) {
                    return false;
                }
                goatRole = BillingClientUtils.getGson().fromJson(jsonStr, GoatRole.class);
                return true;
            } catch (Exception e) {
                return false;
            }

        }
        return true;
    }

    /**
     * Clears both the field and the cached copy, so hasRole cannot restore a role from an earlier
     * run, and dismisses any loading view.
     */
    private void resetRole() {
        goatRole = null;
        try {
            Cache.getInstance().getFileCache(getContext()).remove("ooap_role");
            ViewManager.dismissLoading();
        } catch (Exception e) {
            Log.i("TAG", "Catch resetRole Exception");
        }
    }
}
