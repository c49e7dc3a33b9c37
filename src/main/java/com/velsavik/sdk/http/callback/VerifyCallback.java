/*
 * Keeps the raw reply of a verification request so the caller can read it after the request
 * completes. The accessors read errCode, message and data from the stored JSON. releaseOrder
 * inspects an error object's sandbox flag.
 */
package com.velsavik.sdk.http.callback;

import org.json.JSONObject;

/**
 * 功能：请求校验回调
 */
public class VerifyCallback implements InnerCallback {

    public static final String SANDBOX = "sandbox";

    private static final String DATA = "data";
    private static final int DEFAULT_ERROR_CODE = -1;
    private static final String ERR_CODE = "errCode";
    private static final String MESSAGE = "message";
    private static final String DEFAULT_MESSAGE_CONTENT = "";
    private static final int SUCCESS_CODE = 0;

    public static final int UNKNOWN_ORDER = -1;
    protected static final int ORDER_VERIFY_OLD = 1007;
    public static final int VERIFY_ERROR = 1008;
    public static final int VERIFY_TIMEOUT = 1009;
    public static final int REPEAT_ORDER = 1014;
    public static final int ORDER_PAID = 1011; //order already paid

    public static final int ORDER_ID_ERROR = 100000; //100000: error order id

    public static final int SANDBOX_ORDER = 1; //1: sandbox order

    /**
     * Set only by onResponse and null until a reply arrives, so the getters require onResponse to
     * have run first.
     */
    private JSONObject mResponse;

    /**
     * Returns true unless the sandbox field equals 1. For example, {sandbox:1} gives false, while
     * a missing field reads as -1 and gives true.
     */
    public boolean releaseOrder(JSONObject errorJsonObject) {
        int orderType = errorJsonObject.optInt(SANDBOX, -1);
        return orderType != SANDBOX_ORDER;
    }

    @Override
    public void onResponse(int cmd, JSONObject response) {
        mResponse = response;
    }

    @Override
    public void onError(int cmd, String msg) {
    }

    public JSONObject getJsonObjectData() {
        return getResponse().optJSONObject(DATA);
    }

    public String getMessage() {
        return getResponse().optString(MESSAGE, DEFAULT_MESSAGE_CONTENT);
    }

    /**
     * Same as getMessage, but falls back to "unknown" instead of an empty string.
     */
    public String getMessageUnknown() {
        return getResponse().optString(MESSAGE, "unknown");
    }

    public int getErrorCode() {
        return getResponse().optInt(ERR_CODE, DEFAULT_ERROR_CODE);
    }

    public boolean requestSuccess() {
        // A missing errCode reads as -1, so a reply without it counts as unsuccessful.
        return getErrorCode() == SUCCESS_CODE;
    }

    JSONObject getResponse() {
        return mResponse;
    }
}
