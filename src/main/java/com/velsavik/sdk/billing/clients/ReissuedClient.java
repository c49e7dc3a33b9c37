/*
 * Wraps one process-wide Play Billing connection whose product type can be switched between in-app
 * items and subscriptions. Callers get the singleton and call create() to build a fresh
 * BillingClient and start connecting. They then watch connectionStatus for the setup result before
 * calling queryPurchases(), consumeAsync() or acknowledgePurchase(), each of which goes straight
 * to the current client. Purchase query results arrive asynchronously and are republished through
 * queryPurchase. destroy() ends the connection, so the next create() has to build a new client.
 */
package com.velsavik.sdk.billing.clients;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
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

public class ReissuedClient implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener {

  private static final String TAG = "ReissuedClient";

  /**
   * Null until create() runs; queryPurchases, consumeAsync and acknowledgePurchase all dereference
   * it, so create() must come first.
   */
  private BillingClient billingClient;
  private Application app;

  private static volatile ReissuedClient INSTANCE;
  private GoatIDispatcher<JsonObject> purchaseCallback;

  public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();
  public SingleLiveEvent<List<Purchase>> queryPurchase = new SingleLiveEvent<>();


  /**
   * Selects what queryPurchases() asks for. It starts as in-app and only setProductTypeSubs() and
   * resetProductType() change it, so the choice survives destroy() and create() cycles.
   */
  private String productType = BillingClient.ProductType.INAPP;

  private ReissuedClient(Application application) {
    this.app = application;
  }

  /**
   * Double-checked locking on the volatile INSTANCE gives one client per process; only the first
   * call's application is kept, and the argument on later calls is ignored.
   */
  public static ReissuedClient getInstance(Application application) {
    if (INSTANCE == null) {
      synchronized (ReissuedClient.class) {
        if (INSTANCE == null) {
          INSTANCE = new ReissuedClient(application);
        }
      }
    }
    return INSTANCE;
  }

  public void setPurchaseCallback(GoatIDispatcher<JsonObject> dispatcher){
    purchaseCallback = dispatcher;
  }

  public GoatIDispatcher<JsonObject> getPurchaseCallback() {
    return purchaseCallback;
  }

  public void create() {
    Log.d(TAG, "ON_CREATE");
    // Create a new BillingClient in create().
    // Since the BillingClient can only be used once, we need to create a new instance
    // after ending the previous connection to the Google Play Store in destroy().
    billingClient = BillingClient.newBuilder(app)
        .setListener(this)
        .enablePendingPurchases()
        .build();
    if (!billingClient.isReady()) {
      Log.d(TAG, "BillingClient: Start connection...");
      billingClient.startConnection(ReissuedClient.this);
    }

  }

  public void destroy() {
    Log.d(TAG, "ON_DESTROY");
    if (billingClient != null) {
      // A client that never connected or has already dropped is left alone; the field keeps
      // pointing at the ended client until the next create() replaces it.
      if (billingClient.isReady()) {
        Log.d(TAG, "BillingClient can only be used once -- closing connection");
        // BillingClient can only be used once.
        // After calling endConnection(), we must create a new BillingClient.
        billingClient.endConnection();
      }
    }
  }

  public void resetProductType() {
    productType = BillingClient.ProductType.INAPP;
  }

  public void setProductTypeSubs() {
    productType = BillingClient.ProductType.SUBS;
  }

  public boolean productTypeIsInApp(){
    // Compares by value with TextUtils.equals, so it is true only while productType holds the
    // in-app constant.
    return TextUtils.equals(productType, BillingClient.ProductType.INAPP);
  }

  /**
   * In-app billing client startup results.
   */
  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    int code = billingResult.getResponseCode();
    Log.d(TAG, "onBillingSetupFinished: " + code + " " + billingResult.getDebugMessage());
    // Any code other than OK is reported as a failed connection, and nothing here retries.
    if (code == BillingClient.BillingResponseCode.OK) {
      connectionStatus.postValue(true);
    } else {
      connectionStatus.postValue(false);
    }

  }

  @Override
  public void onBillingServiceDisconnected() {
    Log.d(TAG, "onBillingServiceDisconnected");

    // Observers get the same false as for a failed setup; this class reconnects only through
    // another create().
    connectionStatus.postValue(false);
  }


  /**
   * Query the current purchases of the selected product type.
   */
  public void queryPurchases() {
    Log.d(TAG, "queryPurchases: " + productType);
    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
        .setProductType(productType)
        .build();
    // The purchases come back later in onQueryPurchasesResponse on this object, not as a return
    // value.
    billingClient.queryPurchasesAsync(queryPurchasesParams, this);

  }

  @Override
  public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
    Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    // The list is posted whatever the response code is; the code is only logged.
    queryPurchase.postValue(list);
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

  }

  public void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener consumeResponseListener) {
    Log.d(TAG, "consumeAsync");
    billingClient.consumeAsync(consumeParams, consumeResponseListener);
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
    billingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener);
  }

}
