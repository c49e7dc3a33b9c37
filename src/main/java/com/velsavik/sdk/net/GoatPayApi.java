package com.velsavik.sdk.net;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.net.callback.ApiResponseCallback;
import com.velsavik.sdk.net.callback.BaseResponseCallback;

/**
 * The store code's order calls, through HttpManager.
 */
public class GoatPayApi {
    public static void createOrder(GoatPayEntity payParams, BaseResponseCallback callback) {
        HttpManager.order(payParams, callback);
    }

    /** Verifies a Bazaar purchase of an order (the purchase's developer payload). */
    public static void verifyPurchase(String orderId, String signature, String receiptData, ApiResponseCallback callback) {
        HttpManager.verifyBazaar(orderId, signature, receiptData, callback);
    }
}
