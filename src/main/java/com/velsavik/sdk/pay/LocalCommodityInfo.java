/*
 * Caches a product's amount and currency by sku id in its own preference file, separate from the
 * per-order entries that GooglePaySP writes. saveCommodityInfo writes both values in one apply,
 * and the getters read them back with 0 and "" as defaults.
 */
package com.velsavik.sdk.pay;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavik.sdk.entity.GoatPayEntity;

public class LocalCommodityInfo {

    private static final String LOCAL_COMMODITY = "LOCAL_COMMODITY_TABLE";
    /**
     * Appended to the sku id, e.g. sku "gem_10" is stored under "gem_10-AMOUNT" and
     * "gem_10-CURRENCY".
     */
    private static final String AMOUNT_SUFFIX = "-AMOUNT";
    private static final String CURRENCY_SUFFIX = "-CURRENCY";

    /**
     * save commodity amount and currency by sku id to shared preferences
     */
    public void saveCommodityInfo(Context context, GoatPayEntity goatPayParams) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_COMMODITY, Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putString(goatPayParams.getSkuId() + AMOUNT_SUFFIX, String.valueOf(goatPayParams.getAmount()))
                .putString(goatPayParams.getSkuId() + CURRENCY_SUFFIX, goatPayParams.getCurrency()).apply();
    }

    /**
     * get amount by sku id in local commodity info
     */
    public double getAmountBySkuId(Context context, String skuId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_COMMODITY, Context.MODE_PRIVATE);
        double amount = 0D;
        try {
            // A sku never saved yields "", which parseDouble rejects, so the amount falls back to
            // 0.
            amount = Double.parseDouble(sharedPreferences.getString(skuId + AMOUNT_SUFFIX,""));
        }catch (Exception e){
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * get currency by sku id in local commodity info
     */
    public String getCurrencyBySkuId(Context context, String skuId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCAL_COMMODITY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(skuId + CURRENCY_SUFFIX, "");
    }

}
