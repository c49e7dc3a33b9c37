/*
 * Runs the in-app purchase flow for one product at a time over a process-wide Play Billing
 * connection, and reports each outcome through SingleLiveEvent fields instead of return values.
 * create builds a client with this object as its listener, starts connecting and shows a loading
 * view, and connectionStatus reports the setup result. querySkuDetails fetches one INAPP product,
 * and onProductDetailsResponse caches its details in productDetailsMaps before posting
 * querySkuEvent. launchBillingFlow reads that cache, so a query for the same id must have
 * succeeded first. The purchase result later arrives in onPurchasesUpdated as purchaseUpdateEvent
 * or purchaseErrorEvent. queryPurchases and consumeAsync handle already-owned items, and destroy
 * ends the connection and hides the loading view.
 */
package com.velsavik.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.velsavik.sdk.billing.bean.BillingResponse;
import com.velsavik.sdk.billing.utils.SingleLiveEvent;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.views.ViewManager;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseClient implements
        LifecycleObserver,
        PurchasesUpdatedListener,
        BillingClientStateListener,
        ProductDetailsResponseListener,
        PurchasesResponseListener {

    private static final String TAG = "BillingClient";

    /**
     * Stored and returned only; none of the billing callbacks here invoke it.
     */
    private GoatIDispatcher<JsonObject> purchaseCallback;

    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();

    /**
     * Posted on every product-details response, success or not, carrying the library's code and
     * debug message.
     */
    public SingleLiveEvent<BillingResponse> querySkuEvent = new SingleLiveEvent<>();

    /**
     * launchBillingFlow posts here on every call, including a successful launch with code OK, so
     * observers must check code.
     */
    public SingleLiveEvent<BillingResponse> launchErrorEvent = new SingleLiveEvent<>();

    public SingleLiveEvent<BillingResponse> purchaseErrorEvent = new SingleLiveEvent<>();

    public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();

    public SingleLiveEvent<List<Purchase>> existPurchaseEvent = new SingleLiveEvent<>();

    /**
     * Product details keyed by product id. The map lives as long as the singleton, so it survives
     * destroy and create, and the first details fetched for an id are never replaced.
     */
    private final Map<String, ProductDetails> productDetailsMaps = new HashMap<>();

    private Application app;

    private BillingClient billingClient;

    private static volatile PurchaseClient INSTANCE;

    private PurchaseClient(Application app) {
        this.app = app;
    }

    /**
     * Only the first call's Application is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static PurchaseClient getInstance(Application app) {
        if (INSTANCE == null) {
            synchronized (PurchaseClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PurchaseClient(app);
                }
            }
        }
        return INSTANCE;
    }

    public void setPayCallback(GoatIDispatcher<JsonObject> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    public GoatIDispatcher<JsonObject> getPurchaseCallback() {
        return purchaseCallback;
    }

    public void create(Activity activity) {
        Log.d(TAG, "ON_CREATE");
        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection to the Google Play Store in onDestroy().
        // 创建一个BillingClient。由于BillingClient只能使用一次，因此我们需要在之前的连接结束之后重新创建一个新的实例，
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            // 建立与Google Play的连接
            billingClient.startConnection(this);
        }

        // The loading view is dismissed only by launchBillingFlow or destroy, not by the
        // connection callbacks.
        ViewManager.showLoading(activity, "Loading...");

    }

    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // The null check lets destroy run before any create; the client is not cleared, so a later
        // create must replace it.
        if (billingClient != null && billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
        ViewManager.dismissLoading();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);

        // Every non-OK setup code maps to false; the code and message themselves reach only the
        // log.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            connectionStatus.postValue(true);
        } else {
            connectionStatus.postValue(false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Google Play Store connection problem.
        Log.d(TAG, "onBillingServiceDisconnected");
        connectionStatus.postValue(false);
    }

    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: INAPP");
        // Only in-app products are requested, so subscriptions never appear in existPurchaseEvent.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), this);
    }

    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        existPurchaseEvent.postValue(list);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        int responseCode = result.getResponseCode();
        String debugMsg = result.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMsg);
        BillingResponse outResult;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result with no purchases is reported as an error with code 1. Observers
                // can tell it from USER_CANCELED, which has the same value, only by the message.
                if (purchases == null || purchases.size() == 0) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    outResult = new BillingResponse(1);
                    outResult.message = "Can not find this item";
                    purchaseErrorEvent.postValue(outResult);
                } else {
                    purchaseUpdateEvent.postValue(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                outResult = new BillingResponse(responseCode);
                outResult.message = "User canceled the purchase";
                purchaseErrorEvent.postValue(outResult);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                outResult = new BillingResponse(responseCode);
                outResult.message = "Developer error";
                purchaseErrorEvent.postValue(outResult);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                outResult = new BillingResponse(responseCode);
                outResult.message = "The user already owns this item, please try it again";
                purchaseErrorEvent.postValue(outResult);
                break;
            // Every other code keeps its own value but gets the same generic message.
            default:
                outResult = new BillingResponse(responseCode);
                outResult.message = "Invalid code";
                purchaseErrorEvent.postValue(outResult);
        }
    }

    public void querySkuDetails(String sku) {
        Log.d(TAG, "querySkuDetails:" + sku);
        // Asks for exactly one INAPP product; the answer comes back to onProductDetailsResponse
        // because this object is the listener.
        List<QueryProductDetailsParams.Product> productList = Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(
                params, this);
    }

    public void launchBillingFlow(Activity activity, @NonNull String sku, @NonNull String oderId, @NonNull String roleId) {
        Log.d(TAG, "launchBillingFlow : "+roleId);
        // The loading view shown by create is hidden before any check, so it also closes on the
        // error paths.
        ViewManager.dismissLoading();
        BillingResponse outResult;
        // Code 1 means nothing has been cached yet, while -1 below means other products are cached
        // but not this id; for example, with only id A cached, launching id B gives -1.
        if (productDetailsMaps.size() == 0) {
            outResult = new BillingResponse(1);
            outResult.message = "Can not fetch the Sku info, please check your network status";
            launchErrorEvent.postValue(outResult);
            return;
        }

        Log.i(TAG, "launchBillingFlow: sku: " + sku);
        ProductDetails productDetails = productDetailsMaps.get(sku);

        if (productDetails == null) {
            outResult = new BillingResponse(-1);
            outResult.message = "Could not find SkuDetails to make purchase.";
            launchErrorEvent.postValue(outResult);
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(oderId)
                .setObfuscatedProfileId(roleId)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

        // Only the launch itself is reported here; the purchase outcome arrives later through
        // onPurchasesUpdated.
        outResult = new BillingResponse(billingResult.getResponseCode());
        if (outResult.code != BillingClient.BillingResponseCode.OK) {

            outResult.message = "Could not launch billing flow to make purchase.";
        } else {// success!
            outResult.message = "Launch billing flow to make purchase.";
        }

        launchErrorEvent.postValue(outResult);
    }

    public void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener listener) {
        Log.d(TAG, "consumeAsync");
        billingClient.consumeAsync(consumeParams, listener);
    }

    public boolean isProductDetailExist(@NonNull String sku) {
        // True only after a successful details query has returned this id; destroy does not empty
        // the cache.
        return productDetailsMaps.get(sku) != null;
    }

    public ProductDetails getSkuDetailById(@NonNull String productId) {
        return productDetailsMaps.get(productId);
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> list) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

        BillingResponse result = new BillingResponse(billingResult);

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // Only ids not already cached are added, so a repeated query for the same id keeps the
            // first details object.
            for (ProductDetails productDetail : list) {
                if (productDetailsMaps.get(productDetail.getProductId()) == null) {
                    productDetailsMaps.put(productDetail.getProductId(), productDetail);
                }
            }
        }

        // Posted after caching and for every response code, so an observer that sees OK can launch
        // right away.
        querySkuEvent.postValue(result);
    }

}
