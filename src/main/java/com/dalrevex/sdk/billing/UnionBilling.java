package com.dalrevex.sdk.billing;

import android.app.Activity;

import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * The SDK server's side of a Google Play purchase: the server checks the purchase Google Play signed
 * against the union order it was made for, and answers with that order.
 */
public class UnionBilling {
    private static final UnionBilling INSTANCE = new UnionBilling();

    private UnionBilling() {
    }

    public static UnionBilling getInstance() {
        return INSTANCE;
    }

    /**
     * orderId is the union order id the purchase carried (its obfuscated profile id); the server also
     * finds it in originalJson. Code 1011/1014 means the order was verified before.
     */
    public void verifyPaymentWithoutOrderId(Activity activity, String orderId, String signature, String originalJson, DispatcherCallback<OrderInfo> dispatcher) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("signature", signature);
        body.put("originalJson", originalJson);
        body.put("payWay", "GooglePlay");
        UnionHttpApi.verifyPayment(activity, body, dispatcher, new TypeToken<Resp<OrderInfo>>() {
        });
    }
}
