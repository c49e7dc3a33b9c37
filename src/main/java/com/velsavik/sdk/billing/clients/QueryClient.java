/*
 * Fetches product details for a list of ids and hands them back as GoatSku values through a
 * GoatIDispatcher callback, caching details per id across calls. initSDK builds the client without
 * connecting and must run before any call that needs a query. querySkuDetails first adds unseen
 * ids to skuDetailMaps as null placeholders and then queries only the ids that are still null. If
 * none are null it answers at once from the cache. Otherwise it opens a connection for this one
 * query, ends it when the answer arrives, hides the loading view, and posts success or failure on
 * the activity's UI thread.
 */
package com.velsavik.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.billing.utils.SkuUtils;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.views.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryClient {

    public static final String TAG = "QueryClient";

    private static volatile QueryClient INSTANCE;

    private BillingClient billingClient;

    /**
     * Maps each id ever requested to its details, or to null while it is unresolved; the null
     * values mark the ids still to query.
     */
    private final Map<String, ProductDetails> skuDetailMaps = new HashMap<>();

    private QueryClient() {
    }

    public static QueryClient getInstance() {
        if (INSTANCE == null) {
            synchronized (QueryClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new QueryClient();
                }
            }
        }
        return INSTANCE;
    }

    public void initSDK(Application app) {
        Log.d(TAG, "ON_CREATE");
        // The purchase listener does nothing, since this client only queries details; no
        // connection is started here.
        billingClient = BillingClient.newBuilder(app)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

                    }
                })
                .enablePendingPurchases()
                .build();
    }

    public void querySkuDetails(Activity activity, List<String> skuIds, GoatIDispatcher<Map<String, GoatSku>> callback) {
        // Null or empty ids only show a toast; the callback is not invoked in this case.
        if (skuIds == null || skuIds.size() == 0) {
            Toaster.show(activity, "SKU must be set.");
            return;
        }

        refreshSkuList(skuIds);

        // For example, if A is cached and the call asks for A and B, the map gains B as null and
        // only B is queried.
        List<String> querySkuIds = getQueryingSkuIds();

        if (querySkuIds.size() == 0) {
            // Every requested id is already resolved, so no connection is opened; the whole map is
            // passed, including ids from earlier calls.
            GoatIDispatcherManager.getInstance().onSuccess(callback, "Successfully", SkuUtils.skuDetails2GoatSku(skuDetailMaps));
            return;
        }

        ViewManager.showLoading(activity);

        billingClient.startConnection(new BillingClientStateListener() {
            // A lost connection is reported as a failure with code 1.
            @Override
            public void onBillingServiceDisconnected() {
                ViewManager.dismissLoading();
                // Google Play Store connection problem.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GoatIDispatcherManager.getInstance().onFailure(callback, 1, "Service disconnected");
                    }
                });
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
                // error
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    ViewManager.dismissLoading();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GoatIDispatcherManager.getInstance().onFailure(callback, responseCode, responseCode + " " + debugMessage);
                        }
                    });
                }
                // ready
                else {
                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    for (String skuId : querySkuIds) {
                        // An id ending in ".sub" is queried as a subscription and any other id as
                        // an in-app product; for example, "vip.sub" goes as SUBS.
                        productList.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(skuId)
                                .setProductType(skuId.endsWith(".sub") ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP)
                                .build());
                    }
                    QueryProductDetailsParams params = null;
                    // If building the params throws, the connection is ended, the loading view
                    // hidden and the failure reported with code -1 and the exception's message.
                    try {
                        params = QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
                    } catch (Exception e) {
                        Log.e(TAG, "onBillingSetupFinished: " + e.getMessage());
                        billingClient.endConnection();
                        ViewManager.dismissLoading();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GoatIDispatcherManager.getInstance().onFailure(callback, -1, e.getMessage());
                            }
                        });
                        return;
                    }

                    billingClient.queryProductDetailsAsync(
                            params, new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> list) {
                                    // The connection is ended as soon as the answer arrives,
                                    // before either outcome is handled, so each query opens its
                                    // own connection.
                                    billingClient.endConnection();
                                    ViewManager.dismissLoading();

                                    int responseCode = billingResult.getResponseCode();
                                    String debugMessage = billingResult.getDebugMessage();

                                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                                        Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                GoatIDispatcherManager.getInstance().onFailure(callback, responseCode, responseCode + " " + debugMessage);
                                            }
                                        });
                                    } else {
                                        Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                        for (ProductDetails productDetail : list) {
                                            // Only entries that are still null get filled. Ids
                                            // that Play returned nothing for stay null and are
                                            // queried again on the next call.
                                            if (skuDetailMaps.get(productDetail.getProductId()) == null) {
                                                skuDetailMaps.put(productDetail.getProductId(), productDetail);
                                            }
                                        }

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The success callback receives the whole cache, not
                                                // only this call's ids, with any unresolved null
                                                // placeholders included.
                                                GoatIDispatcherManager.getInstance().onSuccess(callback, "Successfully", SkuUtils.skuDetails2GoatSku(skuDetailMaps));
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        });
    }

    private void refreshSkuList(String skuId) {
        // containsKey rather than get, so an id already present, even with a null placeholder, is
        // left as it is.
        if (skuDetailMaps.containsKey(skuId)) {
            return;
        }
        skuDetailMaps.put(skuId, null);
    }

    private void refreshSkuList(List<String> skuIds) {
        for (String skuId : skuIds) {
            refreshSkuList(skuId);
        }
    }

    private List<String> getQueryingSkuIds() {
        List<String> skus = new ArrayList<>();
        for (Map.Entry<String, ProductDetails> entry : skuDetailMaps.entrySet()) {
            // Null values are ids never resolved, whether they came from this call or an earlier
            // one.
            if (entry.getValue() == null) {
                skus.add(entry.getKey());
            }
        }

        return skus;
    }

}
