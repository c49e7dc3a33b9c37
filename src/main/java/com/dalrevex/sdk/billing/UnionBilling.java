package com.dalrevex.sdk.billing;

import android.app.Activity;

import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * The SDK server's side of a Google Play purchase: the server checks the purchase Google Play signed
 * against the union order it was made for, and answers with that order; it also hands the rewards of the
 * user's paid orders to the game again.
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

    /** Asks the server to reissue the rewards of the signed-in user's paid orders; what became of it is only logged. */
    public void reissueRewards(Activity activity) {
        UnionHttpApi.reissueRewards(activity, new LogManager.LogCallback("reissueRewards"), new TypeToken<Resp<None>>() {
        });
    }
}
