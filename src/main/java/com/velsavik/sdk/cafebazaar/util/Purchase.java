/*
 * Re-types the pay helper's purchases as Cafe Bazaar purchases, built from the item type, original
 * JSON and signature, or filled from JSON.
 */
package com.velsavik.sdk.cafebazaar.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase Cafe Bazaar reports (see the Google helper's Purchase).
 */
public class Purchase extends com.velsavik.sdk.pay.util.Purchase {

    public Purchase() {
    }

    Purchase(com.velsavik.sdk.pay.util.Purchase purchase) throws JSONException {
        super(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
    }

    @Override
    public Purchase initWithJson(JSONObject json) throws JSONException {
        // Returns this, so a chained call yields the Cafe Bazaar type rather than the parent's.
        super.initWithJson(json);
        return this;
    }
}
