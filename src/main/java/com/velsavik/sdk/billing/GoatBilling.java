/*
 * Verifies a Play receipt against a Goat order through GoatHttpApi and passes the server's answer
 * to the caller's callback through GoatIDispatcherManager. The single shared instance holds one
 * retry counter, so a caller starting a new verification calls resetCurRetryTimes first. A failure
 * answer (onFailure) is passed on at once, and only onError is retried.
 */
package com.velsavik.sdk.billing;

import android.app.Activity;
import android.util.Log;

import com.velsavik.sdk.billing.bean.OrderInfo;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.google.gson.reflect.TypeToken;

/**
 * Sends a Google Play receipt to the server for an order; a request that fails on the way (no
 * answer) is sent again, up to maxRetryTimes, before the error reaches the caller.
 */
public class GoatBilling {

    private static final String TAG = "GoatBilling";

    private static final GoatBilling INSTANCE = new GoatBilling();

    private final int maxRetryTimes = 3;

    /**
     * Counts onError answers across calls on the shared instance and is cleared only by
     * resetCurRetryTimes.
     */
    private int curRetryTimes = 0;

    private GoatBilling() {
    }

    public static GoatBilling getInstance() {
        return INSTANCE;
    }

    public void resetCurRetryTimes() {
        curRetryTimes = 0;
    }

    public void verifyPaymentWithoutOrderId(final Activity activity, final String orderId, final String signature,
                                            final String originalJson, final GoatIDispatcherCallback<OrderInfo> callback) {
        VerifyReceiptDataWithOrderId request = new VerifyReceiptDataWithOrderId(orderId, signature, originalJson, "GooglePlay");
        GoatHttpApi.verifyReceiptDataWithOrderId(activity, request, new GoatIDispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String message, OrderInfo data) {
                GoatIDispatcherManager.getInstance().onSuccess(callback, message, data);
            }

            @Override
            public void onFailure(int code, String message) {
                GoatIDispatcherManager.getInstance().onFailure(callback, code, message);
            }

            @Override
            public void onError(Exception e) {
                // Starting from 0, errors one and two raise the count to 1 and 2 and resend. The
                // third makes it 3, which is not below 3, so the caller gets that error after
                // three attempts in all.
                curRetryTimes += 1;
                if (curRetryTimes < maxRetryTimes) {
                    Log.d(TAG, "verify again: " + curRetryTimes);
                    // The resend reuses the same arguments and the caller's callback, so the
                    // caller hears only the final outcome.
                    verifyPaymentWithoutOrderId(activity, orderId, signature, originalJson, callback);
                } else {
                    GoatIDispatcherManager.getInstance().onError(callback, e);
                }
            }
        }, new TypeToken<Resp<OrderInfo>>() {
        });
    }
}
