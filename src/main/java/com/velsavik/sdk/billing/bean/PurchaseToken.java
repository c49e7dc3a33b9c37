/*
 * Holds a purchase's product id and profile id, and reads an order id out of profile ids that
 * carry the "o:" prefix.
 */
package com.velsavik.sdk.billing.bean;

import android.text.TextUtils;

public class PurchaseToken {

    public String obfuscatedProfileId;
    public String productId;

    public String getOrderId() {
        if (TextUtils.isEmpty(obfuscatedProfileId)) {
            return "";
        }
        // For example, "o:A12" gives "A12"; a null, empty or unprefixed id gives "".
        if (obfuscatedProfileId.startsWith("o:")) {
            return obfuscatedProfileId.substring(2);
        }
        return "";
    }
}
