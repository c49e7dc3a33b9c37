/*
 * Runs one purchase as a chain of PurchaseClient events. A connection leads to queryPurchases;
 * existPurchaseEvent either settles a leftover purchase or calls generateOrder; the new order
 * triggers querySkuDetails; querySkuEvent opens the billing flow; and purchaseUpdateEvent hands
 * the receipt to verifyAndConsume and consume. The gpPay field, read from the "pay" extra, carries
 * the sku, the created order id and the receipt between these steps. Observers are attached in
 * onCreate before create, and every path ends in doPurchaseFailureCallback or
 * purchaseSuccessCallback, each of which finishes the activity.
 */
package com.velsavik.sdk.billing;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.velsavik.sdk.base.event.SDKTrackManager;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.billing.bean.GPPay;
import com.velsavik.sdk.billing.bean.OrderInfo;
import com.velsavik.sdk.billing.bean.Pur;
import com.velsavik.sdk.billing.clients.PurchaseClient;
import com.velsavik.sdk.billing.storage.PurchaseStorage;
import com.velsavik.sdk.billing.utils.BillingClientUtils;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.views.ViewManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Hosts one Google Play in-app purchase (GoatSDK.purchase): connect, settle a bought but unconsumed
 * purchase of the same product, create the Goat order, open the billing flow, then verify the
 * receipt on the server and consume it. The result reaches the PurchaseClient's pay callback.
 */
public class GoatPayActivity extends AppCompatActivity {

    private static final String TAG = "GoatPayActivity";

    private final int maxConnectionTimes = 3;

    /**
     * Counts the disconnect reports seen so far. With the limit of 3, the client is created once
     * in onCreate and twice more, and the third disconnect fails the purchase.
     */
    private int currentConnectionTime = 0;

    private GPPay gpPay;

    private PurchaseClient client() {
        return PurchaseClient.getInstance(getApplication());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gpPay = (GPPay) getIntent().getSerializableExtra("pay");
        // Without a product there is nothing to buy, so the caller is told at once and no observer
        // or client connection is set up.
        if (gpPay == null || TextUtils.isEmpty(gpPay.getSkuId())) {
            doPurchaseFailureCallback(1, "Order info is not set");
            return;
        }

        handlerObserver();
        client().create(this);
    }

    @Override
    protected void onDestroy() {
        client().destroy();
        super.onDestroy();
    }

