package com.dalrevex.sdk.billing;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * The SDK server's side of a Google Play purchase: the server checks the purchase Google Play signed
 * against the union order it was made for, and answers with that order; it also hands the rewards of the
 * user's paid orders to the game again, and grants a role the items bought outside the game (OOAP: promo codes,
 * pre-registration rewards), which Google Play holds as owned purchases until they are consumed; it also reads
 * the products' local prices from Google Play.
 */
public class UnionBilling {
    private static final UnionBilling INSTANCE = new UnionBilling();

    private UnionBilling() {
    }

    public static UnionBilling getInstance() {
        return INSTANCE;
    }

    /**
     * orderId is the union order id the purchase carried (its obfuscated profile id); the server also
     * finds it in originalJson. Code 1011/1014 means the order was verified before.
     */
    public void verifyPaymentWithoutOrderId(Activity activity, String orderId, String signature, String originalJson, DispatcherCallback<OrderInfo> dispatcher) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("signature", signature);
        body.put("originalJson", originalJson);
        body.put("payWay", "GooglePlay");
        UnionHttpApi.verifyPayment(activity, body, dispatcher, new TypeToken<Resp<OrderInfo>>() {
        });
    }

    /** Asks the server to reissue the rewards of the signed-in user's paid orders; what became of it is only logged. */
    public void reissueRewards(Activity activity) {
        UnionHttpApi.reissueRewards(activity, new LogManager.LogCallback("reissueRewards"), new TypeToken<Resp<None>>() {
        });
    }

    /** The items bought outside the game that Google Play holds for this account (purchased, not consumed). */
    public void getOwnedPurchases(Activity activity, final Dispatcher<List<GooglePurchase>> dispatcher) {
        withClient(activity, dispatcher, client -> client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> {
                    client.endConnection();
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        DispatcherManager.getInstance().onFailure(dispatcher, result.getResponseCode(), result.getDebugMessage());
                        return;
                    }
                    List<GooglePurchase> list = new ArrayList<>();
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            GooglePurchase item = new GooglePurchase();
                            item.skuId = purchase.getProducts().get(0);
                            item.purchaseToken = purchase.getPurchaseToken();
                            item.orderId = purchase.getOrderId();
                            list.add(item);
                        }
                    }
                    DispatcherManager.getInstance().onSuccess(dispatcher, "Success", list);
                }));
    }

    /** Google Play's details of the products: each one's local price and currency, by product id. */
    public void getProductDetails(Activity activity, List<String> skuIds, final Dispatcher<Map<String, UnionSku>> dispatcher) {
        final Map<String, UnionSku> skus = new HashMap<>();
        if (skuIds == null || skuIds.isEmpty()) {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, "No product ids: the game names them with setSkuList");
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String skuId : skuIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuId).setProductType(BillingClient.ProductType.INAPP).build());
        }
        withClient(activity, dispatcher, client -> client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(), (result, details) -> {
                    client.endConnection();
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        DispatcherManager.getInstance().onFailure(dispatcher, result.getResponseCode(), result.getDebugMessage());
                        return;
                    }
                    for (ProductDetails detail : details) {
                        ProductDetails.OneTimePurchaseOfferDetails offer = detail.getOneTimePurchaseOfferDetails();
                        UnionSku sku = new UnionSku();
                        sku.skuId = detail.getProductId();
                        sku.price = offer == null ? null : offer.getFormattedPrice();
                        sku.currency = offer == null ? null : offer.getPriceCurrencyCode();
                        skus.put(sku.skuId, sku);
                    }
                    DispatcherManager.getInstance().onSuccess(dispatcher, "Success", skus);
                }));
    }

    /**
     * The server grants the purchases to the role (each purchase once), then Google Play consumes those it
     * granted; the dispatcher hears the consumed ones.
     */
    public void grantAndConsume(final Activity activity, UnionRole role, List<GooglePurchase> purchases, final Dispatcher<List<GooglePurchase>> dispatcher) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("role", role);
        body.put("purchases", purchases);
        UnionHttpApi.grantPurchases(activity, body, new Forward<List<GooglePurchase>>(dispatcher) {
            @Override
            public void onSuccess(String msg, final List<GooglePurchase> granted) {
                withClient(activity, dispatcher, client -> {
                    AtomicInteger left = new AtomicInteger(granted.size());
                    List<GooglePurchase> consumed = new ArrayList<>();
                    for (GooglePurchase item : granted) {
                        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(item.purchaseToken).build(), (result, token) -> {
                            synchronized (consumed) {
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    consumed.add(item);
                                }
                            }
                            if (left.decrementAndGet() == 0) {
                                client.endConnection();
                                DispatcherManager.getInstance().onSuccess(dispatcher, "Success", consumed);
                            }
                        });
                    }
                    if (granted.isEmpty()) {
                        client.endConnection();
                        DispatcherManager.getInstance().onSuccess(dispatcher, "Success", consumed);
                    }
                });
            }
        }, new TypeToken<Resp<List<GooglePurchase>>>() {
        });
    }

    /**
     * Pre-registration rewards: Google Play holds them as owned purchases; they are granted to the role and
     * consumed, and the dispatcher hears them as {"rewards": [...]}.
     */
    public void getPreOrderReward(final Activity activity, final UnionRole role, final Dispatcher<JsonObject> dispatcher) {
        getOwnedPurchases(activity, new Forward<List<GooglePurchase>>(dispatcher) {
            @Override
            public void onSuccess(String msg, List<GooglePurchase> owned) {
                grantAndConsume(activity, role, owned, new Forward<List<GooglePurchase>>(dispatcher) {
                    @Override
                    public void onSuccess(String msg, List<GooglePurchase> rewards) {
                        JsonObject data = new JsonObject();
                        data.add("rewards", JsonParser.parseString(GsonUtils.toJson(rewards)));
                        DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
                    }
                });
            }
        });
    }

    /** A step of a longer job: its refusal or error is the job's. */
    private abstract static class Forward<T> implements DispatcherCallback<T> {
        private final Dispatcher<?> job;

        Forward(Dispatcher<?> job) {
            this.job = job;
        }

        @Override
        public void onFailure(int code, String msg) {
            DispatcherManager.getInstance().onFailure(job, code, msg);
        }

        @Override
        public void onError(Exception e) {
            DispatcherManager.getInstance().onError(job, e);
        }
    }

    /** Runs work once a billing client of its own is connected to Google Play; otherwise the dispatcher hears why not. */
    private void withClient(Activity activity, final Dispatcher<?> dispatcher, final Consumer<BillingClient> work) {
        // Purchases are not started from this client, so it has no flow of its own to hear.
        final BillingClient client = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener((result, purchases) -> {
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    work.accept(client);
                } else {
                    client.endConnection();
                    DispatcherManager.getInstance().onFailure(dispatcher, result.getResponseCode(), "startConnection:" + result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, "startConnection: Google Play connection fail, Please try it again later.");
            }
        });
    }
}
