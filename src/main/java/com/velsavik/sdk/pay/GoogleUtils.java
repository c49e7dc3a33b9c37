/*
 * Static helpers that connect the IabHelper billing layer to the SDK's config and HTTP layers.
 * They build the parameter map for a revenue event, start billing setup, and query inventory
 * either directly for one sku or asynchronously through a listener. They also consume one purchase
 * or a list of purchases and log each outcome, and send a purchase's payload, signature and
 * original JSON to HttpManager.verifyOrder. The async query and the consume calls go through
 * DataCheck.executeIfDataNoNull with the helper or purchase data as the checked value.
 * wrapperInventoryListener decides which inventory results reach the caller's listener.
 */
package com.velsavik.sdk.pay;

import android.content.Context;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.http.callback.VerifyCallback;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.pay.util.IabException;
import com.velsavik.sdk.pay.util.IabHelper;
import com.velsavik.sdk.pay.util.IabResult;
import com.velsavik.sdk.pay.util.Inventory;
import com.velsavik.sdk.pay.util.Purchase;
import com.velsavik.sdk.pay.util.SkuDetails;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.DataCheck;
import com.velsavik.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class GoogleUtils {

    /**
     * Combines the call's arguments with the configured game id, the current user id from
     * GoatDataHelper and the app package name; os_name is always "android".
     */
    public static Map<String, String> getRevenueEventParams(Context mContext, String orderId, String productId, String signature, String originalData) {
        Map<String, String> params = new HashMap();
        params.put("order_id", orderId);
        params.put("game_id", VelsaVikConfig.getInstance().getGameId());
        params.put("user_id", GoatDataHelper.instance().getUserId());
        params.put("sku_id", productId);
        params.put("os_name", "android");
        params.put("signature", signature);
        params.put("receipt_data", originalData);
        params.put("app_id", AppUtils.getPackageName(mContext));
        return params;

    }

    public static String getGoldFlow() {
        return "GooglePlay";
    }

    /**
     * The listener passed here receives the setup result from IabHelper.startSetup.
     */
    public static void tryToInitBillingService(IabHelper iAbHelper, IabHelper.OnIabSetupFinishedListener listener) {
        iAbHelper.startSetup(listener);
    }

    public static boolean release() {
        return VelsaVikConfig.getInstance().isDebug();
    }

    /**
     * Asks for sku details and returns the details the inventory holds for skuId, or null when
     * queryInventory throws IabException.
     */
    public static SkuDetails queryInventory(IabHelper iabHelper, String skuId) {
        SkuDetails skuDetailsInventory = null;
        try {
            List additionalSkuList = new ArrayList();
            additionalSkuList.add("productId");
            additionalSkuList.add("type");
            additionalSkuList.add("price_currency_code");
            additionalSkuList.add("price_amount_micros");
            additionalSkuList.add("price");
            // The five strings in additionalSkuList are passed as the second argument of
            // queryInventory, with null as the third.
            skuDetailsInventory = iabHelper.queryInventory(true, additionalSkuList, null).getSkuDetails(skuId);
        } catch (IabException e) {
            e.printStackTrace();
        }
        return skuDetailsInventory;
    }

    public static void queryInventory(IabHelper iabHelper, final IabHelper.QueryInventoryFinishedListener inventoryFinishedListener) {
        LogUtils.i("Query inventory start");
        DataCheck.IExecuteCallback<IabHelper> executeCallback = new DataCheck.IExecuteCallback<IabHelper>() {
            @Override
            public void execute(IabHelper iabHelper) throws Exception {
                iabHelper.queryInventoryAsync(inventoryFinishedListener);
            }
        };
        DataCheck.executeIfDataNoNull(iabHelper, executeCallback);
    }

    /**
     * Forwards to the wrapped listener only when result is non-null, is not a failure and the
     * inventory has purchases accepted by DataCheck.validCollection. A failed or empty query is
     * only logged, so the wrapped listener is never called for those cases.
     */
    public static IabHelper.QueryInventoryFinishedListener wrapperInventoryListener(final IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener) {
        return new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                LogUtils.d("Query inventory finished.");
                // A null result takes the failure branch and is logged as "null".
                if (result != null && !result.isFailure()) {
                    List<Purchase> allPurchases = inv.getAllPurchases();
                    if(DataCheck.validCollection(allPurchases)) {
                        LogUtils.i("current account exist inventory count: " + allPurchases.size());
                        queryInventoryFinishedListener.onQueryInventoryFinished(result, inv);
                    } else
                        LogUtils.i("current account noExist inventory ");
                } else LogUtils.e("Failed to query inventory: " + result);
            }
        };
    }

    /**
     * Consumes with a listener that only logs success or failure, for callers that need no
     * callback of their own.
     */
    public static void consumePaymentPurchase(IabHelper iabHelper, Purchase purchase) {
        final IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isSuccess()) {
                    LogUtils.d("Consumption successful. Provisioning." + purchase.getOriginalJson());
                } else {
                    LogUtils.d("Error while consuming: " + result);
                }
            }
        };
        consumePaymentPurchase(iabHelper, purchase, consumeFinishedListener);
    }

    /**
     * iabHelper is captured by the anonymous callback and used when executeIfDataNoNull runs it
     * with the purchase.
     */
    public static void consumePaymentPurchase(IabHelper iabHelper, Purchase purchase, final IabHelper.OnConsumeFinishedListener listener) {
        DataCheck.IExecuteCallback<Purchase> executeCallback = new DataCheck.IExecuteCallback<Purchase>() {
            @Override
            public void execute(Purchase purchases) throws Exception {
                iabHelper.consumeAsync(purchases, listener);
            }
        };
        DataCheck.executeIfDataNoNull(purchase, executeCallback);

    }

    /**
     * Consumes the whole list in one consumeAsync call and logs each purchase's outcome.
     */
    public static void consumePaymentListPurchase(IabHelper iabHelper, List<Purchase> purchases) {
        DataCheck.IExecuteCallback<List<Purchase>> executeCallback = new DataCheck.IExecuteCallback<List<Purchase>>() {
            @Override
            public void execute(List<Purchase> purchases) throws Exception {
                iabHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                    @Override
                    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                        // Results are matched to purchases by position, so result i is taken to
                        // belong to purchase i.
                        for (int index = 0; index < purchases.size(); index++) {
                            IabResult result = results.get(index);
                            Purchase purchase = purchases.get(index);
                            if (result.isSuccess()) {
                                LogUtils.d("Consumption successful. Provisioning." + purchase.getOriginalJson());
                            } else {
                                LogUtils.d("Error while consuming: " + result);
                            }
                        }
                    }
                });
            }
        };
        DataCheck.executeIfDataNoNull(purchases, executeCallback);
    }

    public static void verifyOrder(Purchase purchase, VerifyCallback verifyCallback) {
        getReceiptData(purchase);
        // Sends the developer payload, signature and original JSON of the purchase; the order id
        // is not part of the request.
        HttpManager.verifyOrder(purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson(), verifyCallback);
    }

    public static void verifyOrder(String developerPayload, String transactionId, String signature, String receiptData, InnerCallback innerCallback) {
        HttpManager.verifyOrder(developerPayload, signature, receiptData, innerCallback);
    }

    private static JSONObject getReceiptData(Purchase purchase) {
        return getReceiptData(purchase.getOrderId(), purchase.getSignature(), purchase.getOriginalJson());
    }

    /**
     * Builds an object with transactionId, signature and data keys through
     * DataCheck.getDataTryCatch, with a new empty JSONObject as its second argument.
     */
    private static JSONObject getReceiptData(final String transactionId, final String signature, final String data) {
        return DataCheck.getDataTryCatch(new DataCheck.IAssignCallback<JSONObject>() {
            @Override
            public JSONObject assignValue() throws Exception {
                JSONObject receiptData = new JSONObject();
                receiptData.put("transactionId", transactionId);
                receiptData.put("signature", signature);
                receiptData.put("data", data);
                return receiptData;
            }

        }, new JSONObject());
    }
}