    private void handlerObserver() {
        client().connectionStatus.observe(this, connected -> {
            Log.d(TAG, "Google Play connected: " + connected);
            if (connected) {
                // The answer comes back as existPurchaseEvent.
                client().queryPurchases();
            } else {
                currentConnectionTime += 1;
                if (currentConnectionTime < maxConnectionTimes) {
                    client().create(this);
                } else {
                    doPurchaseFailureCallback(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                            "Google Play connection fail,Please try it again later.");
                }
            }
        });

        // A purchase of this product that was paid but never consumed is settled first; Play
        // refuses to sell the product again until it is consumed.
        client().existPurchaseEvent.observe(this, list -> {
            Pur pur = findCurrentPurchase(list);
            // No earlier purchase of this product, or one that is not fully paid, means a normal
            // new purchase.
            if (pur == null || pur.purchaseTransformState != Purchase.PurchaseState.PURCHASED) {
                generateOrder();
                return;
            }
            String orderId = pur.getGoatOrderId();
            if (TextUtils.isEmpty(orderId)) {
                // When the purchase itself carries no Goat order id, the id is looked up from its
                // original JSON in local purchase data.
                orderId = BillingClientUtils.queryGoatOrderIdFromLocalPurchase(this, pur.originalJson);
            }
            // current is false here, so whatever the verification answers, the caller hears
            // nothing of it and the flow moves on to generateOrder.
            verifyAndConsume(orderId, pur, false);
        });

        client().querySkuEvent.observe(this, response -> {
            if (response.code != BillingClient.BillingResponseCode.OK) {
                doPurchaseFailureCallback(response.code, response.message);
            } else if (!client().isProductDetailExist(gpPay.getSkuId())) {
                doPurchaseFailureCallback(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Can not find this item");
            } else {
                // The profile id embeds gpPay's order id as "o:" plus orderId, which generateOrder
                // sets before it asks for the details.
                client().launchBillingFlow(this, gpPay.getSkuId(), gpPay.getUserId(), gpPay.getObfuscatedProfileId());
            }
        });

        client().launchErrorEvent.observe(this, response -> {
            if (response.code == BillingClient.BillingResponseCode.OK) {
                // An OK launch only means the payment screen opened; tracking errors are caught so
                // they cannot end the purchase.
                try {
                    SDKTrackManager.getInstance().trackEvent(getApplicationContext(), "open_pay_interface");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                doPurchaseFailureCallback(response.code, response.message);
            }
        });

        client().purchaseErrorEvent.observe(this, response ->
                doPurchaseFailureCallback(response.code, response.message));

        client().purchaseUpdateEvent.observe(this, purchases -> {
            // Only the purchase of this activity's sku counts, and other products in the same
            // update are ignored.
            Pur pur = findCurrentPurchase(purchases);
            if (pur == null) {
                doPurchaseFailureCallback(1, "Your purchase is not match the process");
            } else if (pur.purchaseTransformState == Purchase.PurchaseState.PENDING) {
                doPurchaseFailureCallback(1, "Your purchase state is pending,please try it again later.");
            } else if (pur.purchaseTransformState != Purchase.PurchaseState.PURCHASED) {
                doPurchaseFailureCallback(1, "Your purchase state is not purchased");
            } else {
                ViewManager.showLoading(this, "Pending...");
                // The receipt is kept until the server accepts it, so a lost answer can be
                // verified again by the reissue service.
                gpPay.setSignature(pur.signature);
                gpPay.setReceiptData(pur.originalJson);
                // A storage failure is only logged, and verification goes ahead.
                try {
                    PurchaseStorage.getInstance(this).add(gpPay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String orderId = pur.getGoatOrderId();
                // Falls back to the order created in this run when the purchase does not carry
                // one.
                verifyAndConsume(TextUtils.isEmpty(orderId) ? gpPay.getOrderId() : orderId, pur, true);
            }
        });
    }

    /**
     * Parses each Purchase's JSON into a Pur and returns the first whose productId equals the sku,
     * or null for a null list or no match. Gson leaves transient fields out, so the receipt JSON,
     * signature and state are copied from the Purchase object.
     */
    private Pur findCurrentPurchase(List<Purchase> list) {
        if (list == null) {
            return null;
        }
        for (Purchase purchase : list) {
            Pur pur = GsonUtils.GSON.fromJson(purchase.getOriginalJson(), Pur.class);
            if (TextUtils.equals(pur.productId, gpPay.getSkuId())) {
                pur.originalJson = purchase.getOriginalJson();
                pur.signature = purchase.getSignature();
                pur.purchaseTransformState = purchase.getPurchaseState();
                return pur;
            }
        }
        return null;
    }

    /**
     * Creates the Goat order, then asks Play for the product; the billing flow opens once its
     * details arrive (querySkuEvent).
     */
    private void generateOrder() {
        GoatHttpApi.createOrder(this, gpPay.toCreateOrder(), new GoatIDispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String msg, OrderInfo orderInfo) {
                // An answer without an order id cannot be put in the profile id, so it counts as a
                // failure.
                if (orderInfo == null || TextUtils.isEmpty(orderInfo.orderId)) {
                    doPurchaseFailureCallback(1, "Can not create the order");
                } else {
                    gpPay.setOrderId(orderInfo.orderId);
                    client().querySkuDetails(gpPay.getSkuId());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                doPurchaseFailureCallback(code, msg);
            }

            @Override
            public void onError(Exception e) {
                doPurchaseFailureCallback(-1, e == null ? "" : e.getMessage());
            }
        }, new TypeToken<Resp<OrderInfo>>() {
        });
    }

    /**
     * Verifies the receipt for the order and consumes the purchase once the server has it (1011
     * and 1014: already verified before). A leftover purchase (current false) is settled silently
     * and the new purchase goes on.
     */
    private void verifyAndConsume(String orderId, final Pur pur, final boolean current) {
        // GoatBilling's counter is shared, so it is cleared to give this verification its full set
        // of attempts.
        GoatBilling.getInstance().resetCurRetryTimes();
        GoatBilling.getInstance().verifyPaymentWithoutOrderId(this, orderId, pur.signature, pur.originalJson,
                new GoatIDispatcherCallback<OrderInfo>() {
                    @Override
                    public void onSuccess(String msg, OrderInfo orderInfo) {
                        try {
                            GoatPay goatPay = new GoatPay();
                            goatPay.setAmount(orderInfo.amount);
                            goatPay.setCurrency(orderInfo.currency);
                            // Revenue tracking errors are caught so they never stop the consume.
                            SDKTrackManager.getInstance().trackRevenueEvent(getApplicationContext(), goatPay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        consume(pur, current);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (code == 1014 || code == 1011) {
                            consume(pur, current);
                        } else if (current) {
                            doPurchaseFailureCallback(code, msg);
                        } else {
                            generateOrder();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (current) {
                            doPurchaseFailureCallback(-1, e == null ? "" : e.getMessage());
                        } else {
                            generateOrder();
                        }
                    }
                });
    }

    private void consume(final Pur pur, final boolean current) {
        try {
            // The stored receipt is removed before consuming, since the server already has it; a
            // delete error is only logged.
            PurchaseStorage.getInstance(this).delete(pur.originalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        client().consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(pur.purchaseToken).build(), (result, token) -> {
            Log.d(TAG, "consume: " + result.getResponseCode() + " " + result.getDebugMessage());
            // The consume result is only logged and does not change the outcome. The next step is
            // posted to the main thread, where the loading view and finish are handled.
            runOnUiThread(() -> {
                if (current) {
                    purchaseSuccessCallback();
                } else {
                    generateOrder();
                }
            });
        });
    }

    /**
     * Every failure ends here: the caller hears the code and message, and the activity closes.
     */
    private void doPurchaseFailureCallback(int code, String msg) {
        ViewManager.dismissLoading();
        // The message is shown to the user as a toast before the caller gets it.
        Toaster.show(this, msg);
        GoatIDispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), code, msg);
        finish();
    }

    private void purchaseSuccessCallback() {
        ViewManager.dismissLoading();
        GoatIDispatcherManager.getInstance().onSuccess(client().getPurchaseCallback(),
                "The purchase process completed successfully", new JsonObject());
        finish();
    }

    /**
     * Back is ignored while the purchase runs; the activity closes through the callbacks.
     */
    @Override
    public void onBackPressed() {
    }
}
