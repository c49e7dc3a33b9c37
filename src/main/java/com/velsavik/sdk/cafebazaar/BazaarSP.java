/*
 * Static helpers over one private preferences file. savePurchase writes a purchase's JSON under
 * its token, getAllPurchases reads every stored entry back into Purchase objects, and
 * removePurchase deletes by token.
 */
package com.velsavik.sdk.cafebazaar;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavik.sdk.cafebazaar.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps Cafe Bazaar purchases (keyed by token) in shared preferences until the server has verified
 * them.
 */
public class BazaarSP {
    private static final String DATA_SAVE_NAME = "goat_bazaar_billing_data";

    /**
     * True only when the purchase was not stored yet and is now.
     */
    static boolean savePurchase(Context ctx, Purchase purchase) {
        SharedPreferences sp = ctx.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        // A token already present means the purchase is stored, so false is returned and the entry
        // is left as it is.
        if (sp.contains(purchase.getToken())) {
            return false;
        }
        try {
            // commit writes at once and returns whether the write succeeded.
            return sp.edit().putString(purchase.getToken(), purchase.toJson().toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static void removePurchase(Context ctx, Purchase purchase) {
        ctx.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE).edit().remove(purchase.getToken()).commit();
    }

    static List<Purchase> getAllPurchases(Context ctx) {
        List<Purchase> purchases = new ArrayList<>();
        for (Object json : ctx.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE).getAll().values()) {
            try {
                // An entry that fails to parse is logged and left out, but stays in the file.
                purchases.add(new Purchase().initWithJson(new JSONObject((String) json)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return purchases;
    }
}
