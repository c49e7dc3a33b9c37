package com.dalrevex.sdk.bean;

import java.io.Serializable;

/**
 * A Google Play purchase of the SDK's own shop (OOAP).
 */
public class GooglePurchase implements Serializable {
    public String skuId;
    public String purchaseToken;
    public String orderId;
}
