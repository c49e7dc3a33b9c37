/*
 * Turns one store purchase into the fields the SDK reads, and saves or rebuilds it through a small
 * JSON object holding only item type, raw purchase JSON and signature. Every other field is parsed
 * again from the raw JSON, so a rebuilt purchase yields the same values as the original.
 */
package com.velsavik.sdk.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the store reports: its signed JSON (INAPP_PURCHASE_DATA) and signature, with the fields
 * the SDK reads. toJson/initWithJson keep it in local storage until the server has verified it.
 */
public class Purchase {
    private String itemType;
    private String originalJson;
    private String signature;
    private String orderId;
    private String sku;
    private String developerPayload;
    private String token;

    /**
     * Leaves every field null; initWithJson fills them.
     */
    public Purchase() {
    }

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        init(itemType, jsonPurchaseInfo, signature);
    }

    /**
     * org.json's optString gives an empty string for a missing key, so absent fields read as ""
     * rather than null, while malformed JSON throws JSONException.
     */
    private void init(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        // Prefers "token", else "purchaseToken", else "": {"purchaseToken":"abc"} gives "abc".
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public Purchase initWithJson(JSONObject json) throws JSONException {
        // itemType and originalJson must be present (getString throws otherwise), while a missing
        // signature becomes "".
        init(json.getString("itemType"), json.getString("originalJson"), json.optString("signature"));
        return this;
    }

    /**
     * Only the constructor inputs are written, which is exactly what initWithJson reads back.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("itemType", itemType);
        json.put("originalJson", originalJson);
        json.put("signature", signature);
        return json;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
