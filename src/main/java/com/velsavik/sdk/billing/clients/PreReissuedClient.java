/*
 * Keeps one process-wide Play Billing connection for finding and consuming in-app purchases the
 * user already owns. create builds a BillingClient with this object as its listener and starts
 * connecting. The setup result arrives in onBillingSetupFinished and a dropped connection in
 * onBillingServiceDisconnected, and both are reported through connectionStatus. queryPurchases
 * asks for owned INAPP purchases, and onQueryPurchasesResponse posts the list to
 * existPurchaseEvent; callers can then pass ConsumeParams to consumeAsync. billingClient is
 * assigned only in create, so queryPurchases and consumeAsync need create to have run first, and
 * destroy ends the connection so the next create starts with a new client.
 */
package com.velsavik.sdk.billing.clients;

import android.app.Application;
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
import com.velsavik.sdk.billing.utils.SingleLiveEvent;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.google.gson.JsonObject;

import java.util.List;

public class PreReissuedClient implements
        LifecycleObserver,
        PurchasesUpdatedListener,
        BillingClientStateListener,
        PurchasesResponseListener {

    private static final String TAG = "PreReissuedClient";

    /**
     * Only stored and returned through the setter and getter; no other method here reads it.
     */
    private GoatIDispatcher<JsonObject> purchaseCallback;

    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();

    public SingleLiveEvent<List<Purchase>> existPurchaseEvent = new SingleLiveEvent<>();

    private Application app;

    private BillingClient billingClient;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile PreReissuedClient INSTANCE;

    private PreReissuedClient(Application app) {
        this.app = app;
    }

    /**
     * Only the first call's Application is kept; later calls return the existing instance and
     * ignore their argument.
     */
    public static PreReissuedClient getInstance(Application app) {
        if (INSTANCE == null) {
            synchronized (PreReissuedClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PreReissuedClient(app);
                }
            }
        }
        return INSTANCE;
    }

    public void setPurchaseCallback(GoatIDispatcher<JsonObject> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    public GoatIDispatcher<JsonObject> getPurchaseCallback() {
        return purchaseCallback;
    }

    public void create() {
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
    }

    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // The null check lets destroy run before any create. The client is not cleared, so create
        // must build a new one before further use.
        if (billingClient != null && billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {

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
        // The response code is only logged; observers get the list alone.
        existPurchaseEvent.postValue(list);
    }

    public void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener listener) {
        Log.d(TAG, "consumeAsync");
        // Forwards straight to the current client; the outcome goes to the caller's listener, not
        // to any event here.
        billingClient.consumeAsync(consumeParams, listener);
    }

}
