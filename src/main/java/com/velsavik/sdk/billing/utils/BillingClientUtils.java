/*
 * Finds the order id stored locally for a Google Play receipt, pruning entries with empty receipts
 * along the way, and lazily provides one shared Gson.
 */
package com.velsavik.sdk.billing.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.billing.bean.GPPay;
import com.velsavik.sdk.billing.storage.PurchaseStorage;
import com.google.gson.Gson;

import java.util.List;

/**
 * Description: Billing client utils.
 */

public class BillingClientUtils {
    private static Gson gson;

    /**
     * Returns the order id of the first entry whose receipt equals gpOrderId, or "" when none
     * matches. The loop walks its own copy, so del rewriting storage during the loop is harmless.
     * Any exception wipes the whole stored list and the result is "".
     */
    public static String queryGoatOrderIdFromLocalPurchase(final Context context,
                                                           String gpOrderId) {
        String orderId = "";
        try {
            List<GPPay> localData =
                    PurchaseStorage.getInstance(context).getLocalData();
            if (localData.size() > 0) {
                for (GPPay pay : localData) {
                    if (TextUtils.isEmpty(pay.getReceiptData())) {
                        PurchaseStorage.getInstance(context).del(pay);
                    } else if (pay.getReceiptData().equals(gpOrderId)) {
                        orderId = pay.getOrderId();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            PurchaseStorage.getInstance(context).clear();
        }
        return orderId;
    }

    /**
     * getGson.
     *
     * @return gson instance
     */
    public static Gson getGson() {
        // Created on the first call and reused after that.
        if (null == gson) {
            gson = new Gson();
        }
        return gson;
    }
}
