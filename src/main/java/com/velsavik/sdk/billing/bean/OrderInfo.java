package com.velsavik.sdk.billing.bean;

/**
 * The data of the server's order and verify answers.
 */
public class OrderInfo {
    public String orderId;
    public double amount;
    public String currency;
}
