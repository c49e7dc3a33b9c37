package com.dalrevex.sdk.bean;

/**
 * A product with its local price.
 */
public class UnionSku {
    public String skuId;
    public String price;
    public String currency;
}
