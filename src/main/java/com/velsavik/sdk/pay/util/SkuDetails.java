/*
 * Reads product id, price and currency code from one product's JSON; missing keys become empty
 * strings, and invalid JSON makes the constructor throw JSONException.
 */
package com.velsavik.sdk.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it (one entry of getSkuDetails' DETAILS_LIST).
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
        priceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
