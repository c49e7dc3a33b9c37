/*
 * Pairs a billing response code with a message: one constructor takes a bare code and leaves
 * message null for the caller to set, the other copies both from a BillingResult.
 */
package com.velsavik.sdk.billing.bean;

import com.android.billingclient.api.BillingResult;

public class BillingResponse {
    public int code;
    // Human-readable message associated with the response code.
    public String message;

    public BillingResponse(int code) {
        this.code = code;
    }

    public BillingResponse(BillingResult result) {
        this.code = result.getResponseCode();
        this.message = result.getDebugMessage();
    }
}
