/*
 * Keeps Google Play purchases and the amount and currency paid for each order in one private
 * SharedPreferences file. Purchases live as a single JSON object string under one key, mapping
 * each purchase token to that purchase's JSON. savePurchase and removePurchase each read that
 * whole object, change one token and write it back with commit, and getAllPurchases rebuilds
 * Purchase objects from it. Amount and currency are stored as two flat string entries per order
 * id, written with apply and read back with defaults when missing.
 */
package com.velsavik.sdk.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.pay.util.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores purchases (keyed by token) and per-order pay info in shared preferences.
 */
public class GooglePaySP {
    private static final String DATA_SAVE_NAME = "goat_google_billing_data";
    /**
     * Holds the whole token-to-purchase JSON object as one string, so every purchase change
     * rewrites this single entry.
     */
    private static final String PURCHASE_KEY = "goat_google_orders_purchase";
    /**
     * Appended to the order id to form per-order keys, e.g. order "A1" gives "A1-Amount" and
     * "A1-Currency".
     */
    private static final String AMOUNT_KEY = "-Amount";
    private static final String CURRENCY_KEY = "-Currency";

    /**
     * Returns true only when ctx is non-null, the token is not yet stored and commit succeeds. A
     * duplicate token returns false and leaves the stored purchase untouched, and unparsable
     * stored JSON also returns false.
     */
    static boolean savePurchase(Context ctx, Purchase purchase) {
        boolean isSuccess = false;
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
            String dataStr = sp.getString(PURCHASE_KEY, null);
            try {
                JSONObject jsonObject;
                // No entry yet means no purchases have been saved, so an empty object is started.
                if (dataStr == null) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = new JSONObject(dataStr);
                }
                if(!jsonObject.has(purchase.getToken())) {
                    jsonObject.put(purchase.getToken(), purchase.toJson());
                    // commit writes synchronously and reports whether the write succeeded, which
                    // becomes the return value.
                    isSuccess = sp.edit().putString(PURCHASE_KEY, jsonObject.toString()).commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Does nothing when ctx is null, nothing is stored or the token is absent; unparsable stored
     * JSON is logged and left as it is.
     */
    static void removePurchase(Context ctx, Purchase purchase) {
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
            String dataStr = sp.getString(PURCHASE_KEY, null);
            if(dataStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(dataStr);
                    if(jsonObject.has(purchase.getToken())) {
                        jsonObject.remove(purchase.getToken());
                        sp.edit().putString(PURCHASE_KEY, jsonObject.toString()).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null only for a null ctx; otherwise returns a list that is empty when nothing is
     * stored. If parsing fails partway, the purchases already added are still returned, in the key
     * order of the JSON object.
     */
    static List<Purchase> getAllPurchases(Context ctx) {
        List<Purchase> purchases = null;
        if(ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
            String data = sp.getString(PURCHASE_KEY, null);
            purchases = new ArrayList<>();
            try {
                if(!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    for (Iterator i = jsonObject.keys(); i.hasNext();) {
                        String key = i.next().toString();
                        Purchase purchase = new Purchase().initWithJson(jsonObject.getJSONObject(key));
                        purchases.add(purchase);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return purchases;
    }

    public static void savePayEntity(Context context, Purchase purchase, GoatPayEntity payEntity) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        // The amount is stored as String.valueOf(double), e.g. 4.99 becomes "4.99", which
        // getPayEntityAmount parses back.
        sp.edit().putString(purchase.getOrderId() + AMOUNT_KEY, String.valueOf(payEntity.getAmount()))
                .putString(purchase.getOrderId() + CURRENCY_KEY, payEntity.getCurrency()).apply();
    }

    public static double getPayEntityAmount(Context context, Purchase purchase) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        double amount = 0.0D;
        try {
            // A missing key yields "", which parseDouble rejects, so the method returns 0.0 for
            // unknown orders or unparsable values.
            amount = Double.parseDouble(sp.getString(purchase.getOrderId() + AMOUNT_KEY,""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    public static String getPayEntityCurrency(Context context, Purchase purchase) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        return sp.getString(purchase.getOrderId() + CURRENCY_KEY, "");
    }

    /**
     * Both per-order keys are removed in one apply, so amount and currency disappear together.
     */
    public static void removePayEntity(Context context, Purchase purchase) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(purchase.getOrderId() + AMOUNT_KEY)
                .remove(purchase.getOrderId() + CURRENCY_KEY)
                .apply();
    }
}
