package com.dalrevex.sdk.billing.bean;

/**
 * An order the server created or verified.
 */
public class OrderInfo {
    public String orderId;
    public double amount;
    public String currency;
}
