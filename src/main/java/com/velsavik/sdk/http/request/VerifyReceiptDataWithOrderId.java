/*
 * Holds an order id with a receipt, its signature and a pay way as public strings. The constructor
 * sets them in its argument order without any check, and callers may reassign them later.
 */
package com.velsavik.sdk.http.request;

/**
 * Verifies a store receipt for an order.
 */
public class VerifyReceiptDataWithOrderId extends GoatReqBody {
    public String orderId;
    public String signature;
    public String receiptData;
    public String payWay;

    public VerifyReceiptDataWithOrderId(String orderId, String signature, String receiptData, String payWay) {
        this.orderId = orderId;
        this.signature = signature;
        this.receiptData = receiptData;
        this.payWay = payWay;
    }
}
