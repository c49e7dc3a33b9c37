/*
 * Callback for order creation replies; both handlers have empty bodies, so replies are ignored.
 */
package com.velsavik.sdk.http.callback;

import org.json.JSONObject;

/**
 * 功能：生成订单回调
 */
public class OrderCallback implements InnerCallback {

    @Override
    public void onResponse(int cmd, JSONObject json) {
    }

    @Override
    public void onError(int cmd, String msg) {
    }
}
