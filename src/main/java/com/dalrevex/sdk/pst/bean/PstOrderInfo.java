package com.dalrevex.sdk.pst.bean;

/**
 * The order the server created for a web-page channel, with the page to pay it on.
 */
public class PstOrderInfo {
    public String orderId;
    public String skuId;
    public String amount;
    public String currency;
    public String pwdUrl;
}
