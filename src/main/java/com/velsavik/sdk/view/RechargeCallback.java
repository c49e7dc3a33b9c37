package com.velsavik.sdk.view;

/**
 * The pay page's outcome, told to the activity that hosts it (RechargeView).
 */
public interface RechargeCallback {
    void onPayResult(int code, String msg);

    void onPayFinished(boolean hasResult);
}
