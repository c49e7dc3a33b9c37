/*
 * Wraps the pay helper's inventory in Cafe Bazaar types: the constructor copies each of its
 * purchases into this package's Purchase, in the order getAllPurchases gives them.
 */
package com.velsavik.sdk.cafebazaar.util;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases Cafe Bazaar holds for the user.
 */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();

    Inventory(com.velsavik.sdk.pay.util.Inventory inventory) throws JSONException {
        for (com.velsavik.sdk.pay.util.Purchase purchase : inventory.getAllPurchases()) {
            purchases.add(new Purchase(purchase));
        }
    }

    public List<Purchase> getAllPurchases() {
        // Returns the list itself, not a copy, so a caller's changes show here.
        return purchases;
    }
}
