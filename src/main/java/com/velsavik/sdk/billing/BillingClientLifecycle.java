/*
 * Holds one process-wide Google Play billing connection and turns each asynchronous library
 * callback into a post on a SingleLiveEvent, so observers can react to connection status, SKU
 * query results, launch errors, purchase updates and existing purchases. create() must run before
 * the query, launch and consume methods, because it builds the BillingClient they all use, and
 * destroy() ends that connection. querySkuDetails fills skuDetailMaps through
 * onSkuDetailsResponse, and launchBillingFlow reads from that map, so a SKU must be queried
 * successfully before it can be bought. The purchase callback is only stored here for other code
 * to fetch.
 */
package com.velsavik.sdk.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velsavik.sdk.billing.bean.BillingResponse;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.billing.utils.SingleLiveEvent;
import com.velsavik.sdk.views.ViewManager;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps the Google Play {@link BillingClient} and publishes billing events such as
 * connection status, SKU queries and purchase updates.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, PurchasesResponseListener {

    private static final String TAG = "BillingLifecycle";
    // For Singleton instantiation
    private static volatile BillingClientLifecycle INSTANCE = null;

    /**
     * Replaced on every create() and null until the first one, so destroy(), the queries,
     * launchBillingFlow and consumeAsync depend on create() having been called.
     */
    private BillingClient billingClient;

    /**
     * Posts true only for an OK setup result and false for any other code; a disconnection posts
     * nothing and instead starts a reconnect.
     */
    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();
    /**
     * Posted after every SKU detail response, OK or not, and carries only the response code; the
     * details themselves go into skuDetailMaps.
     */
    public SingleLiveEvent<BillingResponse> querySkuEvent = new SingleLiveEvent<>();
    /**
     * Posted by launchBillingFlow with code 1 when the SKU is not cached, or with the library's
     * own code when launching fails.
     */
    public SingleLiveEvent<BillingResponse> launchErrorEvent = new SingleLiveEvent<>();
    /**
     * Receives every outcome of onPurchasesUpdated other than a non-empty OK list, each with a
     * message set.
     */
    public SingleLiveEvent<BillingResponse> purchaseErrorEvent = new SingleLiveEvent<>();
    /**
     * Item purchase information
     */
    public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();
    /**
     * Receives the list from queryPurchases unchanged, whatever the response code.
     */
    public SingleLiveEvent<List<Purchase>> existPurchaseEvent = new SingleLiveEvent<>();
    /**
     * Keyed by SKU id; the first details stored for an id are kept, and later responses for the
     * same id are ignored.
     */
    private final Map<String, SkuDetails> skuDetailMaps = new HashMap<>();

    /**
     * The application context is kept for the singleton's whole lifetime and used to build each
     * new BillingClient.
     */
    private Application app;
    private BillingClientLifecycle(Application app) {
        this.app = app;
    }

    /**
     * Double-checked locking on the volatile INSTANCE; only the app passed on the first call is
     * used, and later arguments are ignored.
     */
    public static BillingClientLifecycle getInstance(Application app) {
        if(INSTANCE == null){
            synchronized(BillingClientLifecycle.class){
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(app);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Stored for callers to read back through getPurchaseCallback; nothing in this class invokes
     * it.
     */
    private GoatIDispatcher<JsonObject> purchaseCallback;

    public void setPayCallback(GoatIDispatcher<JsonObject> callback) {
        this.purchaseCallback = callback;        
    }

    public GoatIDispatcher<JsonObject> getPurchaseCallback() {
        return purchaseCallback;
    }

    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Since the BillingClient can only be used once, a new instance is created here
        // after the previous connection was ended in destroy().
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
        // A client that has just been built has not connected yet; the outcome of the connection
        // arrives in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
        // The loading view is dismissed by destroy() or launchBillingFlow, not by the setup
        // callback.
        ViewManager.showLoading("Loading...");
    }

    /**
     * Disconnect the BillingClient.
     */
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // Only a ready connection is ended; the next create() replaces the reference either way.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
        ViewManager.dismissLoading();
    }

    /**
     * Posts whether the billing client connected successfully.
     *
     * @param billingResult billing result
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int response = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + response + " " + debugMessage);
        // Any non-OK code, such as BILLING_UNAVAILABLE, becomes false; the code itself is only
        // logged.
        if (response == BillingClient.BillingResponseCode.OK) {
            connectionStatus.postValue(true);
        } else {
            connectionStatus.postValue(false);
        }
    }

    /**
     * Reconnects to Google Play when the billing service disconnects.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // Reconnects with the same client and this listener, so each attempt reports again through
        // onBillingSetupFinished; every disconnection triggers one new attempt.
        billingClient.startConnection(this);
    }

    /**
     * Receives the result from {@link #querySkuDetails(String)}.
     * <p>
     * Stores the SkuDetails in {@link #skuDetailMaps}. This will allow other
     * parts of the app to use the {@link SkuDetails} to show SKU information and make purchases.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int response = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onSkuDetailsResponse: " + response + " " + debugMessage);
        // The event carries the response code even when the query failed, so observers must check
        // it before relying on skuDetailMaps.
        BillingResponse res = new BillingResponse(response);
        if (response == BillingClient.BillingResponseCode.OK) {
            if (skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    // Keeps the first entry for each SKU, so querying again never overwrites
                    // details that are already cached.
                    if (skuDetailMaps.get(skuDetails.getSku()) == null) {
                        skuDetailMaps.put(skuDetails.getSku(), skuDetails);
                    }
                }
            }
        }
        querySkuEvent.postValue(res);
    }


    /**
     * Queries existing in-app purchases; the result is posted to {@link #existPurchaseEvent}.
     */
    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: INAPP");
        // Only in-app products are queried here, not subscriptions.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
    }

    /**
     * Called by the Billing Library when queryPurchasesAsync has been called
     * @param result purchase list response
     * @param list   purchase list
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
        int response = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        Log.d(TAG, "onQueryPurchasesResponse: " + response + " " + debugMessage);
        // The list is posted as given without checking the response code, so observers get it even
        // on failure.
        existPurchaseEvent.postValue(list);
    }

    /**
     * Posts updated purchases, or an error response for failed purchases.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A null result is reported with code 1 and never reaches the switch below.
        if (result == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            BillingResponse res = new BillingResponse(1);
            res.message = "onPurchasesUpdated: null BillingResult";
            purchaseErrorEvent.postValue(res);
            return;
        }
        int response = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: " + response + " " + debugMessage);

        switch (response) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result with no purchases is treated as an error with code 1 rather than as
                // an empty update.
                if (purchases == null || purchases.size() == 0) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    BillingResponse res = new BillingResponse(1);
                    res.message = "Can not find this item";
                    purchaseErrorEvent.postValue(res);
                } else {
                    purchaseUpdateEvent.postValue(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                BillingResponse res = new BillingResponse(response);
                res.message = "User canceled the purchase";
                purchaseErrorEvent.postValue(res);
                break;
            }
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                BillingResponse res = new BillingResponse(response);
                res.message = "The user already owns this item, please try it again";
                purchaseErrorEvent.postValue(res);
                break;
            }
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                BillingResponse res = new BillingResponse(response);
                res.message = "Developer error";
                purchaseErrorEvent.postValue(res);
                break;
            }
            // Any other code, for example SERVICE_UNAVAILABLE or ERROR, is passed through with a
            // generic message.
            default:
                BillingResponse res = new BillingResponse(response);
                res.message = "Invalid code";
                purchaseErrorEvent.postValue(res);
                break;
        }
    }

    /**
     * Query Google Play Billing for SKU details used in billing flows.
     * <p>
     * Will trigger {@link #onSkuDetailsResponse(BillingResult, List)}.
     * </p>
     */
    @SuppressWarnings("WeakerAccess")
    public void querySkuDetails(String skuId) {
        Log.d(TAG, "querySkuDetails");
        // Exactly one SKU per call; its result is merged into skuDetailMaps rather than replacing
        // the map.
        List<String> skuList = new ArrayList<>(1);
        skuList.add(skuId);
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuList).build();
        billingClient.querySkuDetailsAsync(params, this);
    }

    public void launchBillingFlow(Activity activity, String sku, String userId, String roleId) {
        Log.d(TAG, "launchBillingFlow");
        // The loading view is dismissed before any check, so it is gone even when one of the
        // checks below stops the launch.
        ViewManager.dismissLoading();
        // An empty map means no SKU query has succeeded yet, which is reported apart from a map
        // that only lacks this SKU.
        if (skuDetailMaps.size() == 0) {
            BillingResponse res = new BillingResponse(1);
            res.message = "Can not fetch the Sku info, please check your network status";
            launchErrorEvent.postValue(res);
            return;
        }
        Log.i(TAG, "launchBillingFlow: sku: " + sku);
        final SkuDetails skuDetails = skuDetailMaps.get(sku);
        if (skuDetails == null) {
            BillingResponse res = new BillingResponse(1);
            res.message = "Could not find SkuDetails to make purchase.";
            launchErrorEvent.postValue(res);
            return;
        }

        // The user and role ids are attached to the purchase so the resulting Purchase can be
        // linked back to them.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(userId)
                .setObfuscatedProfileId(roleId)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int response = billingResult.getResponseCode();
        // Only a non-OK result is reported here; after an OK launch the outcome arrives later in
        // onPurchasesUpdated.
        BillingResponse res = new BillingResponse(response);
        if (response != BillingClient.BillingResponseCode.OK) {
            res.message = "Could not launch billing flow to make purchase.";
            launchErrorEvent.postValue(res);
        }
    }

    public void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener consumeResponseListener) {
        Log.d(TAG, "consumeAsync");
        // The listener goes straight to the library, so consumption results bypass the events of
        // this class.
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    public boolean isSkuDetailExist(String sku) {
        SkuDetails skuDetails = skuDetailMaps.get(sku);
        return skuDetails != null;
    }

    /**
     * Returns null for a SKU whose details have not been received.
     */
    public SkuDetails getSkuDetailById(String sku) {
        return skuDetailMaps.get(sku);
    }
}
