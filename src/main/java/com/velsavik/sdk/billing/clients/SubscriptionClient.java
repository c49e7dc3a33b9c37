/*
 * Runs the subscription purchase flow on Play Billing: connecting, checking subscription support,
 * looking up product details, launching checkout and turning purchase results into events. Results
 * are reported through the public SingleLiveEvent fields rather than return values, so callers
 * observe connectionStatus, supportResult, querySku, launchResult, purchasesSuccess and
 * purchaseError. Product details fetched by querySkuDetails() are cached in productDetailsMaps,
 * and launchBillingFlow() can only start checkout for a product already in that cache. create()
 * must run before any method that touches billingClient, and destroy() ends the connection so a
 * later create() builds a new one.
 */
package com.velsavik.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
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

public class SubscriptionClient implements LifecycleObserver, BillingClientStateListener, PurchasesUpdatedListener, PurchasesResponseListener, ProductDetailsResponseListener {

  private static final String TAG = "SubscriptionClient";

  /**
   * Null until initConnection() runs; every query, launch, feature check and acknowledge call
   * dereferences it.
   */
  private BillingClient billingClient;
  private Application app;

  private static volatile SubscriptionClient INSTANCE;
  private GoatIDispatcher<JsonObject> purchaseCallback;
  public SingleLiveEvent<BillingResponse> querySku = new SingleLiveEvent<>();
  public SingleLiveEvent<BillingResult> supportResult = new SingleLiveEvent<>();
  public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();
  public SingleLiveEvent<BillingResponse> launchResult = new SingleLiveEvent<>();

  public SingleLiveEvent<List<Purchase>> queryPurchases = new SingleLiveEvent<>();
  public SingleLiveEvent<List<Purchase>> purchasesSuccess = new SingleLiveEvent<>();
  public SingleLiveEvent<BillingResponse> purchaseError = new SingleLiveEvent<>();

  /**
   * Product details keyed by product id. Only successful onProductDetailsResponse calls fill it,
   * nothing here clears it, and an id that is already present is not replaced.
   */
  private Map<String, ProductDetails> productDetailsMaps = new HashMap<>();

  private SubscriptionClient(Application app) {
    this.app = app;
  }

