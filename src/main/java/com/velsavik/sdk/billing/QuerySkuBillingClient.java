/*
 * Runs one-off Google Play SKU detail queries, caches the results in a map and reports through a
 * dispatcher callback. querySkuDetails registers each requested id as a null placeholder, then
 * queries only the ids that are still null, and answers at once from the cache if there are none.
 * Otherwise it opens a connection, queries in-app details, ends the connection inside the
 * response, and delivers success or failure on the activity's UI thread. initSDK must run first,
 * because it builds the client that querySkuDetails connects.
 */
package com.velsavik.sdk.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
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

public class QuerySkuBillingClient {

    public static final String TAG = "GPB";
    private BillingClient billingClient;

    // For Singleton instantiation
    private static volatile QuerySkuBillingClient INSTANCE = null;

    /**
     * A null value marks an id that was requested but whose details have not arrived; ids that
     * Play does not return stay null and are queried again on the next call.
     */
    private final Map<String, SkuDetails> skuDetailMaps = new HashMap<>();

    private QuerySkuBillingClient() {
    }

    /**
     * Double-checked locking on the volatile INSTANCE, so only one instance is ever created.
     */
    public static QuerySkuBillingClient getInstance() {
        if(INSTANCE == null){
            synchronized(QuerySkuBillingClient.class){
                if (INSTANCE == null) {
                    INSTANCE = new QuerySkuBillingClient();
                }
            }
        }
        return INSTANCE;
    }

    public void initSDK(Application app) {
        Log.d(TAG, "ON_CREATE");
        // This client only queries SKU details, so purchase updates are ignored.
        billingClient = BillingClient.newBuilder(app).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // do nothing
            }
        }).enablePendingPurchases().build();
    }

    /**
     * Both success paths hand over the whole cache converted by SkuUtils, not just the requested
     * ids.
     */
    public void querySkuDetails(Activity activity, List<String> skuList, GoatIDispatcher<Map<String, GoatSku>> callback) {
        // For a null or empty list only a toast is shown, and the callback is never invoked.
        if (skuList == null || skuList.size() == 0) {
            Toaster.show(activity, "SKU must be set.");
            return;
        }
        refreshSkuList(skuList);
        List<String> skuNotExistList = getQueryingSkuIds();
        // For example, asking for a and b when both were fetched earlier skips the network and
        // answers synchronously on the caller's thread.
        if (skuNotExistList.size() == 0) {
            GoatIDispatcherManager.getInstance().onSuccess(callback, "Successfully", SkuUtils.skuDetails2GoatSku(skuDetailMaps));
            return;
        }

        ViewManager.showLoading();
        // A new connection is started for each query that needs the network.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int response = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, "onBillingSetupFinished: " + response + " " + debugMessage);

                // A failed setup dismisses the loading view and reports the library's code and
                // debug message as the failure.
                if (response != BillingClient.BillingResponseCode.OK) {
                    ViewManager.dismissLoading();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GoatIDispatcherManager.getInstance().onFailure(callback, response, response + " " + debugMessage);
                        }
                    });
                } else {
                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.INAPP)
                            .setSkusList(skuNotExistList)
                            .build();
                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // The connection is ended as soon as any response arrives, before the
                            // result is checked, so each query uses its own connection.
                            billingClient.endConnection();
                            ViewManager.dismissLoading();
                            final int response = billingResult.getResponseCode();
                            String debugMessage = billingResult.getDebugMessage();
                            if (response != BillingClient.BillingResponseCode.OK) {
                                Log.wtf(TAG, "onSkuDetailsResponse: " + response + " " + debugMessage);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GoatIDispatcherManager.getInstance().onFailure(callback, response, response + " " + debugMessage);
                                    }
                                });
                            } else {
                                Log.i(TAG, "onSkuDetailsResponse: " + response + " " + debugMessage);
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    // Fills placeholders; an entry that already holds details is
                                    // kept.
                                    if (skuDetailMaps.get(skuDetails.getSku()) == null) {
                                        skuDetailMaps.put(skuDetails.getSku(), skuDetails);
                                    }
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GoatIDispatcherManager.getInstance().onSuccess(callback, "Successfully", SkuUtils.skuDetails2GoatSku(skuDetailMaps));
                                    }
                                });
                            }
                        }
                    });
                }
            }

            // A disconnection is reported as a failure with code 1, whether it happens before or
            // after setup.
            @Override
            public void onBillingServiceDisconnected() {
                ViewManager.dismissLoading();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GoatIDispatcherManager.getInstance().onFailure(callback, 1, "Service disconnected");
                    }
                });
            }
        });
    }

    /**
     * containsKey is used rather than get, so an existing placeholder or cached detail is left
     * unchanged and an id is never added twice.
     */
    private void refreshSkuList(String skuId) {
        if (skuDetailMaps.containsKey(skuId)) {
            return;
        }
        skuDetailMaps.put(skuId, null);
    }

    private void refreshSkuList(List<String> skuIds) {
        for (String skuId: skuIds) {
            refreshSkuList(skuId);
        }
    }

    // SKU ids that have been registered but whose details have not been fetched yet
    private List<String> getQueryingSkuIds() {
        List<String> querySkuIds = new ArrayList<>();
        for (Map.Entry<String, SkuDetails> entry : skuDetailMaps.entrySet()) {
            if (entry.getValue() == null) {
                querySkuIds.add(entry.getKey());
            }
        }
        return querySkuIds;
    }
}
