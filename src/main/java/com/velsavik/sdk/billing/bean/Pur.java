package com.velsavik.sdk.billing.bean;

/**
 * A Play purchase read from its original JSON, with the receipt parts the server verifies.
 */
public class Pur extends PurchaseToken {
    public String orderId;
    public String purchaseToken;
    public int purchaseState;
    public boolean acknowledged;

    public transient String originalJson;
    public transient String signature;
    public transient int purchaseTransformState;
    public transient boolean inAppType;

    /**
     * The Goat order id that the purchase flow put in the obfuscated profile id ("o:" form).
     */
    public String getGoatOrderId() {
        return getOrderId();
    }

    @Override
    public String toString() {
        return "Pur{productId=" + productId + ", orderId=" + orderId + ", purchaseState=" + purchaseState
                + ", acknowledged=" + acknowledged + ", obfuscatedProfileId=" + obfuscatedProfileId + "}";
    }
}