  /**
   * Double-checked locking on the volatile INSTANCE gives one client per process; the application
   * passed on later calls is ignored.
   */
  public static SubscriptionClient getInstance(Application application) {
    if (INSTANCE == null) {
      synchronized (SubscriptionClient.class) {
        if (INSTANCE == null) {
          INSTANCE = new SubscriptionClient(application);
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
    Log.d(TAG, "onCreate onStart");
    // An existing ready client is reused and only the subscription feature check is redone, so in
    // that branch connectionStatus is not posted again; a missing or not-ready client is replaced
    // through initConnection().
    if (billingClient != null) {
      if (!billingClient.isReady()) {
        initConnection();
      } else {
        checkFeatureSupported();
      }
    } else {
      initConnection();
    }
  }

  public void destroy() {
    Log.d(TAG, "ON_DESTROY");
    if (billingClient != null) {
      if (billingClient.isReady()) {
        Log.d(TAG, "BillingClient can only be used once -- closing connection");
        // BillingClient can only be used once.
        // After calling endConnection(), we must create a new BillingClient.
        billingClient.endConnection();
      }
    }
  }

  /**
   * Replaces billingClient unconditionally and does not end a previous client, which is why
   * create() calls it only when the old one is missing or not ready.
   */
  public void initConnection() {
    // Create a new BillingClient on every connection.
    // Since the BillingClient can only be used once, we need to create a new instance
    // after ending the previous connection to the Google Play Store in destroy().
    billingClient = BillingClient.newBuilder(app)
        .setListener(this)
        .enablePendingPurchases()
        .build();
    if (!billingClient.isReady()) {
      Log.d(TAG, "BillingClient: Start connection...");
      billingClient.startConnection(SubscriptionClient.this);
    }
  }

  public void checkFeatureSupported() {
    // Posts the whole result, so observers decide support from its response code; a client must
    // already have been built.
    BillingResult supportResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

    this.supportResult.postValue(supportResult);
  }

  /* Begin Query Purchases */

  public void queryPurchases() {

    Log.d(TAG, "queryPurchases: SUBS");
    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
        .setProductType(BillingClient.ProductType.SUBS)
        .build();
    billingClient.queryPurchasesAsync(queryPurchasesParams, this);

  }

  @Override
  public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

    Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    // The list goes out whatever the response code is; the code is only logged.
    queryPurchases.postValue(list);

    logAcknowledgementStatus(list);
  }

  /**
   * Diagnostic only: three purchases with one acknowledged log as acknowledged = 1 unacknowledged
   * = 2, and no state changes.
   */
  private void logAcknowledgementStatus(List<Purchase> list) {
    int ack_yes = 0;
    int ack_no = 0;
    for (Purchase purchase : list) {
      if (purchase.isAcknowledged()) {
        ack_yes++;
      } else {
        ack_no++;
      }
    }
    Log.d(TAG, "logAcknowledgementStatus: acknowledged = " + ack_yes +
        " unacknowledged = " + ack_no);
  }



  /* End Query Purchases */


  /* Begin Launch Billing */
  public void querySkuDetailOrLaunchBillFlow(Activity activity, String sku, String payLoad, String orderID){

    // A cache miss only starts the lookup and nothing launches when it completes, so the caller
    // has to watch querySku and call this again for the purchase to begin.
    if(productDetailsMaps.get(sku) != null){
      launchBillingFlow(activity, sku, payLoad, orderID);
    }else{
      querySkuDetails(sku);
    }
  }


  public void querySkuDetails(String sku) {

    Log.d(TAG, "querySkuDetails");

    // Query the product details async
    List<QueryProductDetailsParams.Product> productList = Collections.singletonList(
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(sku)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

    );

    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
        .setProductList(productList)
        .build();

    // Results land in onProductDetailsResponse, which fills the cache and posts to querySku.
    billingClient.queryProductDetailsAsync(params, this);

  }

  public void launchBillingFlow(Activity activity, String sku, String payLoad, String orderID) {
    Log.d(TAG, "launchBillingFlow : " + orderID);
    // Strips one leading "o:" prefix, e.g. "o:8812" becomes "8812", while "o:" alone becomes empty
    // and fails the next check; orderID must not be null because startsWith is called on it.
    if (orderID.startsWith("o:")) {
      orderID = orderID.substring(2);
    }
    // The loading view is dismissed before any check, so each early return below also clears it.
    ViewManager.dismissLoading();
    if (TextUtils.isEmpty(orderID)) {
      // Local failures use code 1 with a message posted to launchResult instead of throwing.
      BillingResponse billingResponse = new BillingResponse(1);
      billingResponse.message = "Order is empty, please try again";
      launchResult.postValue(billingResponse);
      return;
    }
    // An empty cache gets the network message; a filled cache that lacks this sku falls through to
    // the lookup-specific message below.
    if (productDetailsMaps.size() == 0) {
      BillingResponse billingResponse = new BillingResponse(1);
      billingResponse.message = "Can not fetch the Sku info, please check your network status";
      launchResult.postValue(billingResponse);

      return;
    }
    Log.i(TAG, "launchBillingFlow: sku: " + sku);
    ProductDetails productDetails = productDetailsMaps.get(sku);

    if (productDetails == null) {
      BillingResponse billingResponse = new BillingResponse(1);
      billingResponse.message = "Could not find SkuDetails to make purchase.";
      launchResult.postValue(billingResponse);
      return;
    }
    // The token stays empty if the product has no subscription offer details.
    String offerToken = "";
    long priceAmountMicros = Long.MAX_VALUE;

    if (productDetails.getSubscriptionOfferDetails() != null) {
      List<ProductDetails.SubscriptionOfferDetails> subsOfferDetails = productDetails.getSubscriptionOfferDetails();
      // Picks the offer that owns the single cheapest pricing phase across all offers, not the
      // cheapest total. With offer A phases of 0 and 4990000 micros and offer B at 3990000, A wins
      // because of its 0 phase, and strict less-than keeps the first offer on a tie.
      for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : subsOfferDetails) {
        List<ProductDetails.PricingPhase> pricingPhases = subscriptionOfferDetails.getPricingPhases().getPricingPhaseList();
        for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
          if (pricingPhase.getPriceAmountMicros() < priceAmountMicros) {
            //lowest price
            priceAmountMicros = pricingPhase.getPriceAmountMicros();
            offerToken = subscriptionOfferDetails.getOfferToken();
          }
        }
      }
    }

    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(
        BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerToken)
            .build()
    );

    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(productDetailsParamsList)
        .setObfuscatedAccountId(payLoad)
        .setObfuscatedProfileId(orderID)
        .build();

    // OK here means only that the checkout UI was launched; the purchase outcome arrives later in
    // onPurchasesUpdated.
    BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
    int responseCode = billingResult.getResponseCode();
    BillingResponse billingResponse = new BillingResponse(responseCode);
    if (responseCode != BillingClient.BillingResponseCode.OK) {
      billingResponse.message = "Could not launch billing flow to make purchase.";
    } else {
      billingResponse.message = "Launch billing flow to make purchase.";
    }
    launchResult.postValue(billingResponse);
  }
  /* End Launch Billing */

  public void acknowledgePurchase(AcknowledgePurchaseParams acknowledgePurchaseParams, AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
    // The result goes to the caller's listener, not to any field of this class.
    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
  }

  /**
   * ✓ This method is triggered when the connection to the billing service is lost.
   */
  @Override
  public void onBillingServiceDisconnected() {
    Log.d(TAG, "onBillingServiceDisconnected");

    // Observers see the same false as for a failed setup; reconnecting is left to a later
    // create().
    connectionStatus.postValue(false);
  }

  /**
   * ✓ This method is triggered after creating the in-app billing client and starting the connection, as well as getting the billing response results.
   *
   * @param billingResult billing client startup status
   */
  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    int code = billingResult.getResponseCode();
    Log.d(TAG, "onBillingSetupFinished: " + code + " " + billingResult.getDebugMessage());
    if (code == BillingClient.BillingResponseCode.OK) {
      connectionStatus.postValue(true);
    } else {
      connectionStatus.postValue(false);
    }
  }

  /**
   * ✓ This method is triggered after query SKU details completed and getting the results.
   *
   * @param billingResult product details query status
   * @param list original SKU details list, may contain 0, 1 or more items
   */
  @Override
  public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
    int code = billingResult.getResponseCode();
    Log.d(TAG, "onSkuDetailsResponse: " + code + " " + billingResult.getDebugMessage());
    BillingResponse billingResponse = new BillingResponse(code);
    // On a failed query the cache is untouched, but querySku still receives the code so observers
    // can tell the lookup failed.
    if (code == BillingClient.BillingResponseCode.OK) {
      for (ProductDetails details : list) {
        // The first details seen for an id are kept, and later responses for the same id do not
        // refresh them.
        if (productDetailsMaps.get(details.getProductId()) == null) {
          productDetailsMaps.put(details.getProductId(), details);
        }
      }
    }
    querySku.postValue(billingResponse);
  }

  /**
   * ✓ This method is triggered after launch billing flow completed and getting the results.
   *
   * @param billingResult purchase status
   * @param list         purchased handle
   */
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    int code = billingResult.getResponseCode();
    Log.d(TAG, "onPurchasesUpdated: " + code + " " + billingResult.getDebugMessage());

    switch (code) {
      case BillingClient.BillingResponseCode.OK:
        // An OK result with no purchases is reported as an error with code 1, not as success.
        if (list == null || list.size() == 0) {
          Log.d(TAG, "onPurchasesUpdated: null purchase list");
          BillingResponse billingResponse = new BillingResponse(1);
          billingResponse.message = "Can not find this item";
          purchaseError.postValue(billingResponse);
        } else {
          purchasesSuccess.postValue(list);
        }
        break;
      case BillingClient.BillingResponseCode.USER_CANCELED: {
        BillingResponse billingResponse = new BillingResponse(code);
        billingResponse.message = "User canceled the purchase";
        purchaseError.postValue(billingResponse);
        break;
      }
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:{
        BillingResponse billingResponse = new BillingResponse(code);
        billingResponse.message = "Developer error";
        purchaseError.postValue(billingResponse);
        break;
      }
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:{
        BillingResponse billingResponse = new BillingResponse(code);
        billingResponse.message = "The user already owns this item, please try it again";
        purchaseError.postValue(billingResponse);
        break;
      }
      // Any other code is passed through unchanged under a generic message.
      default:
        BillingResponse response = new BillingResponse(code);
        response.message = "Invalid code";
        purchaseError.postValue(response);
    }
  }


}
